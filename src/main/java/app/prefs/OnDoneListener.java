package app.prefs;

/**
 * Single-method callback, taken by ILogin.createAccountDialog.
 */
public interface OnDoneListener
{
	/**
	 * The callback to be dispatched once the operation done.
	 */
	void onDone();
}
