/*
 * Horizontal scrolling breadcrumb bar that shows a list of LocationInfo entries as icon or text
 * views, each followed by a separator arrow, all in one LinearLayout, with the current entry
 * tinted apart from the rest. updateBreadcrumbs either moves only the highlight, when the new list
 * is a shorter match of the stored one, or rebuilds every view. refresh reloads the colors and
 * forces a rebuild that keeps the existing highlight. Clicks go through the listener: an earlier
 * crumb pops the back stack, and a later crumb navigates forward through each location in between.
 * currentIndex is a view index, which is twice the entry index.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.filebrowser.actions.BreadCrumbsBinding;
import app.util.UriUtils;
import app.util2.AppUtils;
import pelvivik.ZipUris;

import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

public class BreadCrumbs
        extends HorizontalScrollView
        implements View.OnClickListener {
    public LinearLayout itemContainer;
    public int currentColor;
    public int otherColor;
    public boolean viewsFocusable;
    /**
     * Must be a BreadCrumbsBinding by the time a click arrives, because onClick casts it.
     */
    public BreadCrumbsListener listener = null;
    /**
     * Entries at positions up to and including this index may show an icon; later entries show
     * text.
     */
    public int phoneLastIcon;
    /**
     * When true, icons are suppressed, and a single entry gets no trailing separator.
     */
    public boolean fcTabletToolbar;

    public interface BreadCrumbsListener {
    }

    public void setFcTabletToolbar(boolean isFC) {
        fcTabletToolbar = isFC;
    }

    public void setPhoneBreadcrumbLastIcon(int position) {
        phoneLastIcon = position;
    }

    public void setViewsFocusable(boolean focusable) {
        viewsFocusable = focusable;
    }

    public BreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        itemContainer = new LinearLayout(getContext());
        // Match-parent width together with setFillViewport stretches the row to at least the width
        // of the scroll view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        itemContainer.setLayoutParams(lp);
        this.addView(itemContainer);
        currentColor = ContextCompat.getColor(getContext(), R.color.ms_iconColor);
        otherColor = ContextCompat.getColor(getContext(), R.color.color_898989_99FFFFFF);

        viewsFocusable = true;
        fcTabletToolbar = false;
    }

    // index of the current item's view in the container
    public int currentIndex;
    /**
     * The list applied by the last rebuild, compared with the next list. The highlight-only path
     * leaves it holding the longer list.
     */
    public List<LocationInfo> locationInfos;
    /**
     * Set by refresh so that the next rebuild highlights entry currentIndex/2 instead of the last
     * entry.
     */
    public boolean rebuildPending;
    /**
     * When set, the next update drops the stored list and every view before it starts.
     */
    public boolean resetPending;

    /**
     * The current crumb is made non-clickable and gets currentColor, as text color or as an SRC_IN
     * tint on an icon.
     */
    private void setUpAsCurrent(View current) {
        current.setClickable(false);
        if (current instanceof TextView) {
            ((TextView) current).setTextColor(currentColor);
        } else if (current instanceof ImageView) {
            AppUtils.tintImage((ImageView) current, currentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Besides recoloring, this clears any underline on text and makes the view clickable again.
     */
    private void setUpAsOther(View other) {
        if (other instanceof TextView) {
            TextView textView = (TextView) other;
            textView.setTextColor(otherColor);
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        } else if (other instanceof ImageView) {
            AppUtils.tintImage((ImageView) other, otherColor, PorterDuff.Mode.SRC_IN);
        }
        other.setClickable(true);
    }

    public final void refresh(boolean isPrintCopySession) {
        // A print-copy session uses white and translucent white; otherwise the normal icon and
        // grey colors are restored.
        if (isPrintCopySession) {
            currentColor = ContextCompat.getColor(getContext(), R.color.white);
            otherColor = ContextCompat.getColor(getContext(), R.color.color_80ffffff);
        } else {
            currentColor = ContextCompat.getColor(getContext(), R.color.ms_iconColor);
            otherColor = ContextCompat.getColor(getContext(), R.color.color_898989_99FFFFFF);
        }

        rebuildPending = true;

        List<LocationInfo> infos = this.getLocationInfos();
        // Clearing the stored list makes the shorter-list check fail and forces a full rebuild. If
        // no list was stored, infos is null, nothing is redrawn, and rebuildPending stays set.
        this.locationInfos = null;
        this.updateBreadcrumbs(infos);
    }

    public final void updateBreadcrumbs(List<LocationInfo> infos) {
        if (resetPending) {
            this.locationInfos = null;
            if (this.itemContainer != null) {
                this.itemContainer.removeAllViews();
            }
        }
        resetPending = false;

        // A null list leaves the current views as they are.
        if (infos != null) {
            boolean differentBase = false;
            // Only a strictly shorter list can take the highlight-only path.
            if (locationInfos != null && infos.size() < locationInfos.size()) {
                differentBase = true;
                int i = infos.size();
                // Walks backward over the shared positions; when every entry matches, the flag
                // stays true. At the first mismatch the loop stops, and the flag is true only if
                // both uris, turned into normalized zip form, are equal.
                while (i-->0) {
                    LocationInfo locationInfo = infos.get(i);
                    LocationInfo lastLocationInfo = locationInfos.get(i);
                    if (!locationInfo.equals(lastLocationInfo)) {
                        differentBase = false;
                        // zip uris are compared by their normalized zip form

                        if ("zip".equals(locationInfo.uri.getScheme()) ||
                                "zip".equals(lastLocationInfo.uri.getScheme())) {
                            // A uri that is not already in the zip scheme is wrapped with
                            // ZipUris.buildZipUri before normalizing, so both sides are compared
                            // in the same form.
                            Uri currenturi = "zip".equals(locationInfo.uri.getScheme()) ? UriUtils.normalizePath(locationInfo.uri) :
                                    UriUtils.normalizePath(ZipUris.buildZipUri(locationInfo.uri.toString(), null, null, null));
                            Uri lastUri = "zip".equals(lastLocationInfo.uri.getScheme()) ? UriUtils.normalizePath(lastLocationInfo.uri) :
                                    UriUtils.normalizePath(ZipUris.buildZipUri(lastLocationInfo.uri.toString(), null, null, null));

                            differentBase = currenturi.equals(lastUri);
                        }
                        break;
                    }
                }
            }
            // Example: 4 stored entries and a new list of 2 move the highlight to view index
            // 2*(2-1) = 2.
            if (differentBase) {
                //leave the existing views as they are
                //just change the previous current location
                View retiredCurrent = itemContainer.getChildAt(this.currentIndex);
                setUpAsOther(retiredCurrent);
                // The last view has no separator after it, so this bound check keeps the index in
                // range.
                if (this.currentIndex < itemContainer.getChildCount() - 1) {
                    View separator = itemContainer.getChildAt(this.currentIndex + 1); //separator
                    setUpAsOther(separator);
                }
                this.currentIndex = infos.size() - 1;
                //each breadcrumb is followed by a separator so the view index is 2*currentIndex
                //get the new last 2 views
                this.currentIndex *= 2;
                View currentView = itemContainer.getChildAt(this.currentIndex);
                setUpAsCurrent(currentView);
                if (this.currentIndex < itemContainer.getChildCount() - 1) {
                    View separator = itemContainer.getChildAt(this.currentIndex + 1); //separator
                    setUpAsCurrent(separator);
                }

                // Asks the scroll view to bring the new current crumb on screen; false lets the
                // scroll be animated.
                requestChildRectangleOnScreen(currentView, new Rect(0, 0, currentView.getWidth(), currentView.getHeight()), false);
            } else {
                // The rebuild path needs at least one entry, because it reads infos.get(0) and the
                // last view built.
                List<View> views = new ArrayList<View>();

                // disable icons for other MS cloud accounts and zip or rar paths
                boolean isOtherMsAccount = UriOps.isOtherMsCloudAccount(infos.get(0).uri);
                for (int i = 0; i < infos.size(); i++) {

                    final LocationInfo locationInfo = infos.get(i);
                    Uri uri = locationInfo.uri;

                    // An icon is used only up to phoneLastIcon, outside the tablet toolbar, when
                    // the first uri is not another MS cloud account, and when the uri text
                    // contains neither .zip nor .rar.
                    boolean useIcon = i <= phoneLastIcon
                            && !fcTabletToolbar
                            && !isOtherMsAccount
                            && (!uri.toString().contains(".zip") && !uri.toString().contains(".rar"));

                    int iconRes = 0;
                    if(useIcon){
                        // A positive locationInfo.index is used directly as the drawable;
                        // otherwise an MS cloud uri gets ic_soldatra_white and any other uri gets
                        // UriOps.getIconRes. An icon value of 0 falls back to a text crumb.
                        iconRes = locationInfo.index > 0 ? locationInfo.index : UriOps.isMsCloudUri(uri)
                            ? R.drawable.ic_soldatra_white
                            : UriOps.getIconRes(uri);
                    }


                    View v;
                    if (iconRes != 0) {
                        ImageView iv = (ImageView) LayoutInflater.from(getContext()).inflate(
                                R.layout.breadcrumb_image, itemContainer, false);
                        iv.setImageResource(iconRes);
                        AppUtils.tintImage(iv, otherColor, PorterDuff.Mode.SRC_IN);
                        v = iv;
                    } else {
                        TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(
                                R.layout.breadcrumb, itemContainer, false);
                        tv.setText(locationInfo.name);
                        tv.setTextColor(otherColor);
                        v = tv;
                    }

                    // The tag is the entry index, shared by a crumb and its separator; onClick
                    // reads it.
                    v.setTag(i);
                    v.setOnClickListener(this);
                    v.setFocusable(viewsFocusable);
                    // With rebuildPending set, currentIndex is kept, so for example 4 highlights
                    // entry 2. Without it, the last entry becomes current at view index
                    // views.size(), which is 4 for 3 entries.
                    if (rebuildPending) {
                        // rebuilding selection
                        if (currentIndex / 2 == i) {
                            setUpAsCurrent(v);
                        } else {
                            setUpAsOther(v);
                        }
                    } else {
                        // select the last item added
                        if (i == infos.size() - 1) {
                            setUpAsCurrent(v);
                            currentIndex = views.size(); //current index before adding the item
                        }
                    }

                    views.add(v);

                    // Example: 3 entries give 5 views, and a single entry gives 2 unless
                    // fcTabletToolbar is set.
                    if (i < infos.size() - 1 || (infos.size() == 1 && !fcTabletToolbar)) {
                        //add arrow
                        v = LayoutInflater.from(getContext()).inflate(
                                R.layout.breadcrumb_separator, itemContainer, false);
                        v.setTag(i);
                        v.setOnClickListener(this);
                        AppUtils.tintImage((ImageView) v, otherColor, PorterDuff.Mode.SRC_IN);
                        views.add(v);
                    }
                }
                rebuildPending = false;

                View lastItem = views.get(views.size() - 1);
                lastItem.setId(R.id.last_breadscrums_item);

                itemContainer.removeAllViews();

                // Every view except the one at currentIndex is restyled as other, which also makes
                // it clickable.
                for (int i = 0; i < views.size(); i++) {
                    View v = views.get(i);
                    itemContainer.addView(v);
                    if (i != currentIndex) {
                        setUpAsOther(v);
                    }
                }
                this.locationInfos = infos;

                // Posts a BreadCrumbsScroller to run 200 ms later, after the new children have
                // been added.
                postDelayed(new BreadCrumbsScroller(BreadCrumbs.this), 200);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        if (Debug.assertTrue(v.getTag() instanceof Integer) && listener != null) {
            int current = (Integer) v.getTag();
            // old is the entry index of the current crumb, read from the tag of the view at
            // currentIndex.
            int old = (Integer) itemContainer.getChildAt(currentIndex).getTag();
            BreadCrumbsBinding binding = (BreadCrumbsBinding) listener;
            if (current != old) {
                if (current < old) {
                    // go back by popping the back stack
                    int steps = old - current;
                    int popped = 0;
                    while (popped < steps) {
                        try {
                            Fragment fragment = binding.navigator.getCurrentFragment();
                            if (!binding.fragmentManager.popBackStackImmediate()) {
                                return;
                            }
                            popped++;
                            if (fragment instanceof BrivaRia && ((BrivaRia) fragment).shouldTrimLastLocation()
                                    && !binding.fragmentManager.popBackStackImmediate()) {
                                return;
                            }
                        } catch (IllegalStateException e) {
                            return;
                        }
                    }
                    return;
                }
                // go forward by opening each following location
                while (++old <= current) {
                    Uri uri = binding.breadCrumbs.getLocationInfos().get(old).uri;
                    binding.navigator.navigateTo(uri, null, null);
                }
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = itemContainer.getChildCount();
    }

    @Override
    public float getRightFadingEdgeStrength() {
        return super.getRightFadingEdgeStrength();
    }

    public void setBreadCrumbsListener(BreadCrumbsListener breadCrumbsListener) {
        listener = breadCrumbsListener;
    }

    public List<LocationInfo> getLocationInfos() {
        return locationInfos;
    }
}
