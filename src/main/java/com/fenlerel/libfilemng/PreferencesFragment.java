/*
 * An abstract settings screen built on the AndroidX preference library, where subclasses supply
 * the rows through createPreferences and handle taps through onRedirectClicked and refreshData.
 * onCreate reads three colours, and loadPreferences wraps the subclass rows in a new
 * PreferenceScreen. setPreferenceScreen then turns off single-line titles across the whole tree
 * before installing it. The inner preference classes restyle their rows at bind time with those
 * shared colours and hide the icon frame. MyDialogPreference can also render a cloud storage card
 * with the account name, a usage bar and a sign-in or upgrade button. refreshData runs on resume
 * and on every license change, and the menu callbacks expose no menu and act only on Home.
 */
package com.fenlerel.libfilemng;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import navigation.MenuHost;
import navigation.BrowserView;

import app.prefs.AccountReceiverFactory;
import app.browser.vault.ShortcutHelper;
import app.config.CallbackAdapter;
import app.core.ActionClickListener;
import app.concurrent.VoidTask;
import app.drawer.GalreZoCache;
import app.features.FeatureFlags;
import app.filebrowser.actions.SignInClickListener;
import app.util.FileUtils2;
import app.util2.DialogUtils;
import app.util2.DimensionUtils;
import storage.StorageSpaceInfo;
import accounts.CloudUris;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.LicenseChangeReceiver;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;

import java.util.List;

public abstract class PreferencesFragment extends PreferenceFragmentCompat implements LicenseChangeReceiver.LicenseListener, MenuHost.MenuCallbacks {

    /**
     * Static, so every fragment instance sees the same value; in this class it is only ever
     * cleared (when the storage card binds logged out) and read to show or hide the upgrade button
     * layout.
     */
    public static boolean sCloudSignedIn;
    /**
     * Assigned in onCreate and looked up lazily by getContentContainer; updateWidthForTablet reads
     * it directly, so that method must not run before onCreate.
     */
    public View contentContainer;
    public BrowserView host;
    /**
     * These three colours are filled in onCreate and read by the inner preferences on every bind,
     * so a row bound before onCreate would get 0 (fully transparent).
     */
    public int headlineColor;
    public int disabledColor;
    public int subtitleColor;
    /**
     * The container width that the layout params were last sized for; 0 means none yet, which
     * forces the next updateWidthForTablet call to apply them.
     */
    public int lastMeasuredWidth = 0;


    /**
     * Walks the tree depth first: the preference itself is switched to multi-line titles, and if
     * it is a group each child is handled the same way recursively; null is ignored, so an empty
     * screen can be passed.
     */
    public static void applySingleLineTitle(@Nullable Preference pref) {
        if (pref == null)
            return;
        pref.setSingleLineTitle(false);
        if (!(pref instanceof PreferenceGroup))
            return;

        PreferenceGroup pg = (PreferenceGroup)pref;
        for (int i = 0; i < pg.getPreferenceCount(); ++i)
            applySingleLineTitle(pg.getPreference(i));
    }

    /**
     * A category row drawn with the message layout; each bind paints the background colour and
     * hides the icon frame.
     */
    public class MessagePreference extends PreferenceCategory {
        public MessagePreference(Context context) {
            super(context);
            setLayoutResource(R.layout.message_preference_layout);
        }

        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            boolean signedIn = sCloudSignedIn;
            holder.itemView.setBackgroundResource(R.color.ms_backgroundColor);
            tintIconFrame(holder);
        }
    }

    /**
     * A plain preference that borrows the category layout, shows its title in the headline colour
     * and allows a divider below it.
     */
    public class MyBlankPreference extends Preference implements ChangeNotifiable {
        public MyBlankPreference(Context context) {
            super(context);
            setLayoutResource(R.layout.preference_category);
        }

        /**
         * Widens notifyChanged to public through ChangeNotifiable so code outside the preference
         * can force this row to rebind.
         */
        @Override
        public final void notifyChanged() {
            super.notifyChanged();
        }

        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            holder.setDividerAllowedBelow(true);

            TextView tvTitle = (TextView) holder.findViewById(android.R.id.title);
            if(tvTitle != null) {
                tvTitle.setTextColor(getResources().getColor(R.color.ms_headlineColor));
            }
            boolean signedIn = sCloudSignedIn;
            holder.itemView.setBackgroundResource(R.color.ms_backgroundColor);
            tintIconFrame(holder);
        }
    }

    /**
     * Like MyBlankPreference but a real category with the library's default layout, so it can hold
     * child rows.
     */
    public class MyCustomPreferenceCategory extends PreferenceCategory implements ChangeNotifiable {
        public MyCustomPreferenceCategory(Context context) {
            super(context);
        }

        @Override
        public final void notifyChanged() {
                super.notifyChanged();
        }

        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            holder.setDividerAllowedBelow(true);

            TextView tvTitle = (TextView) holder.findViewById(android.R.id.title);
            if(tvTitle != null) {
                tvTitle.setTextColor(getResources().getColor(R.color.ms_headlineColor));
            }

            tintIconFrame(holder);
        }
    }

    public class ProgressPreferenceCategory extends PreferenceCategory {
        public ProgressPreferenceCategory(Context context) {
            super(context);
            setLayoutResource(R.layout.progress_preference_layout);
        }
    }

    /**
     * Plain data holder; the constructor fixes type, key and hasKey: keyed items get type -1,
     * range items carry min/max with a null key, and title/summary items get type 101 with no key.
     */
    public static final class PreferenceItem {
        public final int type;
        public final String key;
        public final boolean hasKey;
        public String title;
        public String summary;
        public Preference preference;
        public boolean visible = true;
        /**
         * Unlike visible, enabled starts false, so callers must switch it on explicitly.
         */
        public boolean enabled = false;
        public int minValue, maxValue;
        public String label;

        public PreferenceItem(String key, String title, String summary) {
            type = -1;
            this.key = key;
            this.title = title;
            this.summary = summary;
            hasKey = true;
        }

        public PreferenceItem(int type, int minValue, int maxValue, boolean hasKey) {
            this.type = type;
            this.key = null;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.hasKey = hasKey;
        }

        public PreferenceItem(String title, String summary) {
            type = 101;
            this.key = null;
            this.title = title;
            this.summary = summary;
            hasKey = false;
        }
    }

    /**
     * A row whose tap calls onRedirectClicked with its targetId instead of showing a dialog, with
     * a right arrow tinted to match the enabled state.
     */
    public class RedirectPreference extends DialogPreference {
        public final int targetId;
        public ImageViewThemed arrowView;

        public RedirectPreference(Context context, int targetId, boolean dividerAbove) {
            super(context);
            this.targetId = targetId;
            this.dividerAbove = dividerAbove;
            setLayoutResource(R.layout.redirect_preference_layout);
        }

        /**
         * Overriding onClick replaces DialogPreference's default of asking the preference manager
         * to display a dialog.
         */
        @Override
        public final void onClick() {
            onRedirectClicked(targetId);
        }

        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            holder.setDividerAllowedAbove(dividerAbove);
            holder.setDividerAllowedBelow(false);

            // The redirect layout is expected to contain right_arrow; the cast and the tint that
            // follows do not check for null.
            arrowView = (ImageViewThemed) holder.itemView.findViewById(R.id.right_arrow);
            if(isEnabled()) {
                setTitleAndSummaryColors(headlineColor, subtitleColor, holder);
                arrowView.setColorFilter(subtitleColor);
            } else {
                setTitleAndSummaryColors(disabledColor, disabledColor, holder);
                arrowView.setColorFilter(disabledColor);
            }

            boolean signedIn = sCloudSignedIn;
            holder.itemView.setBackgroundResource(R.drawable.preference_background);

            tintIconFrame(holder);
        }

        /**
         * Read on every bind, so a change shows after the next rebind.
         */
        public boolean dividerAbove;
    }

    /**
     * Both title and summary views must exist; if either is missing, neither is recoloured.
     */
    public static void setTitleAndSummaryColors(int headlineColor, int subtitleColor, RecyclerView.ViewHolder holder) {
        TextView tvTitle = (TextView) holder.itemView.findViewById(android.R.id.title);
        TextView tvSummary = (TextView) holder.itemView.findViewById(android.R.id.summary);
        if((tvTitle != null) && (tvSummary != null)) {
            tvTitle.setTextColor(headlineColor);
            tvSummary.setTextColor(subtitleColor);
        }
    }

    /**
     * A general row that redirects on tap like RedirectPreference; when its layout contains
     * back_up_storage_item it instead renders the cloud storage card for the signed-in or
     * signed-out state.
     */
    public class MyDialogPreference extends DialogPreference implements ChangeNotifiable {
        /** The fragment that shows this preference. */
        public final PreferencesFragment owner = PreferencesFragment.this;
        public final int targetId;
        public Drawable icon = null;
        public int paddingEnd;

        /**
         * No layout resource is set here, so the library's default preference layout is used
         * unless the caller sets one.
         */
        public MyDialogPreference(Context context, int targetId) {
            super(context);
            this.targetId = targetId;
            dividerAbove = false;
        }

        public boolean dividerAbove;

        /** The storage row asked for the account's figures once (its rebind shows them). */
        public boolean accountRefreshed;

        public MyDialogPreference(Context context, int targetId, boolean dividerAbove) {
            super(context);
            this.targetId = targetId;
            this.dividerAbove = dividerAbove;
        }

        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            holder.setDividerAllowedAbove(dividerAbove);
            holder.setDividerAllowedBelow(false);

            setTitleAndSummaryColors(headlineColor, subtitleColor, holder);

            // For every layout except the storage card, the first child of the row is hidden.
            View iconFrame = holder.itemView;
            if (iconFrame instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) iconFrame;

                if (vg.getChildAt(0) != null) {
                    if (holder.itemView.findViewById(R.id.back_up_storage_item) == null) {
                        ViewUtils.hide(((ViewGroup) holder.itemView).getChildAt(0));
                    }

                }
            }

            // The third child is treated as the icon container; it is emptied on every bind so
            // rebinding never stacks a second image into it.
            if (holder.itemView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) holder.itemView;

                if (vg.getChildCount() > 2) {
                    View iconcontainer = ((ViewGroup) holder.itemView).getChildAt(2);
                    if (iconcontainer instanceof ViewGroup) {
                        ViewGroup container = (ViewGroup) iconcontainer;

                        if (icon != null) {
                            container.removeAllViews();
                            Context mContext = container.getContext();
                            AppCompatImageView image = new AppCompatImageView(mContext);
                            // A 4dp padding inside the 32dp square leaves the drawable itself
                            // about 24dp wide.
                            int imageMargin = DimensionUtils.dpToPx(4.0f);

                            image.setImageDrawable(icon);
                            ViewUtils.show(container);

                            //change the size of the icon
                            int side = DimensionUtils.dpToPx(32.0f);
                            ViewGroup.LayoutParams imageContainerParams = new ViewGroup.LayoutParams(side, side);
                            container.addView(image, imageContainerParams);
                            // Only the end padding changes, to paddingEnd, which is 0 unless a
                            // caller set it.
                            holder.itemView.setPaddingRelative(holder.itemView.getPaddingStart(), holder.itemView.getPaddingTop(), this.paddingEnd, holder.itemView.getPaddingBottom());

                            image.setPadding(imageMargin, imageMargin, imageMargin, imageMargin);
                        } else {
                            container.removeAllViews();
                            ViewUtils.hide(container);
                        }
                    }
                }

            }

            // Storage card branch: the title, summary, progress bars and button are filled from
            // the login state and the cached storage figures.
            if (holder.itemView.findViewById(R.id.back_up_storage_item) != null) {
                TextView tvBackUpsTitle = (TextView) holder.itemView.findViewById(com.facebook.R.id.title);
                TextView tvBackUpsStorage = (TextView) holder.itemView.findViewById(R.id.summary);
                View upgradeButtonLayout = holder.itemView.findViewById(R.id.upgrade_button_layout);
                Button upgrade = (Button) holder.itemView.findViewById(R.id.upgrade);


                ImageViewThemed fcBackUpStorageItem = (ImageViewThemed) holder.itemView.findViewById(R.id.back_up_storage_item);

                fcBackUpStorageItem.resetTint();

                if (BaseApplication.getLoginInstance().isLoggedIn()) {
                    ProgressBar storageProgressBar = (ProgressBar) holder.itemView.findViewById(R.id.storage_capacity_progress);
                    ProgressBar alertStorageProgressBar = (ProgressBar) holder.itemView.findViewById(R.id.alert_storage_capacity_progress);

                    String mode = BaseApplication.get().getResources().getString(R.string.fenlerel_cloud_title_new);
                    String firstName = BaseApplication.getLoginInstance().getUserName();
                    String email = BaseApplication.getLoginInstance().getEmail();

                    if (firstName != null || email != null) {
                        BaseApplication.get().getString(R.string.fenlerel_cloud_title_new);

                        String shownName = email != null ? email : firstName;

                        String secondName = TextUtils.isEmpty(firstName) ? email : firstName;
                        mode = new StringBuilder(shownName).append(' ').append('(').append(secondName).append(')').toString();
                    }

                    tvBackUpsTitle.setText(mode);
                    // Cleared first so that, when no cached figures exist, the row shows no stale
                    // text from an earlier bind.
                    tvBackUpsStorage.setText("");

                    // When this returns null, the summary stays empty and neither progress bar is
                    // touched.
                    StorageSpaceInfo ssi = GalreZoCache.queryStorageSpace("prefs");
                    if (ssi != null) {
                        long freeMemory = ssi.freeBytes;
                        long maxMemory = ssi.totalBytes;
                        boolean signedIn = sCloudSignedIn;

                        // Converts to GiB: with 5 GiB total and 0.4 GiB free, used is 4.6 GiB and
                        // the ratio is 0.92; on a bar whose max is 100 that gives progress 92 and
                        // percent 92, so the alert bar replaces the normal one.
                        double usedMemory = maxMemory / (1024d * 1024 * 1024) - freeMemory / (1024d * 1024 * 1024);
                        double maxSpace = maxMemory / (1024d * 1024 * 1024);
                        // The text uses usedBytes from the storage info, while the bar uses total
                        // minus free.
                        setSpaceUsedText(ssi, maxMemory, tvBackUpsStorage);
                        int percentUsed = (int) Math.round((usedMemory / maxSpace) * storageProgressBar.getMax());
                        double percent = Math.round(100.0 * usedMemory / maxSpace);

                        if (percent > 90) {
                            storageProgressBar.setVisibility(View.GONE);
                            alertStorageProgressBar.setVisibility(View.VISIBLE);
                            // A progress of at least 1 keeps a sliver visible even for an almost
                            // empty account.
                            alertStorageProgressBar.setProgress(percentUsed >= 1 ? percentUsed : 1);
                        } else {
                            storageProgressBar.setVisibility(View.VISIBLE);
                            alertStorageProgressBar.setVisibility(View.GONE);
                            storageProgressBar.setProgress(percentUsed >= 1 ? percentUsed : 1);
                        }
                    }

                    holder.itemView.setOnClickListener(new ActionClickListener(this, 2));
                    // accountRefreshed belongs to this preference object, so a newly created row
                    // asks for a refresh once more.
                    if (!accountRefreshed && FeatureFlags.refreshAccount()) {
                        // post() runs notifyChanged on the view's UI thread after the background
                        // task, which makes the row rebind: once, or each bind would start another.
                        accountRefreshed = true;
                        new VoidTask(() -> upgradeButtonLayout.post(this::notifyChanged)).start();
                    }
                    upgrade.setText(R.string.fc_settings_back_up_upgrade_storage);

                    // For a logged-in user, the upgrade button only appears while sCloudSignedIn
                    // is set.
                    ViewUtils.setVisibleOrGone(upgradeButtonLayout, sCloudSignedIn);

                    // This listener comes from a different ActionClickListener class than the one
                    // set on the whole row, with the same arguments.
                    upgrade.setOnClickListener(new account.ui.ActionClickListener(this, 2));
                } else {
                    // Logged-out branch: the shared flag is cleared and the card offers sign-in
                    // with the free storage allowance in its summary.
                    sCloudSignedIn = false;

                    LicenseLevel licenseLevel = LicenseManager.getInstance().pricingPlan.licenseLevel;
                    // The cast to int drops the fraction, so 5.9 would show as 5.
                    int maxCloudGiga = (int) MonetizationUtils.getMemoryGb();
                    upgradeButtonLayout.setVisibility(View.VISIBLE);
                    tvBackUpsTitle.setText(R.string.fenlerel_cloud_title_new);
                    tvBackUpsStorage.setText(BaseApplication.get().getResources().getString(R.string.drive_home_tile_description_free, maxCloudGiga));
                    upgrade.setText(R.string.sign_in);
                    SignInClickListener signIn = SignInClickListener.SIGN_IN;
                    upgrade.setOnClickListener(signIn);
                    // The button and the whole row share one sign-in listener, so tapping either
                    // starts sign-in.
                    holder.itemView.setOnClickListener(signIn);
                }
            } else {
                // Rows other than the storage card only get a small start padding; the other sides
                // keep their padding.
                holder.itemView.setPaddingRelative(ShortcutHelper.SMALL_PADDING,
                        holder.itemView.getPaddingTop(),
                        holder.itemView.getPaddingEnd(),
                        holder.itemView.getPaddingBottom());
            }

            // Recolours according to the enabled state, overriding the enabled colours set near
            // the top of this method.
            if(isEnabled()) {
                setTitleAndSummaryColors(headlineColor, subtitleColor, holder);
            } else {
                setTitleAndSummaryColors(disabledColor, disabledColor, holder);
            }

            holder.itemView.setBackgroundResource(R.drawable.preference_background);

            tintIconFrame(holder);
        }

        @Override
        public final void notifyChanged() {
            super.notifyChanged();
        }

        @Override
        public final void onClick() {
            onRedirectClicked(targetId);
        }
    }

    public class MyCheckBoxPreference extends CheckBoxPreference {
        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            throw null;
        }

        protected MyCheckBoxPreference() {
            super(null);
        }
    }

    public class HighlightableSwitchButtonPreference extends MySwitchButtonPreference {
        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
        }

        protected HighlightableSwitchButtonPreference() {
            super(null, null);
        }
    }

    /**
     * Shows the name of the current night-mode setting, looked up from AppCompat's default night
     * mode, under a headline-coloured title.
     */
    public class ChangeThemePreference extends Preference {

        public boolean dividerAbove;

        public ChangeThemePreference(Context context, boolean dividerAbove) {
            super(context);
            this.dividerAbove = dividerAbove;
        }

        @Override
        public final void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);

            holder.setDividerAllowedAbove(dividerAbove);
            holder.setDividerAllowedBelow(false);

            TextView tvThemeTitle = (TextView) holder.findViewById(R.id.change_theme_title);
            TextView tvThemeName = (TextView) holder.findViewById(R.id.change_theme_subtitle);

            final int currentItemIndex = ThemeSettingDialogFragment.DEFAULT_INDEX;
            final int currentMode = AppCompatDelegate.getDefaultNightMode();
            // Maps the night mode to an index into the theme name array; an index outside that
            // array would throw.
            int selectedIndex = ThemeSettingDialogFragment.getCurrentSelected(currentMode);
            CharSequence currentItem = ThemeSettingDialogFragment.getThemeNames()[selectedIndex];

            tvThemeName.setText(currentItem);

            tvThemeTitle.setTextColor(headlineColor);
            holder.itemView.setBackgroundResource(R.drawable.preference_background);
            // Uses the same small padding on both sides, unlike the start-only padding of the
            // other rows.
            holder.itemView.setPadding(ShortcutHelper.SMALL_PADDING, holder.itemView.getPaddingTop(), ShortcutHelper.SMALL_PADDING, holder.itemView.getPaddingBottom());
        }

        @Override
        public final OnPreferenceClickListener getOnPreferenceClickListener() {
            throw null;
        }
    }

    /**
     * Gives the inner rows a public notifyChanged so other code can ask them to rebind.
     */
    public interface ChangeNotifiable {
        public void notifyChanged();
    }

    /**
     * On the first call the fragment must be attached, because the view is looked up through
     * getActivity.
     */
    public final View getContentContainer() {
        if (contentContainer == null)
            contentContainer = getActivity().findViewById(R.id.content_container);
        return contentContainer;
    }

    /**
     * Returns quietly while the fragment is unattached; otherwise it builds a new screen from the
     * subclass list, in list order, and replaces the current screen, so calling it again rebuilds
     * every row.
     */
    public void loadPreferences() {
        if (getPreferenceManager() == null || getActivity() == null) {
            return;
        }
        PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(getActivity());
        List<Preference> preferences = createPreferences();
        for (Preference preference: preferences) {
            ps.addPreference(preference);
        }
        setPreferenceScreen(ps);
    }

    /**
     * Hides the row's icon_frame view so that rows draw without the icon column.
     */
    public static void tintIconFrame(RecyclerView.ViewHolder holder) {
        View v = holder.itemView.findViewById(R.id.icon_frame);
        ViewUtils.hide(v);
    }

    /**
     * Caps the fragment view at the tablet maximum width and centres it, or lets it fill the
     * parent, recomputing only when the container width changes: with a maximum of 600px, a 1000px
     * container gives 600 centred and a 500px one gives MATCH_PARENT.
     */
    public final void updateWidthForTablet() {
        if (getView() == null) {
            return;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getView().getLayoutParams();

        if (lastMeasuredWidth != contentContainer.getMeasuredWidth()) {
            if ((contentContainer.getMeasuredWidth() >= getResources().getDimension(R.dimen.fc_settings_maximum_width_tablet))) {
                params.width = ((int) getResources().getDimension(R.dimen.fc_settings_maximum_width_tablet));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                lastMeasuredWidth = contentContainer.getMeasuredWidth();
                getView().setLayoutParams(params);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lastMeasuredWidth = contentContainer.getMeasuredWidth();
                getView().setLayoutParams(params);
            }
        }
    }

    /**
     * Fills the summary with the formatted used size and the given total, using the space_used_2
     * string.
     */
    public void setSpaceUsedText(StorageSpaceInfo spaceInfo, long maxCloud, TextView tvBackUpsStorage) {
        String s = BaseApplication.getStringWithArgs(R.string.space_used_2,
                FileUtils2.formatFileSizeShort(spaceInfo.usedBytes),
                FileUtils2.formatFileSizeShort(maxCloud));
        tvBackUpsStorage.setText(s);
    }

    /**
     * Sets the divider drawable and height, where the height is half of ICON_INSET, rounded down
     * by integer division.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Resources res = getResources();
        setDivider(res.getDrawable(R.drawable.settings_category_background));
        setDividerHeight(ShortcutHelper.ICON_INSET / 2);
    }

    /**
     * OfficePreferencesBase subclasses skip the cast and keep host null; for any other activity
     * that is not a BrowserView, attach fails with a ClassCastException carrying a message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this instanceof OfficePreferencesBase) {
            return;
        }
        try {
            host = (BrowserView) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FileMngContainer");
        }
    }

    /**
     * Called by loadPreferences each time the screen is rebuilt; the returned rows are added in
     * order.
     */
    public abstract List<Preference> createPreferences();

    /**
     * Called on every resume and on every license change.
     */
    public abstract void refreshData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headlineColor = getResources().getColor(R.color.ms_headlineColor);


        disabledColor = BaseApplication.get().getResources().getColor(R.color.ms_disabledItemTextColor);

        // Resolved through the activity, so it follows that activity's theme.
        subtitleColor = ContextCompat.getColor(getActivity(), R.color.ms_subtitleColor);

        // The screen is built here rather than in onCreatePreferences, which stays empty.
        loadPreferences();
        contentContainer = getActivity().findViewById(R.id.content_container);

        // Registers this fragment with an account intent receiver through a CallbackAdapter.
        AccountReceiverFactory.ofIntentReceiver(this, new CallbackAdapter(this, 4));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);
        res.setBackgroundResource(R.color.ms_backgroundColor);
        return res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires the activity to be a BrowserView, because the cast is unchecked.
     */
    public void openPremium() {
        Uri uri = Uri.parse("go_premium://");
        ((BrowserView) getActivity()).navigateTo(uri, null, null);
    }

    /**
     * Opens the current account's URI with the xargs-shortcut flag set in the navigation
     * arguments.
     */
    public void openShortcut() {
        Uri uri = CloudUris.buildAccountUri(BaseApplication.getLoginInstance().getAccountId());
        Bundle args = new Bundle();
        args.putBoolean("xargs-shortcut", true);
        ((BrowserView) getActivity()).navigateTo(uri, null, args);
    }

    /**
     * Receives the targetId of whichever RedirectPreference or MyDialogPreference the user tapped.
     */
    public abstract void onRedirectClicked(int targetId);

    @Override
    public final boolean isMenuEnabled() {
        return false;
    }

    @Override
    public final void onCreateContextMenu(Menu menu) {
    }

    @Override
    public final int getMenuCount() {
        return 0;
    }

    @Override
    public final int getMenuResId() {
        return 0;
    }

    /**
     * On Home, closes the top dialog if one is open and otherwise pops the fragment back stack; it
     * returns false in every case, even after handling Home.
     */
    @Override
    public final boolean onMenuItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            if (!DialogUtils.closeTopDialog(getActivity(), false)) {
                getFragmentManager().popBackStack();
            }
        return false;
    }

    @Override
    public final void onMenuShown() {

    }

    @Override
    public final void setMenuHost(MenuHost host) {
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();

        boolean   fileBrowser = getActivity() instanceof FileBrowserActivity;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting the width makes the next updateWidthForTablet call apply the layout params
        // again after the view is rebuilt.
        lastMeasuredWidth = 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Both arguments are ignored; any license change simply reloads the data.
     */
    @Override
    public final void onLicenseChanged(boolean canUpgrade, int licenseState) {
        refreshData();
    }

    @Override
    public final void setPreferenceScreen(@Nullable PreferenceScreen preferenceScreen) {
        // Titles are switched to multi-line before the library installs the screen, so the very
        // first bind already uses them; null is accepted.
        applySingleLineTitle(preferenceScreen);
        super.setPreferenceScreen(preferenceScreen);
    }
}
