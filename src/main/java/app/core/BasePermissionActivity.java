/*
 * If every permission is already held, the callback is answered at once. Otherwise the callback is
 * parked in the helper's pendingRequests map, the system request starts and its start time is
 * noted. The answer returns through onRequestPermissionsResult, which takes the callback out of
 * the same map and reports whether all were granted and whether the answer came quickly. Results
 * the helper does not claim go to the superclass.
 */
package app.core;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.fenlerel.android.SecureActivityHandler;
import com.fenlerel.android.SecureActivityImpl;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import app.util.ActivityHelper;
import app.util2.DialogUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Routes runtime permission requests through ActivityPermissionHelper using a single fixed request
 * code, 24765.
 */
public class BasePermissionActivity extends SecureActivityImpl implements SecureActivityHandler
{
	/**
	 * Holds the pending-callback map and the request timestamp that requestPermissions writes and
	 * onRequestPermissionsResult reads.
	 */
	public final ActivityPermissionHelper permissionHelper = new ActivityPermissionHelper(this);

	@Override
	public final void requestPermissions(PermissionCallback paramPermissionCallback, String... paramVarArgs)
	{
		ActivityPermissionHelper requester = this.permissionHelper;
		Objects.requireNonNull(requester);
		Intrinsics.checkNotNullParameter(paramVarArgs, "permissions");
		int storagePermissionCount = 0;
		for (String str : paramVarArgs)
		{
			if (ActivityHelper.isStoragePermission(str))
			{
				storagePermissionCount++;
			}
		}
		// A call that names any storage permission must name only storage permissions; mixing the
		// two kinds trips the assertion.
		if (storagePermissionCount > 0)
		{
			Debug.checkAssert(storagePermissionCount == paramVarArgs.length);
			ExecutorService executorService = DialogUtils.executor;
		}
		boolean allHeld = false;
		int length = paramVarArgs.length;
		int i = 0;
		// The loop stops at the first permission not yet held, so allHeld ends true only
		// when all are held. An empty list leaves it false and still goes on to a request.
		while (true)
		{
			if (i >= length)
			{
				break;
			}
			String str2 = paramVarArgs[i];
			ExecutorService executorService2 = DialogUtils.executor;
			allHeld = DeviceUtils.hasPermission(str2);
			if (!allHeld)
			{
				break;
			}
			i++;
		}
		if (allHeld)
		{
			if (paramPermissionCallback != null)
			{
				paramPermissionCallback.onPermissionResult(true);
			}
			return;
		}
		if (paramPermissionCallback != null)
		{
			// The code is fixed, so only one request may be outstanding: a second one before the
			// first answer finds the slot taken and trips the assertion. A null callback is not
			// stored, so its answer goes to the superclass.
			PermissionCallback permissionCallbackPut = requester.pendingRequests.put(24765, paramPermissionCallback);
			Debug.checkAssert(permissionCallbackPut == null);
		}
		// On a false return the callback just stored is taken back and told false, which frees the
		// slot for the next request.
		if (ActivityPermissionHelper.Companion.requestPermissions(requester.activity, Arrays.copyOf(paramVarArgs, paramVarArgs.length)))
		{
			requester.timestamp = System.currentTimeMillis();
			return;
		}
		boolean isLogTag2 = true;
		PermissionCallback permissionCallbackRemove = requester.pendingRequests.remove(24765);
		if (paramPermissionCallback != permissionCallbackRemove)
		{
			isLogTag2 = false;
		}
		// With a null callback nothing was stored, so remove returns null and the check still
		// passes.
		Debug.checkAssert(isLogTag2);
		if (paramPermissionCallback != null)
		{
			paramPermissionCallback.onPermissionResult(false);
		}
	}

	@Override
	public void onActivityResult(int i, int j, Intent intent)
	{
		if (this.permissionHelper.onRequestResult(i))
		{
			return;
		}
		super.onActivityResult(i, j, intent);
	}

	@Override
	public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr)
	{
		ActivityPermissionHelper requester = this.permissionHelper;
		Objects.requireNonNull(requester);
		Intrinsics.checkNotNullParameter(iArr, "grantResults");
		boolean handled = false;
		DialogUtils.assertMainThread();
		PermissionCallback permissionCallbackRemove = requester.pendingRequests.remove(Integer.valueOf(i));
		if (permissionCallbackRemove != null)
		{
			// Elapsed time since the request started; the stamp is reset to zero once used.
			long jCurrentTimeMillis = System.currentTimeMillis() - requester.timestamp;
			requester.timestamp = 0L;
			boolean allGranted = true;
			for (int i3 : iArr)
			{
				// 0 is PERMISSION_GRANTED, and any other grant result makes allGranted false.
				allGranted = allGranted && i3 == 0;
			}
			boolean quickResponse = jCurrentTimeMillis < 600;
			// An empty grant array counts as a denial even though allGranted stays true for it. An
			// answer 450 ms after the request gives quickResponse true; at 1200 ms it is false.
			permissionCallbackRemove.onRequestResult(iArr.length != 0 && allGranted, quickResponse);
			handled = true;
		}
		if (!handled)
		{
			super.onRequestPermissionsResult(i, strArr, iArr);
		}
	}
}
