/*
 * Builds one page per pricing plan for a paged RecyclerView, filling a premium-comparison layout
 * from each plan's card. The constructor checks once whether any plan has all three OSP features.
 * That flag then decides, on every bind, whether the office section is shown at all and whether a
 * plan without those features is greyed out. onCreateViewHolder inflates the page and hands it the
 * activity reference. onBindViewHolder sets each part both ways, so a recycled holder keeps
 * nothing from the plan it showed before.
 */
package app.premium;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.colorful.ColorfulBorderDrawable;
import app.util.FileUtils2;

import com.microsoft.onedrivesdk.R;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.files.GoPremium.Badge;
import com.fenlerel.registration2.types.PricingPlan;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GoPremiumAdapter extends RecyclerView.Adapter<PremiumPageViewHolder> {

    /**
     * Held by reference. The OSP flag below is computed from its contents only at construction, so
     * later changes to the list are not reflected there.
     */
    public final List<GoPremiumContract.PlanCard> plans;
    public final WeakReference<Activity> activityRef;
    public final boolean anyOspPlan;

    public GoPremiumAdapter(final List<GoPremiumContract.PlanCard> plans, final WeakReference<Activity> activityRef) {
        this.plans = plans;
        this.activityRef = activityRef;
        boolean anyOsp = false;
        // Stops at the first qualifying plan. An empty list leaves the flag false, which hides the
        // office section on every page.
        for (final GoPremiumContract.PlanCard pricingPlan : plans) {
            if (isOspPlan(pricingPlan.pricingPlan)) {
                anyOsp = true;
                break;
            }
        }

        anyOspPlan = anyOsp;
    }

    /**
     * Uses non-short-circuit & so all three feature lookups always run; the result is true only
     * when OSP-I, OSP-W and OSP-A are all enabled.
     */
    public boolean isOspPlan(final @NonNull PricingPlan pricingPlan) {
        boolean enabled = pricingPlan.isFeatureEnabled("OSP-I")
                & pricingPlan.isFeatureEnabled("OSP-W")
                & pricingPlan.isFeatureEnabled("OSP-A");
        return enabled;
    }

    @NonNull
    @Override
    public PremiumPageViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(com.fenlerel.soldatra.R.layout.go_premium_page, parent, false);
        return new PremiumPageViewHolder(view, activityRef);
    }

    @Override
    public void onBindViewHolder(@NonNull final PremiumPageViewHolder holder, final int position) {
        final GoPremiumContract.PlanCard planCard = plans.get(position);
        PricingPlan p = planCard.pricingPlan;
        Badge badge = planCard.badge;
        IconTextViews badgeViews = holder.badgeView;
        // Badge.EMPTY hides the whole container; any other badge supplies its own tint, icon and
        // text resources.
        if (badge == Badge.EMPTY) {
            ViewUtils.hide(badgeViews.container);
        } else {
            ViewUtils.show(badgeViews.container);
            View badgeContainer = badgeViews.container;
            badgeContainer.setBackgroundTintList(
                    ContextCompat.getColorStateList(badgeContainer.getContext(), badge.getColorRes()));
            badgeViews.icon.setImageResource(badge.getIconRes());
            badgeViews.text.setText(badge.getTextRes());
        }
        ColorfulBorderDrawable border = null;
        // The first page gets a null background, which also clears a border left by a recycled
        // holder; every later page gets a fresh ColorfulBorderDrawable.
        if (position != 0) {
            border = new ColorfulBorderDrawable();
        }
        holder.borderedView.setBackground(border);

        TextView titleView = holder.titleText;
        String title = p.storageTitle;
        // Without a storage title, falls back to the app name plus storage divided by 2^30 with
        // truncation, e.g. 107374182400 gives 100.
        titleView.setText(title == null
                ? BaseApplication.getStringById(R.string.app_name) + " " + (int) (p.storage / 1073741824)
                : title);

        long storageSize = p.storage;
        // From 0.9 TiB on, the size is shown in both formats
        String storageSizeString = storageSize < 9.895604649984E11
                ? FileUtils2.formatFileSize(storageSize, 0, true)
                : String.format("%s (%s)", FileUtils2.formatFileSize(storageSize, 0, true),
                FileUtils2.formatFileSize(storageSize, 0, false));
        holder.storageInfo.setText(BaseApplication.getStringWithArgs(
                com.fenlerel.soldatra.R.string.go_premium_point_storage, storageSizeString));

        // The shorter of the two periods wins, converted from milliseconds to whole days with
        // truncation, e.g. 30 and 45 days give 30. The int cast supplies the plural quantity,
        // while the long is passed as the format argument.
        long durationDays = TimeUnit.MILLISECONDS.toDays(Math.min(p.binPurgePeriod, p.retentionPeriod));
        holder.protectionInfo.setText(BaseApplication.getStringWithArgs(
                com.fenlerel.soldatra.R.string.go_premium_point_file_protection,
                BaseApplication.getPluralString(com.fenlerel.soldatra.R.plurals.days_plurals,
                        (int) durationDays, durationDays)));
        // A storageTier of zero picks the free hint text; any other tier picks the premium one.
        int protectionHint = p.storageTier == 0
                ? com.fenlerel.soldatra.R.string.file_protection_hint_message_free_v2
                : com.fenlerel.soldatra.R.string.file_protection_hint_message_premium_v2;
        holder.protectionInfo.bindClickListener(com.fenlerel.soldatra.R.id.protection_layout, protectionHint,
                holder.itemView, durationDays);

        Long maxFileSize = p.uploadFileSizeLimit;
        // A null or zero limit hides the row's button.
        if (maxFileSize != null && maxFileSize.longValue() != 0L) {
            ViewUtils.setVisible(holder.maxFileSizeInfo.getButton(), true);
            // A negative maximum means there is no limit
            boolean isUnlimited = maxFileSize < 0L;
            String sizeString = FileUtils2.formatFileSize(maxFileSize, 0, false);
            String maxFileSizeText;
            if (isUnlimited) {
                maxFileSizeText = BaseApplication.getStringById(
                        com.fenlerel.soldatra.R.string.md_go_premium_max_file_size_unlimited);
            } else {
                maxFileSizeText = BaseApplication.getStringWithArgs(
                        com.fenlerel.soldatra.R.string.md_go_premium_max_file_size_limited, sizeString);
            }
            holder.maxFileSizeInfo.setText(maxFileSizeText);
            // Either hint gets the formatted size string as its argument when the row is tapped.
            int maxFileSizeHint = isUnlimited
                    ? com.fenlerel.soldatra.R.string.md_go_premium_max_file_size_hint_unlimited
                    : com.fenlerel.soldatra.R.string.md_go_premium_max_file_size_hint_limited;
            holder.maxFileSizeInfo.bindClickListener(com.fenlerel.soldatra.R.id.max_file_size_layout, maxFileSizeHint,
                    holder.itemView, sizeString);
        } else {
            ViewUtils.setVisible(holder.maxFileSizeInfo.getButton(), false);
        }

        // The convert row is always shown. A plan without MDP-A gets an X icon, the disabled
        // colour and strike-through, while its hint stays the free message.
        boolean canConvert = p.isFeatureEnabled("MDP-A");
        ImageTextRow convertRow = holder.convertInfo;
        int convertIcon = canConvert
                ? com.fenlerel.soldatra.R.drawable.ic_check_mark
                : com.fenlerel.soldatra.R.drawable.ic_x_mark;
        int disabledColor = com.fenlerel.soldatra.R.color.ms_disabledTextOnBackground;
        int convertColor = canConvert
                ? com.fenlerel.soldatra.R.color.ms_headlineColor
                : com.fenlerel.soldatra.R.color.ms_disabledTextOnBackground;
        convertRow.icon.setImageResource(convertIcon);
        TextView convertText = convertRow.text;
        convertText.setTextColor(ContextCompat.getColor(convertText.getContext(), convertColor));
        ViewUtils.setStrikeThrough(convertRow.text, !canConvert);
        holder.convertInfo.bindClickListener(com.fenlerel.soldatra.R.id.convert_layout,
                com.fenlerel.soldatra.R.string.convert_hint_message_free, holder.itemView, 0);

        // Styling runs only when some plan has OSP. A plan lacking it is shown in disabled colours
        // and struck through, with every icon tinted by an SRC_IN filter.
        if (anyOspPlan) {
            boolean hasOsp = isOspPlan(p);
            PlanFeatureViews officeViews = holder.includesInfo;
            int officeColorRes = hasOsp ? com.fenlerel.soldatra.R.color.ms_headlineColor : disabledColor;
            int color = ContextCompat.getColor(officeViews.label.getContext(), officeColorRes);
            officeViews.label.setTextColor(color);
            officeViews.detail.setTextColor(color);
            boolean disabled = !hasOsp;
            ViewUtils.setStrikeThrough(officeViews.label, disabled);
            ViewUtils.setStrikeThrough(officeViews.detail, disabled);
            // Clearing the filters matters for recycled holders that last showed a plan without
            // OSP.
            if (!disabled) {
                officeViews.mainIcon.clearColorFilter();
                for (final ImageView image : officeViews.featureIcons) {
                    image.clearColorFilter();
                }
            } else {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(officeViews.mainIcon.getContext(),
                        com.fenlerel.soldatra.R.color.ms_disabledImageOnBackground), PorterDuff.Mode.SRC_IN);
                officeViews.mainIcon.setColorFilter(filter);
                for (final ImageView image : officeViews.featureIcons) {
                    image.setColorFilter(filter);
                }
            }
        }
        // Visibility follows the adapter-wide flag rather than this plan, so either every page
        // shows the office section or none does.
        boolean showOffice = anyOspPlan;
        ViewUtils.setVisible(holder.bonusDivider, showOffice);
        PlanFeatureViews officeViews = holder.includesInfo;
        ViewUtils.setVisible(officeViews.mainIcon, showOffice);
        ViewUtils.setVisible(officeViews.label, showOffice);
        ViewUtils.setVisible(officeViews.detail, showOffice);
        for (final ImageView image : officeViews.featureIcons) {
            ViewUtils.setVisible(image, showOffice);
        }

        // Stores the bound position on the item view under this tag id so it can be read back from
        // the view.
        holder.itemView.setTag(com.fenlerel.soldatra.R.id.view_pager2_tag, position);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }
}
