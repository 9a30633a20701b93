package app.prefs;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.util.IntentReceiver;
import com.fenlerel.login.AccountChangedLifecycleReceiver;

/**
 * The two factories differ only in the adapter. ofRunnable drops the broadcast intent, and
 * ofIntentReceiver passes it on.
 */
public final class AccountReceiverFactory
{
	/**
	 * Wraps a {@linkplain Runnable} into an account receiver.
	 *
	 * @param owner    The owner to receive the callback.
	 * @param callback The callback to run.
	 *
	 * @return The created receiver.
	 *
	 * @see RunnableAdapter
	 */
	@NonNull
	public static AccountChangedLifecycleReceiver ofRunnable(
			@NonNull final LifecycleOwner owner,
			@NonNull final Runnable callback)
	{
		// Both factories use Lifecycle.Event.ON_START, tying the receiver to the owner's start
		// event.
		return new AccountChangedLifecycleReceiver(
				owner,
				Lifecycle.Event.ON_START,
				new RunnableAdapter(callback));
	}


	/**
	 * Wraps a {@linkplain IntentReceiver} into an account receiver.
	 *
	 * @param owner    The owner to receive the callback.
	 * @param callback The callback to run.
	 *
	 * @return The created receiver.
	 *
	 * @see IntentReceiverAdapter
	 */
	@NonNull
	public static AccountChangedLifecycleReceiver ofIntentReceiver(
			@NonNull final LifecycleOwner owner,
			@NonNull final IntentReceiver callback)
	{
		return new AccountChangedLifecycleReceiver(
				owner,
				Lifecycle.Event.ON_START,
				new IntentReceiverAdapter(callback));
	}
}
