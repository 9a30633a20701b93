/*
 * Builds a help page URL on the configured web server and opens it in HelpActivity, using
 * FileBrowser.html when the page name is empty.
 */
package app.accounts;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.connect.login.AppConfig;
import app.features.FeatureFlags;
import com.fenlerel.files.OverlayController;
import com.fenlerel.soldatra.R;
import com.fenlerel.web.HelpActivity;
import web.UrlFormatter;

import java.util.Objects;

public class HelpLauncher {
   public static String helpUrl(String page) {
      OverlayController controller = (OverlayController) FeatureFlags.host;
      Objects.requireNonNull(controller);
      StringBuilder builder = new StringBuilder();
      builder.append(AppConfig.getWebServer());
      builder.append("/filecommander/android/help/");
      builder.append(page);
      // The query holds positional placeholders that UrlFormatter.format fills; the page name is
      // appended before them, so it becomes part of the format string.
      builder.append("?lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&version_name=%7$s&channel=%8$s");
      return UrlFormatter.format(builder.toString(), "");
   }

   public static void showHelp(FragmentActivity activity, String page) {
      // A null activity does nothing.
      if (activity != null) {
         if (TextUtils.isEmpty(page)) {
            page = "FileBrowser.html";
         }

         try {
            Objects.requireNonNull(FeatureFlags.host);
            activity.startActivity(HelpActivity.createIntent(helpUrl(page)));
            return;
         } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.noApplications_short, Toast.LENGTH_SHORT).show();
            return;
         }
      }
   }
}
