/*
 * Bottom sheet that offers ways to share a message passed in the launching Intent's extras.
 * onCreate resolves the activities that accept a plain-text ACTION_SEND and builds one tile list:
 * an email tile first, an SMS tile when some app handles SMS, one tile per known package in
 * defaultPackages order, then every other allowed app not already shown or covered by the email or
 * SMS tiles. Tapping a tile starts the chosen app and logs a generic_share_sheet_action event
 * carrying the trackingID extra. An email tile with several mail apps first swaps the grid to a
 * list of those apps, which onBackPressed undoes.
 */
package app.popup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.CoordinatorShowHideLayout;
import com.fenlerel.soldatra.R;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.util2.AppUtils;
import app.util2.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class ShareSheetActivity extends BottomPickerActivity
{
    public ShareSheetActivity() {
        // Instance field initializers run before this constructor body, so defaultPackages already
        // exists; the order added here is the order these apps' tiles appear in onCreate.
        addKnownPackages(defaultPackages);
    }

    /**
     * Appends the names in a fixed order; calling it twice on one list would add each name twice.
     */
    public static void addKnownPackages(final ArrayList<String> appsList) {
        appsList.add("com.facebook.katana");
        appsList.add("com.facebook.orca");
        appsList.add("jp.naver.line.android");
        appsList.add("com.whatsapp");
        appsList.add("com.tencent.mm");
        appsList.add("com.tencent.mobileqq");
        appsList.add("com.twitter.android");
        appsList.add("com.skype.raider");
        appsList.add("com.viber.voip");
        appsList.add("com.google.android.apps.plus");
        appsList.add("com.linkedin.android");

    }

    public GridLayoutManager layoutManager = null;
    /**
     * Package names given priority placement, filled in by the constructor.
     */
    public ArrayList<String> defaultPackages = new ArrayList<String>();
    /**
     * Every activity given a tile in onCreate, used to skip it in the second pass.
     */
    public ArrayList<ActivityInfo> selectedActivities = new ArrayList<ActivityInfo>();

    public static abstract class ShareItem
    {
        public LayerDrawable icon;
        public CharSequence label;

        /**
         * The icon is centered in a 48 dp square by equal insets: at density 2.0 the square is 96
         * px, and a 72 px icon gets (96 - 72) / 2 = 12 px on each side. An icon larger than the
         * square gets an inset of 0.
         */
        public ShareItem(final Drawable icon, final CharSequence label) {
            final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {icon});
            final int pixelSize = Math.round(48.0f * BaseApplication.get().getResources().getDisplayMetrics().density);
            // setLayerSize needs API 23; on older releases only the insets apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layerDrawable.setLayerSize(0, pixelSize, pixelSize);
            }
            final int top = Math.max(0, (pixelSize - icon.getIntrinsicHeight()) / 2);
            final int start = Math.max(0, (pixelSize - icon.getIntrinsicWidth()) / 2);
            layerDrawable.setLayerInset(0, start, top, start, top);
            this.icon = layerDrawable;
            this.label = label;
        }

        public abstract void share(final Activity p0);
    }

    public static abstract class ResolvedShareItem extends ShareItem
    {
        public Intent launchIntent;

        public ResolvedShareItem(final PackageManager packageManager, final ResolveInfo appInfo, final Intent shareIntent) {
            super(appInfo.loadIcon(packageManager), appInfo.loadLabel(packageManager));
            // The copy constructor leaves the shared share intent untouched while this copy gets
            // an explicit component and the NEW_TASK flag.
            this.launchIntent = new Intent(shareIntent);
            this.launchIntent.setComponent(new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name));
            this.launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public static class SmsItem extends ShareItem
    {
        public Intent smsIntent;
        public final List<ResolveInfo> smsApps;

        public SmsItem(final Activity activity, final String s) {
            super(DialogUtils.getDrawable(activity, R.drawable.sms), activity.getString(R.string.invites_sms_button));
            this.smsIntent = null;
            // getDefaultSmsPackage returns null when there is no default SMS app; the VIEW intent
            // with the mms-sms type and sms_body extra then serves as the fallback.
            final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
            if (defaultSmsPackage != null) {
                (this.smsIntent = new Intent("android.intent.action.SEND")).setType("text/plain");
                this.smsIntent.setPackage(defaultSmsPackage);
                this.smsIntent.putExtra("android.intent.extra.TEXT", s);
            }
            if (this.smsIntent == null) {
                (this.smsIntent = new Intent("android.intent.action.VIEW")).setType("vnd.android-dir/mms-sms");
                this.smsIntent.putExtra("sms_body", s);
            }
            this.smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An empty result keeps this tile out of the sheet in onCreate.
            this.smsApps = activity.getPackageManager().queryIntentActivities(this.smsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        }

        @Override
        public void share(Activity activity) {
        }

        /**
         * Matches by activity class name alone, not by package.
         */
        public final boolean containsApp(final ResolveInfo resolveInfo) {
            for (final ResolveInfo app : this.smsApps) {
                if (app.activityInfo.name.equals(resolveInfo.activityInfo.name)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Non-static so that share can read the enclosing activity's trackingId.
     */
    public final class SmsSendItem extends SmsItem
    {
        public SmsSendItem(final Activity activity, final String s) {
            super(activity, s);
        }

        @Override
        public final void share(final Activity activity) {
            // A launch failure is only printed; the analytics event below is still sent.
            try {
                activity.startActivity(this.smsIntent);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            AnalyticsEvent event = Analytics.createEvent("generic_share_sheet_action");
            // labelFor("sms") gives "SMS".
            event.putParam("share_method", ShareSheetActivity.labelFor("sms"));
            event.putParam("trackingID", ShareSheetActivity.this.trackingId);
            event.sendMsEvent();
        }
    }

    public static abstract class EmailItem extends ShareItem
    {
        public final Intent intent;
        public final Activity activity;
        public CharSequence subject;
        public CharSequence text;
        public ArrayList resolvedApps;
        public final PackageManager packageManager;

        /**
         * subject and text are assigned before populateIntent, which reads them; calling it
         * earlier would put null extras in the intent.
         */
        public EmailItem(final Activity activity, final CharSequence subject, final CharSequence text) {
            super(DialogUtils.getDrawable(null, R.drawable.mail), BaseApplication.get().getString(R.string.invites_email_button));
            this.resolvedApps = new ArrayList();
            this.subject = subject;
            this.text = text;
            this.activity = activity;
            this.intent = new Intent();
            this.populateIntent(this.intent);
            this.packageManager = activity.getPackageManager();
            // Each activity that takes the mailto: SENDTO intent is kept except those of the two
            // excluded packages; resolvedApps holds ResolveInfo objects.
            for (final ResolveInfo resolveInfo : this.packageManager.queryIntentActivities(this.intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (!resolveInfo.activityInfo.packageName.equals("com.paypal.android.p2pmobile") && !resolveInfo.activityInfo.packageName.equals("com.sonyericsson.conversations")) {
                    this.resolvedApps.add(resolveInfo);
                }
            }
        }

        /**
         * Builds a SENDTO intent on an empty mailto: address with subject and body as extras;
         * onCreate reuses this one intent for every mail app tile.
         */
        public final void populateIntent(final Intent intent) {
            intent.setAction("android.intent.action.SENDTO");
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            intent.setType("text/html");
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra("android.intent.extra.TEXT", this.text);
        }

        public final boolean containsApp(final ResolveInfo resolveInfo) {
            for (final ResolveInfo app : (ArrayList<ResolveInfo>) this.resolvedApps) {
                if (app.activityInfo.name.equals(resolveInfo.activityInfo.name)) {
                    return true;
                }
            }
            return false;
        }
    }

    public final class EmailShareItem extends EmailItem
    {
        public EmailShareItem(final Activity activity, final CharSequence subject, final CharSequence text) {
            super(activity, subject, text);
        }

        @Override
        public final void share(final Activity activity) {
            // Starts the first mail app found; with no mail app the tap does nothing. onCreate
            // calls this only when there are zero or one mail apps.
            if (this.resolvedApps.size() > 0) {
                new AppShareItem(this.packageManager, (ResolveInfo)this.resolvedApps.get(0), this.intent, labelFor("email")).share(activity);
            }
        }
    }

    public final class AppShareItem extends ResolvedShareItem
    {
        public String shareMethod;

        public AppShareItem(final PackageManager packageManager, final ResolveInfo resolveInfo, final Intent intent, final String shareMethod) {
            super(packageManager, resolveInfo, intent);
            this.shareMethod = shareMethod;
            // Without an explicit method, the package name goes through labelFor, so a known
            // package gives its label and any other keeps its package name.
            if (shareMethod == null) {
                this.shareMethod = labelFor(this.launchIntent.getComponent().getPackageName());
            }
        }

        @Override
        public final void share(final Activity activity) {
            try {
                // Failures are printed and the analytics event is still sent.
                activity.startActivity(this.launchIntent);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            AnalyticsEvent event = Analytics.createEvent("generic_share_sheet_action");
            event.putParam("share_method", this.shareMethod);
            event.putParam("trackingID", ShareSheetActivity.this.trackingId);
            event.sendMsEvent();
        }
    }

    public static final class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public List<ShareItem> items;
        public OnShareItemClickListener listener;

        public ShareAdapter(final List<ShareItem> items, final OnShareItemClickListener listener) {
            super();
            this.items = items;
            this.listener = listener;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ShareViewHolder viewHolder = (ShareViewHolder)holder;
            TextView titleView = viewHolder.titleView;
            ImageView iconView = viewHolder.iconView;
            final ShareItem item = this.items.get(position);
            titleView.setText(item.label);
            iconView.setImageDrawable(item.icon);
            // A new listener is set on every bind, capturing the item at this position, so a
            // recycled view reports its current item.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    listener.onItemClick(item);
                }
            });
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invites_picker_item, parent, false);
            ImageView iconView = (ImageView)view.findViewById(R.id.share_icon);
            TextView titleView = (TextView)view.findViewById(R.id.share_text);
            return new ShareViewHolder(view, titleView, iconView);
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        /**
         * Receives clicks on the items of the share list.
         */
        public interface OnShareItemClickListener
        {
            void onItemClick(ShareItem item);
        }

        public final class ShareViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView titleView;
            public ImageView iconView;

            public ShareViewHolder(View rootView, TextView titleView, ImageView iconView) {
                super(rootView);
                this.rootView = rootView;
                this.titleView = titleView;
                this.iconView = iconView;
            }
        }
    }

    /**
     * Holds the main grid's adapter while the mail app list is shown; null means the main grid is
     * showing.
     */
    public RecyclerView.Adapter previousAdapter = null;


    /**
     * Maps package names and the keys email, sms, other and clipboard to the names sent in
     * analytics events.
     */
    public static HashMap<String, String> appLabels = new HashMap<String, String>();

    static {
        appLabels.put("email", "Email");
        appLabels.put("sms", "SMS");
        appLabels.put("other", "Other");
        appLabels.put("clipboard", "Clipboard");
        appLabels.put("com.facebook.katana", "Facebook");
        appLabels.put("com.facebook.orca", "Messenger");
        appLabels.put("jp.naver.line.android", "Line");
        appLabels.put("com.whatsapp", "Whatsapp");
        appLabels.put("com.tencent.mm", "We Chat");
        appLabels.put("com.tencent.mobileqq", "QQ Mobile");
        appLabels.put("com.twitter.android", "Twitter");
        appLabels.put("com.skype.raider", "Skype");
        appLabels.put("com.viber.voip", "Viber");
        appLabels.put("com.google.android.apps.plus", "Google+");
        appLabels.put("com.linkedin.android", "LinkedIn");
        appLabels.put("com.android.bluetooth", "Bluetooth");
    }

    /**
     * Returns the mapped name, or the key itself when appLabels lacks it: "com.whatsapp" gives
     * "Whatsapp", an unlisted package comes back unchanged.
     */
    public static String labelFor(String label) {
        String knownLabel = appLabels.get(label);
        return knownLabel == null ? label : knownLabel;
    }

    public RecyclerView itemsRecycler;
    public Intent shareIntent;
    public String trackingId;

    /**
     * Picks 3 to 6 columns by width in dp: 540 dp falls in 480 to 599 and gives 4, while 720 dp
     * and up gives 6. The manager is touched only when the count changes. Needs layoutManager,
     * which onCreate sets before the first call.
     */
    public final void updateSpanCount(Configuration configuration) {
        final int screenWidthDp = configuration.screenWidthDp;
        int spanCount;
        if (screenWidthDp < 480) {
            spanCount = 3;
        } else if (screenWidthDp < 600) {
            spanCount = 4;
        } else if (screenWidthDp < 720) {
            spanCount = 5;
        } else {
            spanCount = 6;
        }

        if (this.layoutManager.getSpanCount() != spanCount) {
            this.layoutManager.setSpanCount(spanCount);
        }

    }

    @Override
    public final void onBackPressed() {
        // Back first leaves the mail app list and returns to the main grid; a second back
        // dismisses the sheet.
        if (this.previousAdapter != null) {
            this.itemsRecycler.setAdapter(this.previousAdapter);
            this.previousAdapter = null;
        } else {
            this.dismissPicker();
        }

    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.updateSpanCount(configuration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up before setContentView, so the view comes from the layout in place after
        // super.onCreate.
        View popupContainer = this.findViewById(R.id.fab_bottom_popup_container);
        // The container fills the width and gets a transparent background.
        popupContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        popupContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.mstrt_transparent));

        this.setContentView(R.layout.generic_share_sheet);
        findViewById(R.id.transparentContainer).setOnClickListener(this.cancelListener);
        boolean portraitOnPhones = this.getIntent().getBooleanExtra("use_only_portrait_on_phones", false);
        String title = this.getIntent().getStringExtra("title");
        String messageText = this.getIntent().getStringExtra("message_text");
        String messageSubject = this.getIntent().getStringExtra("message_subject");
        String messageBody = this.getIntent().getStringExtra("message_body");
        this.trackingId = this.getIntent().getStringExtra("trackingID");
        // Portrait is locked only on non-tablets, and only when the caller asks for it.
        if (!DialogUtils.isTablet(this, false) && portraitOnPhones) {
            // Reading the field makes sure AppUtils is loaded before the orientation change.
            ExecutorService executor = AppUtils.executor;
            try {
                // Any failure is ignored and leaves the orientation unlocked.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } catch (Throwable ignored) {
            }
        }

        CoordinatorShowHideLayout layout = (CoordinatorShowHideLayout)this.findViewById(R.id.coordinator);
        ToggleButton hider = (ToggleButton)this.findViewById(R.id.hider);
        // Both toggle states show the same title text.
        hider.setTextOff(title);
        hider.setTextOn(title);
        layout.setHiderButton(hider);
        ((CollapsingToolbarLayout)this.findViewById(R.id.transparentContainer)).setScrimVisibleHeightTrigger(0);
        itemsRecycler = (RecyclerView)this.findViewById(R.id.items);
        // Starts with 3 columns; updateSpanCount corrects this for the current width right away.
        this.layoutManager = new GridLayoutManager(this, 3);
        this.updateSpanCount(this.getResources().getConfiguration());
        itemsRecycler.setLayoutManager((RecyclerView.LayoutManager)this.layoutManager);
        PackageManager packageManager = this.getPackageManager();
        shareIntent = new Intent();
        this.shareIntent.setAction("android.intent.action.SEND");
        this.shareIntent.putExtra("android.intent.extra.TEXT", messageText);
        this.shareIntent.setType("text/plain");
        // Only activities an implicit startActivity could reach.
        List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(this.shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<ShareItem> items = new ArrayList<ShareItem>();
        ArrayList<ResolveInfo> candidates = new ArrayList<ResolveInfo>();
        HashSet<ActivityInfo> addedActivities = new HashSet<ActivityInfo>();
        // The email tile is always first, even when no mail app was found; the SMS tile is added
        // only when some app accepts its intent.
        EmailItem emailItem = new EmailShareItem(this, messageSubject, messageBody);
        items.add(emailItem);
        SmsItem smsItem = new SmsSendItem(this, messageText);
        if (smsItem.smsApps.size() > 0) {
            items.add(smsItem);
        }
        // Only activities whose package passes DialogUtils.isAllowedPackage can become tiles.
        for (ResolveInfo resolveInfo : resolvedActivities) {
            if (DialogUtils.isAllowedPackage(resolveInfo.activityInfo.packageName)) {
                candidates.add(resolveInfo);
            }
        }
        // For each known package in defaultPackages order, only the first matching activity gets a
        // tile, then the inner loop stops.
        for (String str : defaultPackages) {
            for (ResolveInfo resolveInfo : candidates) {
                if (!resolveInfo.activityInfo.packageName.equals(str)) {
                    continue;
                }
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                items.add(new AppShareItem(packageManager, resolveInfo, this.shareIntent, null));
                this.selectedActivities.add(activityInfo);
                addedActivities.add(activityInfo);
                break;
            }
        }
        // Remaining allowed activities get tiles in query order unless already placed above or
        // handled by the email or SMS tile. Both passes walk the same candidates list, so contains
        // meets the same ActivityInfo objects.
        for (ResolveInfo resolveInfo : candidates) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (!this.selectedActivities.contains(activityInfo) && !emailItem.containsApp(resolveInfo) && !smsItem.containsApp(resolveInfo)) {
                items.add(new AppShareItem(packageManager, resolveInfo, this.shareIntent, null));
                this.selectedActivities.add(activityInfo);
                addedActivities.add(activityInfo);
            }
        }

        ShareAdapter adapter = new ShareAdapter(items, new ShareAdapter.OnShareItemClickListener() {
            @Override
            public final void onItemClick(ShareItem item) {
                // Every EmailItem in this list is an EmailShareItem, so the cast holds.
                if (item instanceof EmailItem) {
                    EmailShareItem emailShareItem = (EmailShareItem)item;
                    // Several mail apps: show them in place of the main list.
                    if (emailShareItem.resolvedApps.size() > 1) {
                        // Saved so that onBackPressed can restore the main grid.
                        previousAdapter = itemsRecycler.getAdapter();
                        ArrayList<ShareItem> emailApps = new ArrayList<ShareItem>(emailShareItem.resolvedApps.size());
                        for (ResolveInfo resolveInfo : (ArrayList<ResolveInfo>)emailShareItem.resolvedApps) {
                            // Each mail app gets its own tile on the shared mailto intent, all
                            // logged as "Email".
                            emailApps.add(new AppShareItem(emailShareItem.packageManager, resolveInfo, emailShareItem.intent, labelFor("email")));
                        }
                        // Taps in this list go to EmailItemClickListener, which shares and then
                        // finishes this activity.
                        itemsRecycler.setAdapter(new ShareAdapter(emailApps, new EmailItemClickListener(emailShareItem)));
                        return;
                    }
                }
                // Any other tile, or an email tile with zero or one mail app, shares at once and
                // closes the sheet.
                item.share(ShareSheetActivity.this);
                ShareSheetActivity.this.finish();

            }
        });
        this.itemsRecycler.setAdapter((RecyclerView.Adapter)adapter);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onStart runs each time the sheet becomes visible, so each return to it logs another
        // opened event.
        AnalyticsEvent event = Analytics.createEvent("generic_share_sheet_opened");
        event.putParam("trackingID", this.trackingId);
        event.sendMsEvent();
    }

}
