/*
 * A FrameLayout that implements FailbackAdView, with two helpers. One turns the
 * bannerNoFillContent tag into a list of fallback names. The other writes the Windows banner title
 * and content strings into a given view's horizontal and vertical text fields. getFailbackType
 * returns null.
 */
package app.ads;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

import adcore.FailbackAdView;
import app.tagmanager.TagManager;

public final class NativeBannerView extends FrameLayout implements FailbackAdView {

    /**
     * Splits the "bannerNoFillContent" tag on '|' and trims each entry. The two known names keep
     * their spelling, and any other entry becomes "FenlerelApps". For example, "
     * officesuiteforpc | x" gives ["officesuiteforpc", "FenlerelApps"]. An empty config gives
     * an empty list. A failure keeps the entries added so far.
     */
    private List<String> getDecomposeNativeFailbacks() {
        ArrayList<String> fallbacks = new ArrayList<>();
        // When the tag is absent, the FenlerelApps default gives a one-entry list.
        String config = TagManager.getStringOrDefault("bannerNoFillContent", "FenlerelApps");
        if (!TextUtils.isEmpty(config)) {
            try {
                // The pipe is escaped because split takes a regex. Trailing empty pieces are
                // dropped, but a middle one, as in "a||b", trims to empty and adds FenlerelApps,
                // and duplicates are all kept.
                for (String part : config.split("\\|")) {
                    String trimmed = part.trim();
                    if ("OfficeSuiteForPC".equalsIgnoreCase(trimmed)) {
                        fallbacks.add(trimmed);
                    } else if ("FenlerelApps".equalsIgnoreCase(trimmed)) {
                        fallbacks.add(trimmed);
                    } else {
                        fallbacks.add("FenlerelApps");
                    }
                }
            } catch (Throwable error) {
                Debug.assertCause(error);
            }
        }
        return fallbacks;
    }

    /**
     * The view must contain all four text ids, or findViewById yields null and the cast call
     * throws. Both orientations get the same title and content, and only the vertical title is
     * marked selected, the state a TextView needs for marquee scrolling.
     */
    private void setWindowsBannerContent(View view) {
        String title = BaseApplication.get().getString(R.string.windows_os_ad_banner_native_bold_title);
        String content = BaseApplication.get().getString(R.string.windows_os_ad_banner_native_content);
        ((TextView) view.findViewById(R.id.title_message_horiz)).setText(title);
        ((TextView) view.findViewById(R.id.title_message_vert)).setText(title);
        ((TextView) view.findViewById(R.id.subtitle_message_horiz)).setText(content);
        ((TextView) view.findViewById(R.id.subtitle_message_vert)).setText(content);
        ((TextView) view.findViewById(R.id.title_message_vert)).setSelected(true);
    }

    @Override
    public String getFailbackType() {
        return null;
    }

    protected NativeBannerView() {
        super(null);
    }
}
