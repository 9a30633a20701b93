package com.facebook.appevents;

import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.internal.FetchedAppSettingsManager;
import com.fenlerel.android.NetworkChangedReceiver;
import com.fenlerel.android.NetworkChangedReceiver$wireSecurityExceptionOnRegisterFix$1$1;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VisibleBottomScrollView;
import com.fenlerel.connect.client.connect.ConnectUserPhotos;
import com.fenlerel.fc_common.backup.BackupManager;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.vault.KeygenCallback;
import com.fenlerel.libfilemng.vault.VAsyncKeygen;
import com.fenlerel.office.chat.pending.PendingUploadsManager;
import com.fenlerel.share.ShareOptionsBottomPickerDialogFragment;

import analytics2.Analytics;
import cache.CacheCipher;
import app.offline.OfflineFileDatabase;
import paste.PasteCallbacks;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * b picks the case and the type d is cast to. A mismatch throws ClassCastException when run.
 */
public final class h_2 implements Runnable
{
	public final int b;
	public final Object d;

	public h_2(Object obj, int i)
	{
		b = i;
		d = obj;
	}

	@Override
	public final void run()
	{
		switch (this.b)
		{
		case 0:
			UserDataStore.b((Bundle) this.d);
			return;
		case 1:
			FetchedAppSettingsManager.b((FetchedAppSettingsManager.FetchedAppSettingsCallback) this.d);
			return;
		case 2:
		{
			final NetworkChangedReceiver receiver = (NetworkChangedReceiver) this.d;
			ProcessLifecycleOwner.get().getLifecycle().addObserver(new NetworkChangedReceiver$wireSecurityExceptionOnRegisterFix$1$1(receiver));
			return;
		}
		case 3:
		{
			final VisibleBottomScrollView visibleBottomScrollView = (VisibleBottomScrollView) this.d;
			visibleBottomScrollView.fullScroll(View.FOCUS_DOWN);
			return;
		}
		case 4:
			((ConnectUserPhotos.PhotoRequest) this.d).photos.photoFile.delete();
			return;
		case 5:
			BackupManager.startUpdateCheck();
			return;
		case 6:
		{
			final SoldaTraBrowser soldaTraBrowser = (SoldaTraBrowser) this.d;
			soldaTraBrowser.showOfferIfEligible();
			return;
		}
		case 7:
		{
			final VAsyncKeygen vAsyncKeygen = (VAsyncKeygen) this.d;
			Thread.currentThread().setName("VAsyncKeygen");
			long currentTimeMillis = System.currentTimeMillis();
			final KeyPair keyPair;
			try
			{
				final KeyPairGenerator instance = KeyPairGenerator.getInstance("RSA");
				// 4096-bit RSA keys, drawing randomness from CacheCipher.random.
				instance.initialize(4096, CacheCipher.random);
				keyPair = instance.genKeyPair();
				// Keys with any encoding other than PKCS#8 private and X.509 public end the run
				// with an Error.
				if (!Debug.checkAssert(keyPair.getPrivate().getFormat().equals("PKCS#8")))
					throw new Error();
				if (!Debug.checkAssert(keyPair.getPublic().getFormat().equals("X.509")))
					throw new Error();
			}
			catch (NoSuchAlgorithmException ex)
			{
				// A missing RSA provider is rethrown as a failed assertion, so no key pair is
				// stored.
				throw Debug.assertFailedCause(ex);
			}
			// The pair is stored before any wait, so it is set even while blockVariable holds this
			// thread.
			vAsyncKeygen.keyPair = keyPair;
			final long totalTime = System.currentTimeMillis() - currentTimeMillis;
			final ConditionVariable blockVariable = vAsyncKeygen.blockVariable;
			// When a block variable exists, this thread waits until it opens before taking the
			// lock.
			if (blockVariable != null)
				blockVariable.block();
			final ReentrantLock lock = VAsyncKeygen.lock;
			lock.lock();
			try
			{
				// Time spent waiting since blocking started, if it did
				long blockTime = 0L;
				if (vAsyncKeygen.blockStart > 0L)
					blockTime = System.currentTimeMillis() - vAsyncKeygen.blockStart;
				Analytics.logMsEvent("vault_visible_creation", "time", blockTime, "total", totalTime);
				final KeygenCallback callback = vAsyncKeygen.callback;
				// With a callback, the pair is handed over and the shared instance cleared.
				// Without one, the pair stays on vAsyncKeygen.
				if (callback != null)
				{
					callback.applyKeyPair(vAsyncKeygen.keyPair);
					VAsyncKeygen.clearInstance();
				}
				// ready is set and waiters are signalled under the lock, so a waiter checking
				// ready under the same lock cannot miss the wake-up.
				vAsyncKeygen.ready = true;
				vAsyncKeygen.condition.signalAll();
			}
			finally
			{
				lock.unlock();
			}
			// Blocking is turned off only after the lock is released.
			VAsyncKeygen.setBlocking(false);
			return;
		}
		case 8:
			((PasteCallbacks) this.d).execute();
			return;
		case 9:
		{
			final Uri uri = (Uri) this.d;
			OfflineFileDatabase.getInstance().removeByCloudUri(uri);
			PendingUploadsManager.removePending(uri, null);
			return;
		}
		default:
			((ShareOptionsBottomPickerDialogFragment) this.d).dismiss();
			return;
		}
	}
}
