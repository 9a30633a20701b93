/*
 * Post-purchase promo that suggests installing or opening an office app. bind fills the layout
 * with a description and wires the close and main buttons to CloseClickListener and
 * InstallClickListener. isCtaClicked reads a flag from InstallOfficeFeature's preferences.
 */
package app.analytics;

import android.content.SharedPreferences;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.soldatra.R;

import app.agitation.InstallOfficeFeature;
import app.premium.GoPremiumContract;
import app.util2.AppUtils;

public final class InstallOsPromoView implements InstallOsPromo {
    @Override
    public final int getLayoutRes() {
        return R.layout.post_buy_install_os;
    }

    @Override
    public final void bind(View root, GoPremiumContract ui) {
        root.findViewById(android.R.id.closeButton).setOnClickListener(new CloseClickListener(this, ui));
        TextView description = (TextView) root.findViewById(R.id.description);
        // Six titles fill the placeholders of the HTML description string, which is then parsed
        // into styled text.
        Object[] objArr = new Object[6];
        objArr[0] = BaseApplication.getStringById(R.string.premium_addons_title);
        objArr[1] = BaseApplication.getStringById(R.string.title_documents);
        objArr[2] = BaseApplication.getStringById(R.string.title_sheets);
        objArr[3] = BaseApplication.getStringById(R.string.title_slides);
        objArr[4] = BaseApplication.getStringById(R.string.title_mail);
        objArr[5] = BaseApplication.getStringById(R.string.title_pdf);
        Spanned fromHtml = HtmlCompat.fromHtml(BaseApplication.getStringWithArgs(R.string.with_license_you_get_features_v2, objArr), 63);
        description.setText(fromHtml);
        Button main = root.findViewById(R.id.main);
        // Looked up once per bind and passed to the click listener, so the button label and its
        // action agree: Open when a package is installed, Install now otherwise.
        String installedPkg = AppUtils.getInstalledPackage(app.market.KnownPackages.officePackages);
        main.setOnClickListener(new InstallClickListener(this, root, ui, installedPkg));
        int installStringId = R.string.install_now;
        if (installedPkg != null) {
            installStringId = R.string.open;
        }
        String installText = BaseApplication.getStringById(installStringId);
        main.setText(installText);
    }

    @Override
    public final boolean isCtaClicked() {
        SharedPreferences prefs = InstallOfficeFeature.prefs;
        // The key is used as spelled here; the result defaults to false when the flag was never
        // written.
        return prefs.getBoolean("intall_office_cta_clicked", false);
    }
}
