/*
 * Drives one remote file conversion and reports each step to analytics. A caller runs start, which
 * sends the request and keeps the server's status and job ID, then upload, then checkStatus until
 * it returns true, then downloadResult; each step reads the status the one before it saved in
 * response. Every step replaces the current stage and sends a success event built by fillEvent
 * when it succeeds; on failure it calls reportFailure, which marks the job finished and derives a
 * ConvertError. getFormatsBySource lists target formats for a source extension through a cache
 * shared by all jobs.
 */
package app.convert;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.FileConvert;
import com.fenlerel.connect.common.fc.FileConvertErrorType;
import com.fenlerel.connect.common.fc.FileConvertRequest;
import com.fenlerel.connect.common.fc.FileConvertStatus;
import com.fenlerel.connect.common.fc.FileConvertStatusType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PasteTask;
import com.fenlerel.office.exceptions.MsCloudUploadTooLarge;
import com.fenlerel.office.exceptions.NotEnoughStorageException;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import analytics2.Stages;
import app.files2.UriFileChecker;
import app.remote.ApiClient;
import app.util.FileUtils2;
import filesource.FileEntry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.UninitializedPropertyAccessException;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ConvertJob {
    /**
     * Target formats per source extension, filled by getFormatsBySource; each value is a sorted
     * unmodifiable list, and the map is shared by all jobs and threads.
     */
    public static final ConcurrentHashMap<String, List<String>> cache;
    /**
     * One OkHttp client shared by all jobs for the upload and download requests sent straight to
     * server-given URLs.
     */
    public static final OkHttpClient httpClient;
    public final CancelSignal cancelSignal;
    /**
     * Current stage; its names choose the event name and its elapsed time goes into every event,
     * so each step replaces it before doing its work.
     */
    public Stages.Stage analyticsEvent;
    public FileEntry inputFile;
    public FileEntry outputFile;
    /**
     * Server job ID set by start; checkStatus needs it and fillEvent adds it to events as job_id.
     */
    public String jobId;
    /**
     * Comma-separated test flags, empty unless Debug.testMode; the constructor sets it, so it is
     * never null, which fillEvent relies on.
     */
    public String flags;
    /**
     * Whether the input entry was selectable at start; while null it is left out of events.
     */
    public Boolean fromDrive;
    public String outputExt;
    public FileId resultFileId;
    /**
     * Latest server status from start or checkStatus; upload and downloadResult read URLs and IDs
     * from it, so start must have run first.
     */
    public FileConvertStatus response;
    /**
     * Set only by reportFailure, so true means a failure was reported; ConvertRunnable uses it to
     * tell a failed job from a finished one.
     */
    public boolean finished;
    /**
     * Set only by reportFailure; stays null when neither the server status nor the exception type
     * maps to an error.
     */
    public ConvertError error;
    public static final Companion Companion = new Companion();

    /**
     * Sends the converter_failure event and ends the job; it must run at most once, as the
     * assertion on finished checks. cause is null when the server status reported the failure. The
     * reason is the stage's cancelled name while the cancel signal is set, otherwise its error
     * name.
     */
    public final void reportFailure(Throwable cause) {
        Debug.checkAssert(!this.finished);

        boolean reported = !(cause instanceof NullPointerException);
        Debug.handleAssert(reported, false, cause, null);
        Debug.handleAssert(!(cause instanceof UninitializedPropertyAccessException), false, cause, null);
        Stages.Stage stage = this.analyticsEvent;
        boolean isCancelled = this.cancelSignal.isCancelled();
        AnalyticsEvent event = Analytics.createEvent("converter_failure");
        event.msEvent = true;
        event.putParam("time", stage.elapsedMillis());
        String reason = isCancelled ? stage.cancelledName : stage.errorName;
        event.putParam("reason", reason);
        this.fillEvent(event);
        if (cause != null) {
            event.putParam("exClass", cause.getClass().getName());
            event.putStringParam("exMsg", cause.getMessage());
        }

        event.sendMsEvent();
        this.finished = true;
        // The error is chosen in order: the server's error type and details when not cancelled,
        // then lack of storage, then an upload too large; each later check runs only while error
        // is still null.
        if (this.response != null && !this.cancelSignal.isCancelled() && this.response.getError() != null) {
            FileConvertErrorType convertErrorType = this.response.getError();
            String errMessage = this.response.getErrorDetails();
            this.error = new ConvertError(convertErrorType, errMessage);
        }

        if (cause instanceof NotEnoughStorageException && this.error == null) {
            FileConvertErrorType convertErrorType = FileConvertErrorType.createDstError;
            String errMessage = ApiErrorCode.faeOutOfStorage.name();
            this.error = new ConvertError(convertErrorType, errMessage);
        }

        if (cause instanceof MsCloudUploadTooLarge && this.error == null) {
            FileEntry input = this.inputFile;
            // The message names the output that was too large, the input's base name joined to the
            // target extension, e.g. report and pdf give report.pdf.
            String msg = (input != null ? FileUtils2.getBaseName(input.getName()) : null) + "." + this.outputExt;
            FileConvertErrorType convertErrorType = FileConvertErrorType.createDstError;
            String errMessage = ApiErrorCode.faeFileTooLarge.name();
            this.error = new ConvertError(convertErrorType, errMessage, msg);
        }

    }

    /**
     * Returns the cached list for ext with no server call and no event; on a miss it fetches the
     * formats, sorts them, caches a read-only view and sends the FORMATS success event. The stage
     * is reset on both paths.
     */
    @SuppressWarnings("unchecked")
    public final List<String> getFormatsBySource(String ext) throws IOException {
        this.analyticsEvent = new Stages.Stage(Stages.FORMATS);
        ConcurrentHashMap<String, List<String>> cache = ConvertJob.cache;
        List<String> cached = cache.get(ext);
        if (cached != null) {
            return cached;
        } else {
            ApiClient factory = ConnectManager.createMsApplicationsRequest();
            // The service call's return value is unused; the request runs through the same
            // factory's createCall, and its value is cast to a list of format names.
            factory.getService(FileConvert.class).formatsBySource(ext);
            List<String> formats = (List<String>) factory.createCall().executeSync(false).getValueOrThrow();
            if (Debug.reportAssertNotWith(false, ext)) {
                throw new IOException();
            } else {
                Collections.sort(formats);
                // The cached list is read-only for every caller that gets it.
                List<String> list = Collections.unmodifiableList(formats);
                cache.put(ext, list);
                this.sendEvent();
                return list;
            }
        }
    }

    /**
     * Keeps the target and input, then sends the start request; returns true when the server
     * accepted the job, and false after reporting failure when the returned status is error. A
     * null outputFolder means the converted file's own content URI.
     */
    public final boolean start(String outputExt, FileEntry convertedFile, Uri outputFolder) {
        try {
            this.outputExt = outputExt;
            this.inputFile = convertedFile;
            this.setEvent(Stages.START);
            FileConvertRequest request = new FileConvertRequest();
            if (outputFolder == null) {
                outputFolder = convertedFile.getContentUri();
            }

            Boolean selectable = convertedFile.isSelectable();
            this.fromDrive = selectable;
            Objects.requireNonNull(selectable);
            // Selectable entries are named by ID: the source ID and a destination parent ID
            // resolved from outputFolder go into the request; other entries send only the formats.
            if (selectable) {
                request.setSrcId(convertedFile.getId());
                FileEntry parentEntry = ConverterActivity.entryFromUri(outputFolder);
                if (parentEntry == null) {
                    // An output folder that cannot be resolved ends start with
                    // FileNotFoundException, which reaches the caller.
                    throw new FileNotFoundException("FC-7953");
                }

                request.setDstParentId(parentEntry.getId());
            }

            request.setSrcFormat(convertedFile.getMimeTypeName());
            request.setDstFormat(outputExt);
            boolean respNotNull = false;
            // In test mode each marker found in the file name adds fail plus that marker, in list
            // order; e.g. a name containing _rate and _ccv2 gives flags fail_ccv2, fail_rate.
            if (Debug.testMode) {
                ArrayList<String> flagsArr = new ArrayList<>();
                for (String flagName : Arrays.asList("_mconvert", "_zamzar", "_ccv2", "_rate")) {
                    String fileNameToBeConverted = convertedFile.getName();
                    if (fileNameToBeConverted.contains(flagName)) {
                        String testFlag = "fail" + flagName;
                        flagsArr.add(testFlag);
                    }
                }

                // The joined string is kept for events; the request gets the same flags as a set.
                flags = TextUtils.join(", ", flagsArr);
                request.setTestFlags(new HashSet<>(flagsArr));
            }

            ApiClient msApplicationsRequest = ConnectManager.createMsApplicationsRequest();
            msApplicationsRequest.getService(FileConvert.class).start(request);
            FileConvertStatus listResult = (FileConvertStatus) msApplicationsRequest.createCall().executeSync(false).getValueOrThrow();
            // jobId is stored even when the status is error, so the failure event still carries
            // job_id.
            jobId = (this.response = listResult).getId();
            if (this.response.getStatus() == FileConvertStatusType.error) {
                this.reportFailure(null);
            } else {
                this.sendEvent();
                respNotNull = true;
            }

            return respNotNull;
        } catch (Throwable thrown) {
            // Checked exceptions such as FileNotFoundException reach the caller unchanged though
            // start declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Polls once. Returns false while the job is running. Returns true once it has finished or
     * failed, after sending the matching event, so callers must check finished to tell the two
     * apart. Needs jobId from start.
     */
    public final boolean checkStatus() {
        // Only the first poll switches to the JOB stage, so one Stage serves every poll and the
        // final event's time is taken from that one object rather than the last poll.
        if (this.analyticsEvent.origin != Stages.JOB) {
            this.setEvent(Stages.JOB);
        }

        String id = this.jobId;
        // Fails here if start has not set jobId.
        Objects.requireNonNull(id);
        ApiClient factory = ConnectManager.createMsApplicationsRequest();
        factory.getService(FileConvert.class).status(id);
        FileConvertStatus status = (FileConvertStatus) factory.createCall().executeSync(false).getValueOrThrow();
        this.response = status;
        // Any status other than finished or error means the job is still running: return false and
        // send no event.
        if (status.getStatus() != FileConvertStatusType.finished) {
            if (this.response.getStatus() != FileConvertStatusType.error) {
                return false;
            }
        }

        // Any error type makes it a failure; a finished or error status with no error type sends
        // the success event.
        if (this.response.getError() == null) {
            this.sendEvent();
        } else {
            this.reportFailure(null);
        }

        return true;
    }

    public final void setEvent(Stages.Stage stage) {
        this.analyticsEvent = new Stages.Stage(stage);
    }

    /**
     * Sends the current stage's success event with its elapsed time and the job details from
     * fillEvent.
     */
    public final void sendEvent() {
        Stages.Stage stage = this.analyticsEvent;
        AnalyticsEvent analyticsEvent = Analytics.createEvent(stage.successName);
        analyticsEvent.msEvent = true;
        analyticsEvent.putParam("time", stage.elapsedMillis());
        this.fillEvent(analyticsEvent);
        analyticsEvent.sendMsEvent();
    }

    /**
     * Adds each job detail that is known and skips those still null, so it works at any step,
     * before start or after it.
     */
    public final void fillEvent(AnalyticsEvent event) {
        if (this.response != null) {
            if (this.response.getEngine() != null) {
                event.putParam("engine", this.response.getEngine());
            }

            if (!this.response.getSupportedEngines().isEmpty()) {
                List<String> supportedEngines = this.response.getSupportedEngines();
                // Example: supported engines a and b give cfg "a b".
                event.putParam("cfg", TextUtils.join(" ", supportedEngines));
            }

            Map<String, String> fails = this.response.getFailovers();
            // Each failover adds failover_<from> with the trimmed target; e.g. a mapped to " b "
            // gives failover_a = b, and a null or blank target gives <EMPTY>.
            for (Map.Entry<String, String> t : fails.entrySet()) {
                String engFrom = t.getKey();
                String engTo = t.getValue();
                if (Debug.checkAssert(engTo != null)) {
                    engTo = StringsKt.trim((CharSequence) engTo).toString();
                }

                if (TextUtils.isEmpty(engTo)) {
                    engTo = "<EMPTY>";
                }

                event.putParam("failover_" + engFrom, engTo);
            }

            if (this.response.getError() != null) {
                event.putParam("srvErrType", this.response.getError().toString());
                event.putStringParam("srvErrMsg", this.response.getErrorDetails());
            }
        }

        Boolean drive = this.fromDrive;
        if (drive != null) {
            event.putParam("fromDrive", drive);
        }

        String id = this.jobId;
        if (id != null) {
            event.putParam("job_id", id);
        }

        FileEntry input = this.inputFile;
        if (input != null) {
            // Sizes sent are the entries' decrypted sizes.
            event.putParam("input_size", input.getDecryptedSize());
            FileEntry inputAgain = this.inputFile;
            Objects.requireNonNull(inputAgain);
            event.putParam("input_ext", inputAgain.getMimeTypeName());
        }

        String ext = this.outputExt;
        if (ext != null) {
            event.putParam("output_ext", ext);
        }

        FileEntry output = this.outputFile;
        if (output != null) {
            event.putParam("output_size", output.getDecryptedSize());
        }

        // flags is non-empty only in test mode with a matching marker, so only those runs send it.
        if (this.flags.length() != 0) {
            event.putParam("flags", this.flags);
        }

    }

    /**
     * Needs response from start. With no upload URL the UPLOAD stage succeeds at once with nothing
     * sent; otherwise the entry goes in one PUT to that URL, with progress passed to listener, and
     * a non-success HTTP status reports failure and returns false.
     */
    public final boolean upload(FileEntry entry, ProgressSink.ProgressListener listener) throws IOException {
        this.setEvent(Stages.UPLOAD);
        String customUploadUrl = this.response.getUploadUrl();
        boolean uploadSuccess = true;
        if (customUploadUrl == null) {
            this.sendEvent();
            return true;
        } else {
            ProgressUploadBody requestBody = new ProgressUploadBody(entry, listener);
            Request.Builder builder = new Request.Builder();
            String uploadUrl = this.response.getUploadUrl();
            Request request = builder.url(uploadUrl).put(requestBody).build();
            // Going through FirebasePerfOkHttpClient lets Firebase Performance Monitoring trace
            // the request.
            if (FirebasePerfOkHttpClient.execute(httpClient.newCall(request)).isSuccessful()) {
                this.sendEvent();
            } else {
                this.reportFailure(null);
                uploadSuccess = false;
            }

            return uploadSuccess;
        }
    }

    /**
     * Finds the result in the last status: a cloud file ID is used where it is, with no download;
     * otherwise the one result is fetched from a URL and written into directory. Returns false
     * after reporting failure when no URL exists or the HTTP status is not success.
     */
    public final boolean downloadResult(String name, Uri directory) throws Exception {
        this.setEvent(Stages.DOWNLOAD);
        // A zip file ID comes before the list of file IDs, of which only the first is used and
        // only one is expected.
        this.resultFileId = this.response.getZipFileId();
        if (this.resultFileId == null && !this.response.getFileIds().isEmpty()) {
            Debug.checkAssertWith(this.response.getFileIds().size() == 1, this.jobId);
            this.resultFileId = this.response.getFileIds().get(0);
        }

        FileId fileId = this.resultFileId;
        if (fileId != null) {
            this.outputFile = UriOps.getMsCloudEntry(fileId);
            // outputFile is set before the event so output_size goes into it.
            this.sendEvent();
            return true;
        } else {
            String dlUrl = this.response.getZipDownloadUrl();
            // isZip is fixed before the single-URL fallback, so only the zip URL leads to a zip
            // name.
            boolean isZip = dlUrl != null;
            if (dlUrl == null && !this.response.getDownloadUrls().isEmpty()) {
                Debug.checkAssertWith(this.response.getDownloadUrls().size() == 1, this.jobId);
                dlUrl = this.response.getDownloadUrls().get(0);
            }

            if (Debug.assertNotWith(dlUrl == null, this.jobId)) {
                this.reportFailure(null);
                return false;
            }

            Request.Builder builder = new Request.Builder();
            Request request = builder.url(dlUrl).build();
            Response httpResponse = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
            if (!httpResponse.isSuccessful()) {
                // The response is closed here because its body will not be read.
                httpResponse.close();
                this.reportFailure(null);
                return false;
            }

            ResponseBody body = httpResponse.body();
            Objects.requireNonNull(body);
            InputStream inp = body.byteStream();
            // Example: name report.docx with outputExt pdf gives base report, so the file becomes
            // report_pdf.zip for a zip and report.pdf otherwise, before makeUniqueName checks it
            // against directory.
            String fileName = FileUtils2.getBaseName(name);
            String ext = this.outputExt;
            Objects.requireNonNull(ext);
            // A zipped result is named "<name>_<ext>.zip", a single file "<name>.<ext>"
            String uniqueName = PasteTask.makeUniqueName(fileName + (isZip ? "_" + ext + ".zip" : "." + ext),
                    new UriFileChecker(directory), false);
            FileEntry written = UriOps.writeEntryWithDefaults(directory, uniqueName, inp, null);
            // A null result becomes IOException, which ConvertRunnable's handler reports as a
            // failure.
            if (written == null) {
                throw new IOException();
            }

            this.outputFile = written;
            this.sendEvent();
            return true;
        }
    }

    // Rethrows any throwable unchanged without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * flags starts as "" and the stage as CREATE, so fillEvent works before start.
     */
    public ConvertJob(CancelSignal cancelSignal) {
        this.cancelSignal = cancelSignal;
        this.analyticsEvent = new Stages.Stage(Stages.CREATE);
        this.flags = "";
    }

    static {
        cache = new ConcurrentHashMap<>();
        httpClient = new OkHttpClient.Builder().build();
    }

    /**
     * Lets a job ask whether its conversion was cancelled; reportFailure reads it to choose the
     * stage's cancelled or error reason.
     */
    public interface CancelSignal {
        CancelSignalDefaults Companion = CancelSignalDefaults.instance;

        boolean isCancelled();

        final class CancelSignalDefaults {
            public static final CancelSignalDefaults instance = new CancelSignalDefaults();
            /**
             * Shared NotCancelled instance for jobs that are never cancelled.
             */
            public static final NotCancelled notCancelled = new NotCancelled();
        }
    }

    public static final class Companion {
    }
}
