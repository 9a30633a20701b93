/*
 * Declares the translate-msc API: a start-translate command and an end-translate command, plus the
 * beans they exchange. A client sends a StartRequest and receives a StartResponse, which holds
 * either an error type with details or a response id plus CloudFile pointers. An EndRequest embeds
 * that original StartRequest and StartResponse, together with a token count and a success flag, so
 * it can only be filled after start has answered. end returns an EndResponse carrying an optional
 * error.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.swagger.SwaggerOp;

@Path("translate-msc")
@Server(resource = "/api", value = Server.Type.connect)
public interface TranslateMsc {
    /**
     * Category value shared by both commands in their SwaggerOp annotations.
     */
    class Categories {
        public static final String Process = "Process";
    }
    /**
     * Filled in one of two ways. The four-argument constructor sets the response id and file
     * pointers and leaves error null. The error constructors set error and errorDetails and leave
     * the rest null.
     */
    @Description("Response")
    class StartResponse {
        @Description("Error type")
        private StartEndError    error;
        @Description("Error details (for internal use only)")
        private String errorDetails;

        /**
         * Per its description, this is set only when start creates a reservation, which happens
         * when the request carries tokens.
         */
        @Description("For internal use only. If a reservation is created this holds the reservation ID")
        private String                  responseId;
        @Description("Pointer to source SoldaTra file (only if type=drive)")
        private CloudFile msDriveFile;
        @Description("Pointer to temporary GCS location for clients to upload their file to (only if " +
                "type=upload)")
        private CloudFile tempUploadFile;
        @Description("Pointer to temporary GCS location where the result will be stored (only if " +
                "type=upload)")
        private CloudFile tempDownloadFile;

        public StartResponse() {
        }

        /**
         * The argument is not read, so this builds the same all-null response as the no-arg
         * constructor.
         */
        public StartResponse(String s) {
        }

        public StartResponse(String responseId, CloudFile msDriveFile, CloudFile tempUploadFile,
                             CloudFile tempDownloadFile) {
            this.responseId = responseId;
            this.msDriveFile = msDriveFile;
            this.tempUploadFile = tempUploadFile;
            this.tempDownloadFile = tempDownloadFile;
        }

        /**
         * Delegates to the (StartEndError, String) constructor with the enum constant's name as
         * errorDetails. For example, an ApiErrorCode constant X gives errorDetails "X".
         */
        public StartResponse(StartEndError _error, ApiErrorCode _errorCode) {
            this(_error, _errorCode.name());
        }

        public StartEndError getError() {
            return error;
        }

        public String getErrorDetails() {
            return errorDetails;
        }


        public CloudFile getMsDriveFile() {
            return msDriveFile;
        }

        public String getResponseId() {
            return responseId;
        }

        public CloudFile getTempDownloadFile() {
            return tempDownloadFile;
        }

        public CloudFile getTempUploadFile() {
            return tempUploadFile;
        }

        public void setError(
                StartEndError error) {
            this.error = error;
        }

        public void setErrorDetails(String errorDetails) {
            this.errorDetails = errorDetails;
        }

        public void setMsDriveFile(CloudFile msDriveFile) {
            this.msDriveFile = msDriveFile;
        }

        public void setResponseId(String responseId) {
            this.responseId = responseId;
        }

        public void setTempDownloadFile(CloudFile tempDownloadFile) {
            this.tempDownloadFile = tempDownloadFile;
        }

        public void setTempUploadFile(CloudFile tempUploadFile) {
            this.tempUploadFile = tempUploadFile;
        }

        /**
         * Error-only response: responseId and all three CloudFile fields stay null.
         */
        public StartResponse(StartEndError error, String errorDetails) {
            this.error = error;
            this.errorDetails = errorDetails;
        }

    }
    /**
     * Result of end-translate: an error type plus details. Both fields are null after the no-arg
     * and String constructors.
     */
    @Description("Translate process end response")
    class EndResponse {
        @Description("Error type")
        private StartEndError    error;
        @Description("Error details")
        private String errorDetails;

        public EndResponse() {
        }

        /**
         * The argument is not read, so both fields stay null.
         */
        public EndResponse(String s) {
        }

        public StartEndError getError() {
            return error;
        }

        public String getErrorDetails() {
            return errorDetails;
        }

        public void setError(
                StartEndError error) {
            this.error = error;
        }

        public void setErrorDetails(String errorDetails) {
            this.errorDetails = errorDetails;
        }

        public EndResponse(StartEndError error, String errorDetails) {
            this.error = error;
            this.errorDetails = errorDetails;
        }
    }
    /**
     * Echoes the StartRequest and StartResponse from start-translate so that end can match them,
     * together with the tokens used and a success flag.
     */
    class EndRequest {
        private StartRequest startRequest;
        private StartResponse   startResponse;
        private Integer         tokens;
        /**
         * A primitive boolean, so it is false after the no-arg and String constructors. It is true
         * only when set by a constructor or setSuccess.
         */
        private boolean success;

        public EndRequest() {
        }

        public EndRequest(String s) {
        }

        /**
         * Assumes success. Use the four-argument constructor to report a failed run.
         */
        public EndRequest(StartRequest _startRequest, StartResponse _startResponse,
                          Integer _tokens) {
            this.startRequest = _startRequest;
            this.startResponse = _startResponse;
            this.tokens = _tokens;
            this.success = true;
        }

        public EndRequest(StartRequest _startRequest, StartResponse _startResponse,
                          Integer _tokens, boolean success) {
            this.startRequest = _startRequest;
            this.startResponse = _startResponse;
            this.tokens = _tokens;
            this.success = success;
        }

        public StartRequest getStartRequest() {
            return startRequest;
        }

        public StartResponse getStartResponse() {
            return startResponse;
        }

        public Integer getTokens() {
            return tokens;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setStartRequest(StartRequest startRequest) {
            this.startRequest = startRequest;
        }

        public void setStartResponse(StartResponse startResponse) {
            this.startResponse = startResponse;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setTokens(Integer tokens) {
            this.tokens = tokens;
        }
    }

    /**
     * Takes one EndRequest as its single "request" parameter and needs user authorisation.
     */
    @Authorisation({Authorisation.Type.user})
    @Command("end-translate")
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.Process)
    EndResponse end(@Param("request") @NonNull TranslateMsc.EndRequest request
    );

    /**
     * Must be called before end, because the EndRequest sent to end carries this call's request
     * and response. Per its description, a non-null tokens value creates a reservation of
     * consumables.
     */
    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.Process)
    @Command("start-translate")
    @Description("Checks if translation feature can start and prepares auxiliary data\nThis method " +
            "finds the named or anonymous account (by account token or device) and checks it has at" +
            " least one consumable of type 'translate'\nIf the source of the translation process is" +
            " a SoldaTra file - checks if the named or anonymous account has access to the file " +
            "data\nIf the source of the translation process is a file that is about to be uploaded " +
            "by the client - prepares a temporary GCS file location for the upload\nIf request " +
            "sends along non-null amount of tokens - a reservation of consumables is created\n")
    StartResponse start(@Param("request") @NonNull TranslateMsc.StartRequest request
    );

    /**
     * Describes one translation run. type selects the source: per start's description, a SoldaTra
     * file is checked for access, and an upload gets a temporary location. tokens is a nullable
     * Integer, and null means no reservation.
     */
    class StartRequest {
        private String                processId;
        private Type                  type;
        private String                engine;
        private Integer               tokens;
        private FileId                srcFileId;
        private FileId                dstDirId;
        private String                dstFileName;
        private String                country;

        public StartRequest() {
        }

        /**
         * The argument is not read. Every field stays null.
         */
        public StartRequest(String s) {
        }

        public StartRequest(String _processId, Type _type, String engine, Integer tokens,
                            FileId srcFileId, FileId dstDirId, String dstFileName, String country) {
            this.processId = _processId;
            this.type = _type;
            this.engine = engine;
            this.tokens = tokens;
            this.srcFileId = srcFileId;
            this.dstDirId = dstDirId;
            this.dstFileName = dstFileName;
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public FileId getDstDirId() {
            return dstDirId;
        }

        public String getDstFileName() {
            return dstFileName;
        }

        public String getEngine() {
            return engine;
        }

        public String getProcessId() {
            return processId;
        }

        public FileId getSrcFileId() {
            return srcFileId;
        }

        public Integer getTokens() {
            return tokens;
        }

        public Type getType() {
            return type;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setDstDirId(FileId dstDirId) {
            this.dstDirId = dstDirId;
        }

        public void setDstFileName(String dstFileName) {
            this.dstFileName = dstFileName;
        }

        public void setEngine(String engine) {
            this.engine = engine;
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }

        public void setSrcFileId(FileId srcFileId) {
            this.srcFileId = srcFileId;
        }

        public void setTokens(Integer tokens) {
            this.tokens = tokens;
        }

        public void setType(Type type) {
            this.type = type;
        }
    }
    /**
     * Error kinds shared by StartResponse and EndResponse.
     */
    enum StartEndError {
        outOFTokens, srcError, dstError, invalidParams
    }
    /**
     * Source kinds for a run. The field comments on StartResponse tie msDriveFile to the drive
     * source and the temporary files to upload.
     */
    enum Type {
        text, upload, msdrive, externalfile
    }
    /**
     * A pair of upload and download strings, used for the source file and the temporary upload and
     * download locations in StartResponse.
     */
    class CloudFile {
        private String upload;
        private String download;

        public CloudFile() {
        }

        /**
         * The argument is not read, so both strings stay null.
         */
        public CloudFile(String s) {
        }

        public CloudFile(String upload, String download) {
            this.upload = upload;
            this.download = download;
        }

        public String getDownload() {
            return download;
        }

        public String getUpload() {
            return upload;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public void setUpload(String upload) {
            this.upload = upload;
        }
    }
}
