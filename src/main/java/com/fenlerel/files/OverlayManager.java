/*
 * Chooses and activates the app's overlay and reacts to license changes. initialize builds a
 * single instance under a shared lock, publishes it to the registry and other static holders, runs
 * overlay selection, and refreshes remote config when licensed. selectOverlay tries, in order, a
 * configured override, then build flags, then store availability. activateOverlay swaps the
 * current overlay and records its channel.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import app.about.SendFileHelper;

import com.android.billingclient.api.c0_2;
import com.android.billingclient.api.x_2;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.registration2.LicenseManager;


import concurrent.ExecutorHolder;

import config.RemoteConfig;

import links.AppLinks;

import logging.Logger2;

import overlayapi.OverlayProvider;
import overlayapi.OverlayRegistry;

import overlays.DefaultOverlay;
import overlays.Overlay;

import settings.MsConfig;

import java.util.Arrays;
import java.util.List;

import store.Store;
import store.StoreProvider;

/**
 * This class selects and activates overlays.
 */
public class OverlayManager implements OverlayProvider, StoreProvider, LicenseManager.Listener {
    /**
     * Guards creation of the single instance in initialize and the read in getOverlay.
     */
    public final static Object lock = new Object();
    /**
     * Current Overlay.
     */
    public Overlay overlay;
    public Store store;
    public static OverlayManager instance;
    public static boolean licensed = false;

    public OverlayManager() {
        // A default overlay is set first so getOverlay returns a non-null value before any
        // selection runs.
        overlay = new DefaultOverlay();
        store = new Store();

        // Registration happens in the constructor, before initialize stores the instance in the
        // static fields.
        new LicenseManager(this).register();
    }

    public static void initialize() {
        synchronized (lock) {
            // Later calls return at once, so the setup below runs only once per process.
            if (instance != null)
                return;

            instance = new OverlayManager();
            Debug.assertTrue(x_2.a == null);
            x_2.a = instance;
            OverlayRegistry.provider = instance;
            SendFileHelper.init();
            ExecutorHolder.trace("build flags", "");
            c0_2.a = instance;
            instance.selectOverlay();
            if (instance.checkLicense(false)) {
                RemoteConfig.refresh();
            }
        }
    }

    /**
     * Passing true marks the app licensed, refreshes remote config and returns true. With false, a
     * cached true wins; otherwise the result of AppLinks.hasLicense is returned without being
     * cached.
     */
    public boolean checkLicense(boolean toUpdateFirebase) {
        if (toUpdateFirebase) {
            licensed = true;
            RemoteConfig.refresh();
            return true;
        }
        if (licensed)
            return true;
        return AppLinks.hasLicense();
    }

    @Override
    public Overlay getOverlay() {
        synchronized (lock) {
            return overlay;
        }
    }

    /**
     * Makes the provided Overlay active.
     */
    public final void activateOverlay(Overlay newOverlay) {
        newOverlay.deactivate();
        overlay = newOverlay;
        newOverlay.activate();

        Logger2.log(3, "Overlay info:", (newOverlay.getDisplayName() + " activated"));
        RemoteConfig.setProperty("channel", OverlayRegistry.getChannel());
    }

    /**
     * Activates a matching overlay, based on the forced
     * MsConfig value, customized BuildFlags and/or availability
     * of Overlay's supported store.
     */
    public final void selectOverlay() {
        List<Overlay> overlaysList = Arrays.asList(new Overlay[]{
        });
        // The "md-forceOverlay" key takes precedence, falling back to "forceOverlay"; names are
        // compared ignoring case.
        String overlayNameFromFirebase = MsConfig.getString("md-forceOverlay",
                MsConfig.getString("forceOverlay", null));
        if (overlayNameFromFirebase != null) {
            for (Overlay overlay : overlaysList) {
                if (overlay.getName().equalsIgnoreCase(overlayNameFromFirebase)) {
                    activateOverlay(overlay);
                    return;
                }
            }
            // An override naming no listed overlay is reported, and selection continues with build
            // flags.
            Debug.reportError("MsConfig overrides unknown Target Overlay: " + overlayNameFromFirebase);
        }

        if (!BaseApplication.getBuildFlags().isEmpty()) {
            for (Overlay overlay : overlaysList) {
                if (!BaseApplication.isBuildFlagEnabled(overlay.getName()))
                    continue;

                activateOverlay(overlay);
                return;
            }
        }

        for (Overlay overlay : overlaysList) {
            // An overlay whose preparation or checks throw is reported and skipped, so one failure
            // does not stop the scan.
            try {
                overlay.prepare();
                if (!overlay.isStoreAvailable())
                    continue;

                if (overlay.isExcluded())
                    continue;
            } catch (Throwable t) {
                Debug.reportException(t);
                continue;
            }

            activateOverlay(overlay);
        }
    }

    @Override
    public void onLicenseChanged(boolean isHandledWithLogin, int type) {
        RemoteConfig.update(false);
    }
}
