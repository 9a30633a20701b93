/*
 * A Runnable that first notifies the context if it is an ErrorDialogs.ErrorListener and then
 * finishes it; any non-null context must be an Activity.
 */
package crashreport;

import android.app.Activity;
import android.content.Context;

public final class ErrorFinisher implements Runnable {

	public final Context context;

	public ErrorFinisher(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		if (context instanceof ErrorDialogs.ErrorListener) {
			((ErrorDialogs.ErrorListener) context).onError();
		}
		if (null != context) {
			((Activity) context).finish();
		}
	}

}
