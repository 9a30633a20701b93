package app.accounts;

import android.net.Uri;
import android.widget.TextView;

import com.fenlerel.soldatra.R;

/**
 * Takes a web file (an http(s) VIEW intent, the update .apk, a tap on the download's notification)
 * and shows which file FileDownloadService downloads until the download ends.
 */
public class IntentActivity extends BaseIntentActivity {
   public TextView progressText;

   @Override
   public void initState() {
      String name = this.fileUrl != null ? Uri.parse(this.fileUrl).getLastPathSegment() : this.getIntent().getStringExtra("title");
      this.progressText.setText(name != null ? this.getString(R.string.file_downloading_title2, name) : this.getString(R.string.file_downloading_title));
   }

   @Override
   public int getLayoutId() {
      return R.layout.intent_activity;
   }

   @Override
   public void initViews() {
      this.progressText = this.findViewById(R.id.progress_text);
      this.initState();
   }

   @Override
   public void onDownloadStarted() {
      // handleIntent may report it before the views are there
      if (this.progressText != null) {
         this.initState();
      }
   }
}
