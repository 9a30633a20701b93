/*
 * Process-wide holder of the active edition configuration. initialize creates it once under a
 * shared lock and registers it as feature host, purchase file system and serializer hook. It
 * starts with a default configuration, and selectOverlay may replace it: first a forced channel
 * from tag-manager values, then an enabled build flag, then a candidate passing its install and
 * channel checks. ensureReady decides whether pending tags may be flushed, and license changes
 * resync tags.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.registration2.LicenseChangeReceiver;
import app.util2.DialogUtils;
import premium.edition.DefaultEditionConfig;
import premium.edition.EditionConfig;
import premium.edition.SamsungEditionConfig;
import app.accounts.RestrictionsHelper;
import app.features.FeatureFlags;
import app.features.FeatureHost;
import app.log.DebugLog;
import overlays.OverlayCallback;
import app.entries.PurchaseUtils;
import registry.Serializer;
import app.tagmanager.TagManager;
import eula.EulaUtils;

import java.util.Arrays;
import java.util.List;

public final class OverlayController implements FeatureHost, OverlayCallback, LicenseChangeReceiver.LicenseListener
{
	/**
	 * Only ensureReady(true) sets this, and nothing here resets it.
	 */
	public static boolean ready;

	/**
	 * Null until initialize runs.
	 */
	public static OverlayController instance;
	/**
	 * Guards creation in initialize and reads in getOverlay.
	 */
	public static final Object lock = new Object();

	public EditionConfig overlay; //the active overlay

	public OverlayController()
	{
		overlay = new DefaultEditionConfig();

		//Register to receive license has changed events
		LicenseChangeReceiver licenseChangeReceiver = new LicenseChangeReceiver(this);
		// Registering here means license changes reach onLicenseChanged from construction on.
		licenseChangeReceiver.register();
	}

	public static void initialize()
	{
		synchronized (lock)
		{
			// Repeated calls return here, so wiring and overlay selection happen only once.
			if (instance != null)
				return;

			instance = new OverlayController();

			Debug.checkAssertReport(Serializer.overlayController == null);
			Serializer.overlayController =  instance;
			FeatureFlags.host = instance;

			RestrictionsHelper.applyRestrictions();

			DialogUtils.logValue("build flags", "");

			PurchaseUtils.fileSystem = instance;

			instance.selectOverlay();

			// Passing false only checks readiness, so tags are flushed only if the ready flag is
			// set or the terms are accepted.
			if (instance.ensureReady(false))
			{
				TagManager.flushPending();
			}
		}
	}

	public final boolean ensureReady(boolean val)
	{
		// true marks the controller ready and flushes pending tags at once.
		if (val)
		{
			ready = true;
			TagManager.flushPending();
			return true;
		}

		if (ready)
			return true;

		// Without the ready mark, accepted terms of use (a start after the EULA) count as ready.
		return EulaUtils.isAccepted();
	}

	public final EditionConfig getOverlay()
	{
		synchronized (lock)
		{
			return overlay;
		}
	}


	public final void activateOverlay(EditionConfig overlay)
	{
		// The new overlay is resumed before it becomes active, and its cached state is reset right
		// after.
		overlay.onAppResumed();
		this.overlay = overlay;
		this.overlay.resetCachedState();
		String line = overlay.getChannelId() + " activated";
		DebugLog.logLine(3, "Overlay info:", line);
		TagManager.putValue("channel", FeatureFlags.getSettingsUrl());
	}

	public final void selectOverlay()
	{
		List<EditionConfig> overlayCandidates = Arrays.asList(new SamsungEditionConfig());
		// md-forceOverlay wins over forceOverlay; the result is null when neither is set.
		String channelNameFromFbPrefs = TagManager.getStringOrDefault("md-forceOverlay",
				TagManager.getStringOrDefault("forceOverlay", null));
		if (channelNameFromFbPrefs != null)
		{
			for (EditionConfig overlay : overlayCandidates)
			{
				// Compared ignoring case, so a forced value written in upper case still matches
				// its channel.
				if (overlay.getChannel().equalsIgnoreCase(channelNameFromFbPrefs))
				{
					activateOverlay(overlay);
					return;
				}
			}

			// key found, channel unknown
			Debug.assertNowWith("MsConfig overrides unknown Target Overlay: " + channelNameFromFbPrefs);
		}

		// Reached with no forced value or an unmatched one; a build flag named after a candidate's
		// channel is tried next.
		if (!BaseApplication.getBuildFlags().isEmpty())
		{
			for (EditionConfig overlay : overlayCandidates)
			{
				if (BaseApplication.isBuildFlagEnabled(overlay.getChannel()))
				{
					activateOverlay(overlay);
					return;
				}
			}
		}

		// A candidate not installed from the expected store, or with its channel disabled, is
		// skipped, as is one whose checks throw, after the error is reported.
		for (EditionConfig overlay : overlayCandidates)
		{
			try
			{
				overlay.refreshStatus();
				if (!overlay.isInstalledFromSamsungStore())
					continue;

				if (overlay.isChannelDisabled())
					continue;
			}
			catch (Throwable tr)
			{
				Debug.assertCause(tr);
				continue;
			}

			activateOverlay(overlay);
		}
	}

	@Override
	public final void onLicenseChanged(boolean logout, int loginTransactionId)
	{
		// Both arguments are ignored; any license change resyncs tags.
		TagManager.syncTags(false);
	}
}
