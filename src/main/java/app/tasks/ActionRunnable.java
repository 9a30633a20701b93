/*
 * Runs a blocking sign-out job on the thread that executes it. It reads the user's connect type
 * and asks the manager to update the user, handing it a DeferredAction built around a fresh
 * condition variable. It then waits on that variable and finally signs out through the provider
 * the manager has registered for that connect type. The switch has only a default case, so every
 * type value takes this path.
 */
package app.tasks;

import android.os.ConditionVariable;

import app.connect.ConnectLog;
import connectcore.ConnectUser;
import app.connect.login.ProfileNames;
import app.connect.login.SignInProvider;
import app.privovia.DeferredAction;

import com.fenlerel.connect.client.connect.ConnectManager;

import java.util.Objects;

public final class ActionRunnable implements Runnable {
    public final Object client;
    public final Object event;
    public final Object origin;
    public final int type;

    @Override // java.lang.Runnable
    public final void run() {
        int actionType = this.type;
        Object eventObject = this.event;
        Object originObject = this.origin;
        Object clientObject = this.client;
        switch (actionType) {
            default:
                ConnectManager connectManager = (ConnectManager) clientObject;
                ConnectUser accountCredentials = (ConnectUser) eventObject;
                ProfileNames profileNames = (ProfileNames) originObject;
                Objects.requireNonNull(connectManager);
                // The connect type is read before updateUser runs because it keys the provider
                // lookup made after the wait.
                long connectType = accountCredentials.getProfile().getConnectType();
                ConnectLog.log("logout user event before execution ");
                ConditionVariable conditionVariable = new ConditionVariable();
                connectManager.updateUser(false, true, new DeferredAction(conditionVariable, 1), false, profileNames);
                // block() has no timeout, so this thread stays stuck until conditionVariable is
                // opened; the only reference to it is the one inside the DeferredAction passed to
                // updateUser.
                conditionVariable.block();
                // When no provider is registered for the connect type, the job ends without a
                // provider sign-out.
                SignInProvider signInProvider = (SignInProvider) connectManager.extras.get(connectType);
                if (signInProvider != null) {
                    signInProvider.signOut();
                    return;
                }
                return;
        }
    }

    public ActionRunnable(Object clientObject, Object eventObject, Object originObject, int actionType) {
        this.type = actionType;
        this.client = clientObject;
        this.event = eventObject;
        this.origin = originObject;
    }
}
