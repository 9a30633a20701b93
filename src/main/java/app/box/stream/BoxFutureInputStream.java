/*
 * Turns an SDK future task into a piped input stream. The task writes into the connected
 * PipedOutputStream while a reader consumes this end, and completion arrives through onCompleted.
 * onCompleted closes the writer end, stores the response or the close failure, and opens
 * readyCondition. awaitResult blocks on that condition, takes the stored values and turns any
 * failure into an IOException. close cancels an unfinished task, waits for its result and then
 * closes the pipe.
 */
package app.box.stream;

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

public final class BoxFutureInputStream<TResult extends BoxObject> extends PipedInputStream
        implements BoxFutureTask.OnCompletedListener<TResult> {

    @NonNull
    public final ConditionVariable readyCondition = new ConditionVariable();

    @NonNull
    public final BoxFutureTask<TResult> task;

    @NonNull
    public final PipedOutputStream out;

    @GuardedBy("_lock")
    @Nullable
    public BoxResponse<TResult> response = null;

    @GuardedBy("_lock")
    @Nullable
    public IOException error = null;

    @AnyThread
    public BoxFutureInputStream(@NonNull BoxFutureTask<TResult> task,
                                @NonNull PipedOutputStream out) throws IOException {
        // The pipe buffer holds 8192 bytes, and super connects this stream to out; a failure to
        // connect surfaces as the constructor's IOException.
        super(out, 8192);
        this.task = task;
        this.out = out;
    }

    @Nullable
    @WorkerThread
    public final TResult awaitResult() throws IOException {
        BoxResponse<TResult> response;
        IOException error;

        synchronized (readyCondition) {
            readyCondition.block();
            response = this.response;
            error = this.error;
            // Clearing the fields means a later call finds the condition still open and returns
            // null instead of rethrowing the same outcome, so close can follow an earlier
            // awaitResult.
            this.response = null;
            this.error = null;
        }

        if (error != null) {
            throw error;
        } else if (response == null) {
            return null;
        }

        // An exception carried inside the response is rethrown as is when it is an IOException and
        // wrapped in one otherwise.
        Exception ex = response.getException();
        if (ex instanceof IOException) {
            throw (IOException) ex;
        } else if (ex != null) {
            throw new IOException(ex);
        }

        return response.getResult();
    }

    @Override
    @WorkerThread
    public final void close() throws IOException {
        try {
            if (!task.isDone()) task.cancel(false);
            // Waiting here keeps the pipe open until the task has finished or been cancelled; a
            // stored failure is thrown, yet finally still closes the pipe.
            awaitResult();
        } finally {
            super.close();
        }
    }

    @Override
    @MainThread
    public final void onCompleted(BoxResponse<TResult> response) {
        try {
            // Closing the writer end first lets the reader reach end of stream; if that close
            // fails, the failure is stored next to the response.
            out.close();

            synchronized (readyCondition) {
                this.response = response;
                this.error = null;
                readyCondition.open();
            }
        } catch (IOException ex) {
            synchronized (readyCondition) {
                this.response = response;
                this.error = ex;
                readyCondition.open();
            }
        }
    }
}
