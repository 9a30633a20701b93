#!/usr/bin/env bash
# Starts the replacement of the maker's servers (README.md, "Server replacement") on this
# machine: builds the app and the server (test code), then runs localserver.LocalServer (and,
# beside it, the replacement of the third-party clouds, localserver.clouds.CloudServer).
# Arguments: [port [data folder]]; settings: fenlerel.server / FENLEREL_SERVER (its port),
# fenlerel.clouds / FENLEREL_CLOUDS (the clouds' port, default 8686),
# fenlerel.server.data / FENLEREL_SERVER_DATA (default target/server-data), JAVA_OPTS.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/server.classpath -Dmdep.includeScope=test
exec java ${JAVA_OPTS:-} -cp "target/classes:target/test-classes:$(cat target/server.classpath)" localserver.LocalServer "$@"
