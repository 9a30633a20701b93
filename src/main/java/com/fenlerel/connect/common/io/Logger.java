/*
 * Pluggable sink for CommandServer's varargs log messages.
 */
package com.fenlerel.connect.common.io;

public interface Logger {

    public void log(Object... data);
}
