package com.fenlerel.box;

import android.os.ConditionVariable;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.requests.BoxResponse;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * <p>This class allows to read the content downloaded by a Box task 
 *   from the current thread while the task writes into the connected pipe.
 * <br>When the task completes, its result or failure is kept 
 *   and reported on {@link #close()}.
 */
public class BoxDownloadStream<TResult extends BoxObject> extends PipedInputStream implements BoxFutureTask.OnCompletedListener<TResult> {

    //region Members

    @NonNull
    public final PipedOutputStream _output;
    @NonNull
    public final BoxFutureTask<TResult> _task;

    //endregion

    //region Synchronization variables

    /**
     * <br>Allows {@link BoxDownloadStream#setResult} to notify
     * about the completion of the response read cycle.
     */
    @NonNull
    public final ConditionVariable _responseReady = new ConditionVariable();
    @GuardedBy("_responseReady")
    @Nullable
    public BoxResponse<TResult> _response = null;
    @GuardedBy("_responseReady")
    @Nullable
    public IOException _ex = null;

    //endregion

    //region Lifecycle

    /**
     * @param pos the counterpart for the stream; the task is expected
     *            to write into it.
     */
    @AnyThread
    public BoxDownloadStream(@NonNull BoxFutureTask<TResult> task, @NonNull PipedOutputStream pos) throws IOException {
        // 8192-byte pipe buffer. The writing task blocks when the buffer is full until this stream
        // is read.
        super(pos, 8192);
        _task = task;
        _output = pos;
    }

    //endregion

    //region Syncing response read cycle

    /**
     * <br>Waits until the task has completed.
     *
     * @return the result of the task, or {@code null} if there is none.
     * @throws IOException if the pipe could not be closed or the task failed.
     */
    @Nullable
    @WorkerThread
    public final TResult awaitResult() throws IOException {
        BoxResponse<TResult> response;
        IOException ex;
        synchronized (_responseReady) {
            // A ConditionVariable stays open once opened. A later call therefore returns at once
            // with null, since the fields are cleared here.
            _responseReady.block();
            response = _response;
            _response = null;
            ex = _ex;
            _ex = null;
        }
        // A failure to close the pipe takes precedence over the response's own exception. Other
        // non-I/O exceptions are wrapped in IOException.
        if (ex != null) {
            throw ex;
        }
        else if (response == null) {
            return null;
        }
        Exception ex2 = response.getException();
        if (ex2 instanceof IOException) {
            throw ((IOException) ex2);
        }
        else if (ex2 != null) {
            throw (new IOException(ex2));
        }
        return response.getResult();
    }

    //endregion
    @Override
    @WorkerThread
    public void close() throws IOException {
        try {
            // An unfinished download is cancelled, then its outcome is awaited, so close may throw
            // the task's failure. The pipe is closed in any case.
            if (!_task.isDone()) {
                _task.cancel(false); // To stop the request instead of waiting for it to finish.
            }
            awaitResult();
        }
        finally {
            super.close();
        }
    }

    //region Download

    @MainThread
    public final void setResult(@Nullable BoxResponse<TResult> response, @Nullable IOException ex) {
        synchronized (_responseReady) {
            _response = response;
            _ex = ex;
            // Opened under the lock after both fields are set, so a waiter sees them together.
            _responseReady.open();
        }
    }

    @Override
    @MainThread
    public void onCompleted(BoxResponse<TResult> response) {
        IOException ex = null;
        try {
            // Closing the writing end lets the reader reach end of stream instead of blocking.
            _output.close();
        }
        catch (IOException ex2) {
            ex = ex2;
        }
        setResult(response, ex);   // Notify the thread which is waiting to read from
        //   PipedInputStream about the asynchronous operation
        //   being finished.
    }

    //endregion
}
