/*
 * Lists the activities that can handle a copy of the launching intent in a bottom grid and starts
 * the one the user taps. prepareLaunchIntent builds that copy in onCreate, and everything after
 * reads it: the package query, the launch in launchTarget and the action code in getAction. An
 * optional featured entry, built by hand with an empty class name, joins the list and is launched
 * through launchCustomTarget, which subclasses override. The overridden close logs counted-action
 * debug info before running its dismiss action.
 */
package app.popup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.rate_dialog.CountedAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.accounts.CountedActionProvider;
import app.accounts.IntentFactory;
import app.accounts.RateDialogManager;
import app.log.DebugLog;
import app.util.ActivityHelper;
import app.util2.DialogUtils;

public class IntentPickerActivity extends BottomPickerActivity implements CountedActionProvider
{
    public static final int DEFAULT_CODE = 0;
    public boolean noShareTarget = false;
    public boolean copyToClipboard;
    public Intent launchIntent;
    @Nullable
    public ActivityInfo featuredActivity;

    public int getLayoutRes()
    {
        return R.layout.bottom_intent_picker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        copyToClipboard = getIntent().getBooleanExtra("featured_copy_to_clipboard", false);
        super.onCreate(savedInstanceState);

        // Must come before the package query below and any later launch, since both use
        // launchIntent.
        prepareLaunchIntent();
        // Inflates into the popup container through the base class override, which needs
        // super.onCreate to have run first.
        setContentView(getLayoutRes());

        final boolean startAutomatically = getIntent().getBooleanExtra("com.fenlerel.android.intent.start_automatically_if_only_one_item_in_the_list", false);
        final boolean sortByName = getIntent().getBooleanExtra("com.fenlerel.android.intent.sort_by_name", true); //default sorting by name
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (title != null) {
            ((TextView)findViewById(com.facebook.R.id.title)).setText(title);
        }
        // This button calls finish directly, skipping dismissPicker's result and the slide-out
        // animation.
        View cancel = findViewById(R.id.close);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        PackageManager pm = getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the set an
        // implicit start can reach.
        List<ResolveInfo> otherApplications = pm.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);

        final List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        String featuredPackage = getIntent().getStringExtra("featured_package");
        // The featured entry is a hand-made ResolveInfo with an empty class name, and that empty
        // name later routes it to launchCustomTarget. Its label comes from the string resource id
        // in featured_name. loadLabel returns that label, so sorting treats it like any other
        // entry.
        if (featuredPackage != null) {
            ResolveInfo ri = new ResolveInfo();
            ActivityInfo ai = new ActivityInfo();
            ai.packageName = featuredPackage;
            ai.name = "";
            ri.activityInfo = ai;
            featuredActivity = ai;

            ri.nonLocalizedLabel = BaseApplication.get().getResources().getString(getIntent().getIntExtra("featured_name", 0));
            list.add(ri);
        }

        //Sharing needs a link target or an EXTRA_STREAM
        noShareTarget = (getIntent().getParcelableExtra("share_as_link_target_mscloud_uri") == null)
                && (getIntent().getParcelableExtra(Intent.EXTRA_STREAM) == null)
                && (getIntent().getSerializableExtra(Intent.EXTRA_STREAM) == null);

        // With no share target and no explicit-picker extra, onCreate stops here. The grid gets no
        // adapter or click listener, and setResult below is not reached.
        boolean usePickerExplicitly = getIntent().getBooleanExtra("use_picker_explicitly_extra", false);
        if (noShareTarget && !usePickerExplicitly)
            return;

        boolean disableBluetooth = getIntent().getBooleanExtra("disable_bluetooth_share", false);
        for (ResolveInfo otherApp: otherApplications)
        {
            ActivityInfo ai = otherApp.activityInfo;
            String packageName = ai.applicationInfo.packageName;
            // A queried package is added only when it passes both checks. The featured entry, if
            // any, was added earlier and is not filtered.
            if (isShareableTarget(ai, disableBluetooth) && DialogUtils.isPackageAllowed(packageName, -1))
                list.add(otherApp);
        }

        final GridView items = findViewById(R.id.items);
        TextView noApplications = findViewById(R.id.noApplications);
        if (list.isEmpty())
        {
            items.setVisibility(View.GONE);
            if (noApplications != null)
            {
                noApplications.setVisibility(View.VISIBLE);
                noApplications.setText(R.string.noApplications);
            }
        }
        else
        {
            // With exactly one entry and auto-start requested, the grid is skipped. An entry with
            // a class name is launched directly after onBeforeLaunch, and an entry without one
            // goes to launchCustomTarget. The picker finishes in either case.
            if (list.size() == 1 && startAutomatically)
            {
                ComponentName componentName = new ComponentName(list.get(0).activityInfo.packageName, list.get(0).activityInfo.name);
                if (!TextUtils.isEmpty(componentName.getClassName())) {
                    onBeforeLaunch(componentName);
                    ActivityHelper.startActivitySafe(this, launchIntent.setComponent(componentName));
                } else
                    launchCustomTarget(launchIntent, componentName);
                finish();
            }
            else
            {
                // Sorting happens before the adapter and the click listener are created, and both
                // index the same list, so a tapped position maps to the entry shown there.
                if (sortByName)
                    Collections.sort(list, new PackageLabelComparator(pm));
                TargetAdapter adapter = new TargetAdapter(list, getIconSizeRes());
                items.setAdapter(adapter);
                items.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        ActivityInfo ai = list.get(position).activityInfo;
                        ComponentName componentName = new ComponentName(ai.packageName, ai.name);
                        //first condition is for usual app, second is for featured apps
                        if (!TextUtils.isEmpty(ai.name))
                            launchTarget(componentName);
                        else
                            launchCustomTarget(launchIntent, componentName);
                    }
                });
            }
        }

        // DEFAULT_CODE is 0, the value of RESULT_CANCELED, so unless launchTarget later sets
        // RESULT_OK the caller sees a cancelled result.
        setResult(DEFAULT_CODE);

    }

    public @DimenRes int getIconSizeRes() {
        return R.dimen.launcher_icon_size;
    }

    /**
     * Hook run just before a target is started, both from a tap and from the single-item
     * auto-start. The base does nothing.
     */
    public void onBeforeLaunch(ComponentName componentName) {
        // do nothing...
    }

    /**
     * Reached only for entries with an empty class name, which in this class come only from the
     * featured extra. The base only reports the call as unexpected, so a subclass that passes
     * featured_package needs to override it.
     */
    public void launchCustomTarget(Intent launchIntent, ComponentName component) {
        // this one is for featured activity only...
        Debug.reportUnexpected();
    }

    /**
     * Adapter over a fixed list. Observer registration does nothing, so the grid is never told of
     * changes and the list must not change once the adapter is set. getItem returns null, so
     * callers index the list by position, as the click listener does.
     */
    public final class TargetAdapter implements ListAdapter
    {
        public final boolean areAllItemsEnabled()
        {
            return true;
        }

        public final int getCount()
        {
            return items.size();
        }

        public final Object getItem(int i)
        {
            return null;
        }

        public final long getItemId(int i)
        {
            return (long)i;
        }

        public final int getItemViewType(int i)
        {
            return 0;
        }

        public final View getView(int position, View convertView, ViewGroup parent)
        {
            View v = null;

            if(convertView == null)
            {
                v = inflater.inflate(R.layout.invites_picker_item, parent, false);
            }
            else
                v = convertView;

            ImageView shareIcon = v.findViewById(R.id.share_icon);

            TextView shareText = v.findViewById(R.id.share_text);

            final PackageManager packageManager = BaseApplication.get().getPackageManager();
            ResolveInfo resolve = items.get(position);

            shareText.setText(resolve.loadLabel(packageManager));

            Drawable resIcon = null;
            // One package is shown with a bundled drawable instead of the icon the package manager
            // loads.
            if (resolve.activityInfo.packageName.equals("org.kman.AquaMail"))
                resIcon = DialogUtils.getDrawable(null, R.drawable.aquamail_drawer);
            else
                resIcon = resolve.loadIcon(packageManager);

            if (resolve.activityInfo.name.equals("com.fenlerel.files.SaveToDriveHandlerActivity") && IntentFactory.isListedPackage(resolve.activityInfo.packageName))
            {
                // this target keeps its regular icon
            }

            resIcon.setBounds(0, 0, iconSize, iconSize);
            shareIcon.setImageDrawable(resIcon);
            return v;
        }

        public final int getViewTypeCount()
        {
            return 1;
        }

        public final boolean hasStableIds()
        {
            return true;
        }

        public final boolean isEmpty()
        {
            return false;
        }

        public final boolean isEnabled(int i)
        {
            return true;
        }

        public final void registerDataSetObserver(DataSetObserver dataSetObserver)
        {
            /* stub */
        }

        public final void unregisterDataSetObserver(DataSetObserver dataSetObserver)
        {
            /* stub */
        }

        public List<ResolveInfo> items;
        public LayoutInflater inflater;

        public int iconSize;

        public TargetAdapter(List<ResolveInfo> list, int iconSizeRes) {
            items = list;
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The icon dimension is resolved to pixels once, when the adapter is made, and every
            // icon gets that square size.
            iconSize = BaseApplication.get().getResources().getDimensionPixelSize(iconSizeRes);
        }

    }

    /**
     * Rejects this app's own package and one other fixed package. Any other package passes.
     */
    public boolean isShareableTarget(ActivityInfo activityInfo, boolean disableBluetooth) {
        String packageName = activityInfo.packageName;

        //exclude our own package
        if (packageName.equals(getPackageName()))
            return false;

        if (packageName.equals("com.nttdocomo.android.obex"))
            return false;

        return true;
    }

    public void prepareLaunchIntent()
    {
        // The copy keeps the caller's action, data and extras. Clearing the component matters,
        // because an intent naming this activity would resolve only to itself in the query. The
        // two picker-control extras are removed so targets do not receive them.
        launchIntent = new Intent(getIntent());
        launchIntent.setComponent(null);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.removeExtra("com.fenlerel.android.intent.start_automatically_if_only_one_item_in_the_list");
        launchIntent.removeExtra("com.fenlerel.android.intent.sort_by_name");
    }

    public void launchTarget(ComponentName componentName)
    {
        onBeforeLaunch(componentName);
        try
        {

            // Code 134 counts as SHARE_LINK and 133 as SHARE_COPY, the same mapping getAction
            // returns. Any other code, including the -1 default, counts nothing.
            int actionCode = launchIntent.getIntExtra("action_code_extra", -1);
            if(134 == actionCode)
                CountedAction.SHARE_LINK.increment();
            else if (133 == actionCode)
                CountedAction.SHARE_COPY.increment();

            ActivityHelper.startActivitySafe(this, launchIntent.setComponent(componentName));
        }
        catch (SecurityException e)
        {
            BaseApplication.showShortToast(R.string.dropbox_stderr);
        }

        setResult(Activity.RESULT_OK);
        close();
    }

    @Override
    public final void close()
    {
        // Replaces the base finish, so both the end of the slide-out animation and launchTarget
        // arrive here.
        androidx.core.widget.DismissRunnable action = new androidx.core.widget.DismissRunnable(this, 7);
        getAction();
        if (RateDialogManager.isCountedActionsEnabled())
            DebugLog.logLine(3, "RateDialog", CountedAction.getDebugInfo());
        action.run();
    }

    @Nullable
    @Override
    public final CountedAction getAction()
    {
        // Reads the code from launchIntent, which copied it from the launching intent. An absent
        // extra gives -1 and so null.
        int actionCode = launchIntent.getIntExtra("action_code_extra", -1);
        if(134 == actionCode)
            return CountedAction.SHARE_LINK;
        else if (133 == actionCode)
            return CountedAction.SHARE_COPY;
        else
            return null;
    }
}
