/*
 * Builds the view holder for one premium showcase page. Once, in the constructor, it looks up the
 * page's views by id, groups them into small holder types (a badge, a storage row, three
 * PremiumShowcaseListener rows and an "includes" block with five app icons) and fills in the texts
 * that do not depend on the plan. Every PremiumShowcaseListener row gets the same weak activity
 * reference. The fields hold the grouped views.
 */
package app.premium;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import java.util.Arrays;
import com.fenlerel.soldatra.R;

import java.lang.ref.WeakReference;
import java.util.List;

public final class PremiumPageViewHolder extends RecyclerView.ViewHolder {
    public PremiumPageViewHolder(View view, WeakReference<Activity> activity) {
        super(view);
        Context context = view.getContext();
        // Every holder gets its own background drawable, set on the card view inside the page.
        PremiumPageBackground background = new PremiumPageBackground(context);

        // The page layout must contain every id looked up below: a missing id gives a
        // NullPointerException when the view is used, and a wrong type gives a ClassCastException.
        itemView.findViewById(R.id.go_premium_page_card).setBackground(background);

        View bordered = view.findViewById(R.id.bordered_view);
        this.borderedView = bordered;

        View badge = view.findViewById(R.id.badge);
        this.badgeView = new IconTextViews(badge);

        // The title id comes from a different R class than the other ids, so the layout must use
        // that id for the title.
        View titleText = view.findViewById(com.facebook.R.id.title);
        this.titleText = (TextView) titleText;

        View storageIconView = view.findViewById(R.id.storage_icon);

        ImageView storageIcon = (ImageView) storageIconView;
        View storageText = view.findViewById(R.id.storage_text);

        this.storageInfo = new ImageTextRow(storageIcon, (TextView) storageText);

        View protectionIcon = view.findViewById(R.id.protection_icon);

        View protectionText = view.findViewById(R.id.protection_text);

        View protectionView = view.findViewById(R.id.protection_layout);

        // Each of the three feature rows is given its icon, its text and its whole row layout,
        // along with the shared weak activity reference.
        this.protectionInfo = new PremiumShowcaseListener((ImageView) protectionIcon,
                (TextView) protectionText, protectionView, activity);

        View maxFileIconView = view.findViewById(R.id.max_file_size_icon);

        ImageView maxFileIcon = (ImageView) maxFileIconView;
        View maxFileText = view.findViewById(R.id.max_file_size_text);

        View maxFileView = view.findViewById(R.id.max_file_size_layout);

        this.maxFileSizeInfo = new PremiumShowcaseListener(maxFileIcon,
                (TextView) maxFileText, maxFileView, activity);

        View convertIconView = view.findViewById(R.id.convert_icon);

        ImageView convertIcon = (ImageView) convertIconView;
        View convertTextView = view.findViewById(R.id.convert_text);

        TextView convertText = (TextView) convertTextView;
        View convertView = view.findViewById(R.id.convert_layout);

        this.convertInfo = new PremiumShowcaseListener(convertIcon, convertText, convertView, activity);

        View divider = view.findViewById(R.id.bonus_features_divider);
        this.bonusDivider = divider;

        View includesIconView = view.findViewById(R.id.includes_icon);

        ImageView includesIcon = (ImageView) includesIconView;
        View includesTitleView = view.findViewById(R.id.includes_title);

        TextView includesTitle = (TextView) includesTitleView;

        View includesDescriptionView = view.findViewById(R.id.includes_description);

        TextView includesDescription = (TextView) includesDescriptionView;

        // The icons go in a fixed order: docs, sheets, slides, mail, pdf. Arrays.asList wraps the
        // array in a fixed-size list, so the icon list cannot grow or shrink.
        ImageView[] iconList = new ImageView[5];

        View docsIcon = view.findViewById(R.id.docs_icon);
        iconList[0] = (ImageView) docsIcon;

        View sheetsIcon = view.findViewById(R.id.sheets_icon);
        iconList[1] = (ImageView) sheetsIcon;

        View slidesIcon = view.findViewById(R.id.slides_icon);
        iconList[2] = (ImageView) slidesIcon;

        View mailIcon = view.findViewById(R.id.mail_icon);
        iconList[3] = (ImageView) mailIcon;

        View pdfIcon = view.findViewById(R.id.pdf_icon);
        iconList[4] = (ImageView) pdfIcon;
        List<ImageView> icons = Arrays.asList(iconList);

        this.includesInfo = new PlanFeatureViews(includesIcon, includesTitle, includesDescription, icons);

        // The convert line is formatted with the number 1200 here, once per holder, and is not set
        // again in this class.
        String convertLabel = 	(BaseApplication.getStringWithArgs(R.string.go_premium_point_convert_files,
                  1200));
       convertText.setText(convertLabel);

        // The add-ons title string is placed inside the OS point string before parsing.
        // FROM_HTML_MODE_LEGACY then turns any markup in the resources into spans, so the label
        // shows formatted text and not raw tags.
        Spanned osTitle = HtmlCompat.fromHtml(
                (BaseApplication.getStringWithArgs(R.string.go_premium_point_os_v2,
                        BaseApplication.getStringById(R.string.premium_addons_title))),
                  (HtmlCompat.FROM_HTML_MODE_LEGACY));
        includesInfo.label.setText(osTitle);

        Spanned osDescription = HtmlCompat.fromHtml(
                BaseApplication.getStringById(R.string.go_premium_point_os_description),
               (HtmlCompat.FROM_HTML_MODE_LEGACY));
        includesInfo.detail.setText(osDescription);
    }

    public final View borderedView;

    public final IconTextViews badgeView;

    public final TextView titleText;

    public final ImageTextRow storageInfo;

    public final PremiumShowcaseListener protectionInfo;

    public final PremiumShowcaseListener maxFileSizeInfo;

    public final PremiumShowcaseListener convertInfo;

    public final View bonusDivider;

    public final PlanFeatureViews includesInfo;

}
