/*
 * Declares three anonymous commands on the applications server that list conversion targets and
 * start and poll conversion jobs. A caller runs start first, then calls status repeatedly with the
 * id that start returned.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.fc.FileConvertRequest;
import com.fenlerel.connect.common.fc.FileConvertStatus;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;

import java.util.List;

/**
 * The file converter of the applications server: the formats a source format converts to, and
 * conversion jobs that are started and then polled until finished or failed.
 */
@Path("file-convert")
@Server(value = Server.Type.applications, resource = "/events")
public interface FileConvert {

    /**
     * source is a file extension. The result is a list of format names and is never null.
     */
    @Command("formats-by-source")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("The formats that files of the source format (an extension) can be converted to")
    @NonNull
    List<String> formatsBySource(@Param("source") @NonNull String source);

    /**
     * The returned status holds the job id that status needs, so it must be kept.
     */
    @Command("start")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("Starts a conversion job; the returned status carries the job id and, when the source is to be uploaded, its upload url")
    @NonNull
    FileConvertStatus start(@Param("request") @NonNull FileConvertRequest request);

    /**
     * id must be the one returned by start. Call again until the status shows the job finished or
     * failed.
     */
    @Command("status")
    @Authorisation(Authorisation.Type.anonymous)
    @Description("The state of a conversion job; a finished job names the urls of the converted files")
    @NonNull
    FileConvertStatus status(@Param("id") @NonNull String id);
}
