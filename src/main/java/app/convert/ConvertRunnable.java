/*
 * Runs one conversion for ConverterService from start to end: it resolves the source URI, starts
 * the job, uploads, polls the status each second, downloads the result and moves the service's
 * state and notifications along. Any exception reaches reportFailure, and the finally block sets a
 * canceled or error state only when the job ended finished, then always resets the service and
 * stops it.
 */
package app.convert;

import android.net.Uri;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.soldatra.R;

import java.io.IOException;
import java.util.Objects;

import filesource.FileEntry;

public final class ConvertRunnable implements Runnable {
    public final String uri;
    public final boolean keepSource;
    public final ConverterService service;

    @Override
    public final void run() {
        ConverterService service = this.service;
        String uri = this.uri;
        boolean keepSrc = this.keepSource;
        ConverterPhase canceled = ConverterPhase.CANCELED;
        ConverterPhase failed = ConverterPhase.ERROR;
        // The service is the job's cancel signal, so failure events carry the cancelled reason
        // once it reports cancellation.
        ConvertJob converter = new ConvertJob(service);

        try {
            service.showUploadingNotification(uri, keepSrc);
            FileEntry sourceEntry = ConverterActivity.entryFromUri(Uri.parse(uri));
            if (sourceEntry == null) {
                throw new IOException();
            }

            service.sourceEntry = sourceEntry;
            service.showNotification(null, R.string.fc_convert_files_uploading);
            service.beginUpload();
            String targetExt = service.targetExt;
            Objects.requireNonNull(targetExt);
            FileEntry entry = service.sourceEntry;
            Objects.requireNonNull(entry);
            // A false result from start or upload means the failure is already reported and
            // finished is set; the finally block shows it.
            if (!converter.start(targetExt, entry, service.parentDirUri)) {
                return;
            }

            entry = service.sourceEntry;
            Objects.requireNonNull(entry);
            if (!converter.upload(entry, service)) {
                return;
            }

            // A cancel after upload leaves without reporting a failure, so finished stays false
            // and only the reset in finally runs.
            if (ConverterService.cancelRequested) {
                return;
            }

            ConverterStatus status = ConverterService.state;
            entry = service.sourceEntry;
            Objects.requireNonNull(entry);
            status.inputName = entry.getName();
            service.updateState(ConverterPhase.CONVERTING, 0.0F, null, null);
            service.showNotification(null, R.string.fc_convert_files_converting);

            while (true) {
                Thread.sleep(1000L);
                if (converter.checkStatus()) {
                    // checkStatus returned true after reporting a server error; otherwise the job
                    // finished and the result is downloaded.
                    if (converter.finished) {
                        return;
                    }

                    service.updateState(ConverterPhase.CONVERT_COMPLETE, -1.0F, null, null);
                    service.beginDownload();
                    service.showNotification(null, R.string.fc_convert_files_downloading);
                    entry = service.sourceEntry;
                    Objects.requireNonNull(entry);
                    String name = entry.getName();
                    Uri outputFolder = service.parentDirUri;
                    Objects.requireNonNull(outputFolder);
                    if (converter.downloadResult(name, outputFolder)) {
                        service.updateState(ConverterPhase.SUCCESS, -1.0F, converter.outputFile, null);
                        service.showCompleteNotification(converter.outputFile);
                    }

                    return;
                }

                // Each running poll tells listeners the state changed, so they refresh about once
                // a second.
                ConverterService.Companion.notifyStateChanged();
            }
        } catch (Exception e) {
            converter.reportFailure(e);
        } finally {
            if (converter.finished) {
                if (ConverterService.cancelRequested) {
                    service.updateState(canceled, 0.0F, null, null);
                } else {
                    // A failure that was not a cancel cancels the conversion and shows the error,
                    // which is null when nothing mapped to one.
                    ConverterService.Companion.cancelConversion();
                    service.updateState(failed, -1.0F, null, converter.error);
                }
            }

            service.resetState();
            service.stopSelf();
        }
    }

    public ConvertRunnable(ConverterService service, String uri, boolean keepSource) {
        this.service = service;
        this.uri = uri;
        this.keepSource = keepSource;
    }
}
