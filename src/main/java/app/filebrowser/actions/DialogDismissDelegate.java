package app.filebrowser.actions;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.DialogDismissHandler;
import com.fenlerel.libfilemng.DialogHost;
import com.fenlerel.libfilemng.EulaController;
import com.fenlerel.libfilemng.ShowableDialog;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The popup queue of an activity: dialogs (ShowableDialog) and popups (EulaController) are shown
 * one at a time, in queue order. While locked, queued items wait until runPending is called; the
 * owner hears every dismissal first, then the registered listeners.
 */
public final class DialogDismissDelegate implements DialogDismissHandler, DialogHost {
    public final Activity activity;
    @Nullable
    public final ShowableDialog.DialogDismissListener owner;
    /**
     * ShowableDialog and EulaController items that wait to be shown.
     */
    public final ConcurrentLinkedDeque<Object> pending = new ConcurrentLinkedDeque<>();
    public final CopyOnWriteArrayList<ShowableDialog.DialogDismissListener> listeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<EulaController.ResultListener> resultListeners = new CopyOnWriteArrayList<>();
    /**
     * The item on screen, or null.
     */
    @Nullable
    public volatile Object current;
    public volatile boolean locked;

    public DialogDismissDelegate(@NonNull Activity activity, @Nullable ShowableDialog.DialogDismissListener owner) {
        this.activity = activity;
        this.owner = owner;
    }

    /**
     * Queues the dialog behind the others.
     */
    public void show(ShowableDialog dialog) {
        pending.add(dialog);
        if (!locked)
            runPending();
    }

    /**
     * Puts the dialog at the front, so it shows next.
     */
    @Override
    public void attachDialog(ShowableDialog dialog) {
        pending.addFirst(dialog);
        if (!locked)
            runPending();
    }

    @Override
    public boolean registerListener(@NonNull ShowableDialog.DialogDismissListener listener) {
        return listeners.addIfAbsent(listener);
    }

    /**
     * The host is visible again: a waiting item may show now.
     */
    @Override
    public void onHidden() {
        runPending();
    }

    @Override
    public boolean isShowing() {
        return current != null;
    }

    /**
     * Shows the next waiting item unless one is on screen or the activity cannot show dialogs.
     */
    public void runPending() {
        if (current != null)
            return;
        if (activity.isFinishing())
            return;
        if (activity instanceof FragmentActivity && ((FragmentActivity) activity).getSupportFragmentManager().isStateSaved())
            return;
        Object next = pending.poll();
        if (next == null)
            return;
        current = next;
        try {
            if (next instanceof ShowableDialog) {
                ((ShowableDialog) next).setDismissListener(this);
                ((ShowableDialog) next).show(activity);
            } else {
                ((EulaController) next).setListener(this);
                ((EulaController) next).show(activity);
            }
        } catch (Throwable t) {
            Debug.wtf(t);
            current = null;
            runPending();
        }
    }

    @Override
    public boolean onDialogDismissed(@Nullable ShowableDialog dialog, boolean accepted) {
        if (dialog == null || dialog == current)
            current = null;
        boolean handled = owner != null && owner.onDialogDismissed(dialog, accepted);
        for (ShowableDialog.DialogDismissListener listener : listeners) {
            if (listener.onDialogDismissed(dialog, accepted))
                handled = true;
        }
        if (!handled)
            runPending();
        return true;
    }

    /**
     * Drops the waiting items and closes the one on screen.
     */
    public void destroy() {
        pending.clear();
        Object shown = current;
        current = null;
        try {
            if (shown instanceof ShowableDialog)
                ((ShowableDialog) shown).dismiss();
            else if (shown instanceof EulaController)
                ((EulaController) shown).dismiss();
        } catch (Throwable t) {
            Debug.wtf(t);
        }
    }

    @Override
    public void attach(@NonNull EulaController popup) {
        pending.addFirst(popup);
        if (!locked)
            runPending();
    }

    @Override
    public void detach(@NonNull EulaController popup) {
        pending.add(popup);
        if (!locked)
            runPending();
    }

    /**
     * Closes the item on screen; its dismissal moves the queue on.
     */
    @Override
    public void refresh() {
        Object shown = current;
        if (shown instanceof ShowableDialog)
            ((ShowableDialog) shown).dismiss();
        else if (shown instanceof EulaController)
            ((EulaController) shown).dismiss();
    }

    @Override
    public boolean handleLannoVio(@NonNull EulaController.ResultListener popupClosedListener) {
        return resultListeners.addIfAbsent(popupClosedListener);
    }

    @Override
    public boolean onResult(@Nullable EulaController sender, boolean cancelled) {
        if (sender == null || sender == current)
            current = null;
        boolean handled = false;
        for (EulaController.ResultListener listener : resultListeners) {
            if (listener.onResult(sender, cancelled))
                handled = true;
        }
        if (!handled)
            runPending();
        return true;
    }
}
