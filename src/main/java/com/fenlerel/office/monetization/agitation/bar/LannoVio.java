package com.fenlerel.office.monetization.agitation.bar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.office.monetization.MonetizationFeature;
import com.fenlerel.showcase.ShowcaseHintPresenter;

import java.util.ArrayList;

import app.filebrowser.actions.HintFeature;
import prefs.PrefsStore;

/**
 * The agitation bar of a browser. It owns the features that were added to it (cards and hints),
 * starts them, and once every feature's conditions are ready shows the first valid one: a card is
 * bound into the card containers of the file list, a hint is shown as a showcase. A dismissed bar
 * shows nothing more until the host is created again.
 */
public class LannoVio implements LannoVioData.Controller, MonetizationFeature.OnConditionsReadyListener {

    /**
     * Settings of the bar shared by its cards (for example "showSkeletonCard").
     */
    public static final SharedPreferences prefs = PrefsStore.getPrefs("agitation_bar");

    /**
     * Set once a card was shown in this process; the browser shows its skeleton card only while
     * it is false.
     */
    public static boolean sessionShown;

    public final Activity activity;
    public final ArrayList<LannoVioData> items = new ArrayList<>();

    /**
     * The feature shown now, or null.
     */
    @Nullable
    public LannoVioData data;

    /**
     * Containers the shown card was bound into; they are hidden when the card goes away.
     */
    public final ArrayList<ViewGroup> containers = new ArrayList<>();

    public boolean started;
    public boolean dismissed;
    public boolean disabled;
    /**
     * False in picker mode: hints are then never shown, cards still are.
     */
    public boolean hintsEnabled = true;
    /**
     * Set when a card was chosen and its onShow has not run yet (see runBarAction).
     */
    public boolean pendingShow;

    public LannoVio(@NonNull Activity activity) {
        this.activity = activity;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Adds a feature; a feature added after start is started at once.
     */
    @MainThread
    public void add(@NonNull LannoVioData feature) {
        items.add(feature);
        if (started) {
            startFeature(feature);
        }
    }

    @MainThread
    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (LannoVioData feature : new ArrayList<>(items)) {
            startFeature(feature);
        }
        // The host may still be creating its views; the first choice is made after that.
        BaseApplication.mainHandler.post(this::update);
    }

    private void startFeature(LannoVioData feature) {
        feature.setLannoVioController(this);
        feature.setOnConditionsReadyListener(this);
        feature.init();
    }

    @Override
    public void onConditionsReady(@NonNull LannoVioData feature) {
        // Features may report from any thread; the choice is made on the main thread.
        BaseApplication.mainHandler.post(this::update);
    }

    /**
     * Chooses the feature to show again. Nothing is chosen while a feature's conditions are still
     * unknown.
     */
    @MainThread
    public void update() {
        if (!started || disabled || dismissed || activity.isFinishing()) {
            return;
        }
        LannoVioData chosen = null;
        for (LannoVioData feature : items) {
            if (!feature.areConditionsReady()) {
                return;
            }
        }
        for (LannoVioData feature : items) {
            if (feature instanceof HintFeature && !hintsEnabled) {
                continue;
            }
            if (feature.isValidForLannoVio()) {
                chosen = feature;
                break;
            }
        }
        show(chosen);
    }

    private void show(@Nullable LannoVioData chosen) {
        LannoVioData old = data;
        if (old == chosen) {
            if (chosen != null) {
                chosen.refresh();
            }
            return;
        }
        if (old != null) {
            hideShowcase(old);
            old.onDismiss();
        }
        data = chosen;
        for (LannoVioData feature : items) {
            feature.featureShown(chosen);
        }
        if (chosen instanceof HintFeature) {
            HintFeature hint = (HintFeature) chosen;
            hint.showcaseState.showHint(hint.anchorFinder, activity,
                    activity.getString(hint.featureId), hint.variant, hint.mode, null);
            chosen.onShow();
        } else if (chosen != null) {
            sessionShown = true;
            pendingShow = true;
        }
        refreshHost();
    }

    /**
     * Runs the shown card's onShow once it is on screen.
     */
    @MainThread
    public void runBarAction() {
        LannoVioData shown = data;
        pendingShow = false;
        if (shown != null && !(shown instanceof HintFeature)) {
            shown.onShow();
        }
    }

    /**
     * The host's card containers are rebuilt through the file list.
     */
    private void refreshHost() {
        if (containers.size() > 0 && !hasCard()) {
            for (ViewGroup container : containers) {
                ViewUtils.hideGone(container);
            }
            containers.clear();
        }
        if (activity instanceof FileBrowserActivity) {
            ((FileBrowserActivity) activity).notifyContentChanged();
        }
    }

    /**
     * Lets every feature recheck its state, then chooses again.
     */
    @MainThread
    public void refresh() {
        for (LannoVioData feature : items) {
            feature.refresh();
        }
        update();
    }

    /**
     * The host resumed.
     */
    @MainThread
    public void resume() {
        for (LannoVioData feature : items) {
            feature.refreshFromUI();
        }
        update();
    }

    /**
     * Hides what the bar shows; it stays empty until the host is created again.
     */
    @MainThread
    public void dismiss() {
        dismissed = true;
        show(null);
    }

    /**
     * Shows the card container when the bar has a card for it and hides it otherwise.
     */
    public void bindContainer(@NonNull ViewGroup container, boolean attached) {
        if (hasCard() && !dismissed) {
            ViewUtils.show(container);
            if (!containers.contains(container)) {
                containers.add(container);
            }
            if (attached && pendingShow) {
                runBarAction();
            }
        } else {
            ViewUtils.hideGone(container);
            containers.remove(container);
        }
    }

    @Nullable
    public LannoVioData getShownItem() {
        return data;
    }

    /**
     * Whether the shown feature is a card (not a hint).
     */
    public boolean hasCard() {
        return data != null && !(data instanceof HintFeature);
    }

    /**
     * The showcase of the shown hint, or null.
     */
    @Nullable
    public ShowcaseHintPresenter getShowcase() {
        return data instanceof HintFeature ? ((HintFeature) data).showcaseState : null;
    }

    public boolean isShowcaseRunning() {
        ShowcaseHintPresenter showcase = getShowcase();
        return showcase != null && showcase.hasShowcase();
    }

    private static void hideShowcase(LannoVioData feature) {
        if (feature instanceof HintFeature) {
            ((HintFeature) feature).showcaseState.hideShowcase(false);
        }
    }

    /**
     * Releases the features; called when the host is destroyed.
     */
    @MainThread
    public void clean() {
        for (LannoVioData feature : items) {
            feature.clean();
        }
        containers.clear();
        data = null;
    }
}
