/*
 * Decides whether a one-time showcase hint may be shown in the file browser, and supplies the view
 * it points at. The agitation framework calls init, which sets shouldShowHint from a feature flag
 * and the per-shot prefs, while setSuppressed supplies the second flag; each change is pushed to
 * conditionsListener. Once both are known, areConditionsReady turns true. isValidForLannoVio then
 * checks, in order, that the controller's activity shows a visible BasicBrivaRia, that an anchor
 * view exists, and that both flags are TRUE. The anchor finders reuse findTargetActivity to reach
 * the current fragment view.
 */
package app.filebrowser.actions;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.agitation.AgitationCard;
import app.connect.login.FeatureFlags;
import prefs.PrefsStore;
import app.util.ActivityHelper;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.monetization.MonetizationFeature;
import com.fenlerel.office.monetization.agitation.bar.LannoVio;
import com.fenlerel.office.monetization.agitation.bar.LannoVioData;
import com.fenlerel.showcase.ShowcaseHintPresenter;
import com.fenlerel.showcase.ViewCenterPointProvider;

/**
 * Decides whether a showcase hint runs. Mode picks the anchor: 3 is the vault tile, 2 and 4 use
 * HintAnchor, and 5 is the menu. Other modes leave anchorFinder null, and isValidForLannoVio
 * then returns false.
 */
public final class HintFeature implements AgitationCard {

    public int featureId;
    public int variant;
    public int mode;

    /**
     * Null until init decides. Init only writes it while it is still null, so the first decided
     * value is kept.
     */
    public Boolean shouldShowHint = null;
    public MonetizationFeature.OnConditionsReadyListener conditionsListener = null;
    public LannoVioData.Controller controller = null;

    public ShowcaseHintPresenter showcaseState = new ShowcaseHintPresenter();
    /**
     * Null until setSuppressed runs; areConditionsReady waits for both this and shouldShowHint to
     * be non-null.
     */
    public Boolean agitationSuppressed = null;
    /**
     * Set once by the constructor and queried on every isValidForLannoVio call, so the anchor view
     * is looked up afresh each time.
     */
    public ViewCenterPointProvider.AnchorViewProvider anchorFinder;

    public HintFeature(int featureId, int variant, int mode, Activity activity) {
        this.featureId = featureId;
        this.variant = variant;
        this.mode = mode;

        if (this.mode == 3) {
            anchorFinder = new ViewCenterPointProvider.AnchorViewProvider() {
                // A one-slot out-parameter that findTargetActivity fills with the current
                // fragment's view.
                public View[] views = new View[1];

                @Override
                public final View getView() {
                    View target = null;
                    FileBrowserActivity targetActivity = findTargetActivity(views);

                    if (targetActivity == null) {
                        return null;
                    }

                    // The tile is looked up by tag only inside the current fragment's view.
                    View view = views[0].findViewWithTag("VAULT_TILE_TAG");

                    if (view == null) {
                        return null;
                    }

                    View adContainer = targetActivity.findViewById(R.id.ad_banner_container);
                    boolean overlap = false;

                    // The tile is not used as an anchor while the ad banner covers it
                    if (adContainer != null) {
                        int[] viewLocation = new int[2];
                        int[] adLocation = new int[2];
                        view.getLocationOnScreen(viewLocation);
                        adContainer.getLocationOnScreen(adLocation);
                        // Both rectangles are in screen coordinates, and intersect returns true if
                        // they share any area. For example, a tile spanning y 1700 to 1900
                        // overlaps a banner that starts at y 1800.
                        Rect viewRect = new Rect(viewLocation[0], viewLocation[1],
                                viewLocation[0] + view.getWidth(), viewLocation[1] + view.getHeight());
                        overlap = viewRect.intersect(new Rect(adLocation[0], adLocation[1],
                                adLocation[0] + adContainer.getWidth(), adLocation[1] + adContainer.getHeight()));
                    }

                    if (!overlap) {
                        target = view;
                    }
                    return target;
                }
            };
        } else if (mode == 2 || mode == 4) {
            this.anchorFinder = new HintAnchor(HintFeature.this);
        } else if (mode == 5) {
            this.anchorFinder = new MenuAnchor(this, activity);
        }

    }

    /**
     * Shot id -1 counts as never taken and skips the prefs read. Otherwise the key is "hasShot"
     * plus the id, e.g. "hasShot3", defaulting to false.
     */
    public static boolean isShotTaken(int shotId) {
        if (shotId == -1) return false;

        return PrefsStore.getPrefs("showcase_internal")
                .getBoolean("hasShot" + shotId, false);
    }

    public final void setSuppressed(boolean suppressed) {
        // Stores the negation of the argument. isValidForLannoVio needs this field TRUE, so
        // setSuppressed(false) is what allows the hint.
        this.agitationSuppressed = !suppressed;
        notifyConditionsChanged();
    }

    /**
     * Returns the FileBrowserActivity if its current fragment is a visible BasicBrivaRia, null otherwise
     *
     * @param fragmentView if not null, receives the current fragment's view
     * @return the FileBrowserActivity or null
     */
    @Nullable
    public final FileBrowserActivity findTargetActivity(@Nullable View[] fragmentView) {
        // The LannoVio cast below needs setLannoVioController to have run first. When
        // Debug.assertNot flags a null controller, the method returns null.
        if (Debug.assertNot(controller == null)) {
            return null;
        }

        // No hint is shown during an automated test run. The overflow menu hint (mode 5) is not
        // affected by this check
        if (ActivityHelper.isAutomatedTest()
                && (mode != 5)) {
            return null;
        }

        // The controller is cast to LannoVio to reach its activity, so a controller of any other
        // type would throw ClassCastException here.
        if (!(((LannoVio) controller).activity instanceof FileBrowserActivity)) {
            return null;
        }

        FileBrowserActivity activity = ((FileBrowserActivity) ((LannoVio) controller).activity);
        Fragment fragment = activity.getCurrentFragment();

        if (!(fragment instanceof BasicBrivaRia)) {
            return null;
        }

        if (!fragment.isVisible()) {
            return null;
        }

        if (activity.pendingFragment != null) {
            return null;
        }

        // Besides returning null, an open drawer hides any showcase already on screen, so this
        // check has a side effect each time it runs.
        if (activity.isDrawerOpened()) {
            showcaseState.hideShowcase(false);
            return null;
        }

        // The view is copied out only when the caller passes an array. A fragment without a view
        // then yields null even though the activity qualified.
        if (fragmentView != null) {
            if (fragment.getView() == null) {
                return null;
            }

            fragmentView[0] = fragment.getView();
        }

        return activity;
    }

    /**
     * The listener receives this card back. This method also runs when the listener is first set,
     * so no earlier change is missed.
     */
    public final void notifyConditionsChanged() {
        if (conditionsListener != null) {
            conditionsListener.onConditionsReady(this);
        }
    }

    @Override
    public final void init() {

        // When the flag disables hints, the hint is forced off, but only if init has not already
        // decided, so an earlier decision stays.
        if (FeatureFlags.getBoolean("disableHintFeatures")) {
            if (shouldShowHint == null) {
                shouldShowHint = false;
                notifyConditionsChanged();
            }
            return;
        }

        boolean show = false;
        // Shot ids match the mode number. Mode 2 is also skipped in an automated test run, and mode
        // 5 or any other mode gives false.
        if (mode == 2) {
            show = !ActivityHelper.isAutomatedTest() && !isShotTaken(2);
        } else if (mode == 3) {
            boolean taken = isShotTaken(3);
            show = !taken;
        } else if (mode == 4) {
            boolean taken = isShotTaken(4);
            show = !taken;
        }

        // The first decision wins. A later init call computes show again but leaves the existing
        // value in place and sends no notification.
        if (shouldShowHint == null) {
            shouldShowHint = show;
            notifyConditionsChanged();
        }
    }

    @Override
    public final boolean areConditionsReady() {
        // Ready only after both init and setSuppressed have run, in either order.
        return ((shouldShowHint != null) && (agitationSuppressed != null));
    }

    @Override
    public final void setOnConditionsReadyListener(MonetizationFeature.OnConditionsReadyListener i) {
        // Notifies right away, so a listener attached after both flags are set still learns that
        // conditions are ready.
        this.conditionsListener = i;
        notifyConditionsChanged();
    }

    @Override
    public final void clean() {
    }

    @Override
    public final void setLannoVioController(LannoVioData.Controller controller) {
        this.controller = controller;
    }

    @Override
    public final boolean isValidForLannoVio() {
        // Checks run in order: activity and fragment state first, then the anchor view, and only
        // then the two flags. A null anchorFinder fails through the debug assertion.
        FileBrowserActivity targetActivity = findTargetActivity(null);

        if (targetActivity == null) {
            return false;
        }

        if (Debug.assertNot(anchorFinder == null)) {
            return false;
        }

        // For mode 3 this calls back into findTargetActivity, so the activity checks run twice per
        // validation.
        View target = anchorFinder.getView();

        if (target == null) {
            return false;
        }

        // Boolean.TRUE.equals avoids unboxing a null flag, so an undecided flag counts as false.
        return Boolean.TRUE.equals(shouldShowHint) && Boolean.TRUE.equals(agitationSuppressed);
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void refreshFromUI() {
    }

    @Override
    public final void onBindView(@NonNull ViewGroup root) {
    }

    @Override
    public final boolean useMessageForTitle() {
        return true;
    }

    @Override
    public final boolean isRunningNow() {
        // Counts as running as soon as init decides to show, whether or not an anchor view is
        // available.
        return Boolean.TRUE.equals(shouldShowHint);
    }

    @Override
    public final String getActionButtonText() {
        return null;
    }

    @Override
    public final CharSequence getTitle() {
        return null;
    }

    @Override
    public final CharSequence getMessage() {
        return null;
    }

    @Override
    public final void featureShown(LannoVioData currentMessage) {
    }
}
