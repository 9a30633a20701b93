/*
 * Abstract activity that opens a file from an incoming intent. onCreate picks a Component from the
 * intent's MIME type or, failing that, from the path's file extension. It then either starts the
 * EULA activity or starts handling directly. startHandling registers a DownloadUpdateReceiver and
 * passes the parked or launch intent to checkPermissionAndHandle, which may ask for write-storage
 * permission before calling handleIntent. handleIntent starts FileDownloadService for http or
 * https data and calls onDownloadStarted when a title extra is present; subclasses supply the
 * layout, the views and the download callback.
 */
package app.accounts;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.core.BaseActivity;
import app.core.BasePermissionCallback;
import app.download.DownloadUpdateReceiver;
import app.download.FileDownloadService;
import app.util.FileUtils2;
import app.util2.AppUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.office.Component;
import eula.EulaUtils;

import java.util.Objects;

public abstract class BaseIntentActivity extends BaseActivity implements DownloadUpdateReceiver.UpdateListener {
   public DownloadUpdateReceiver downloadReceiver;
   /**
    * Launch intent parked in onCreate while the EULA is not accepted; startHandling prefers it
    * over getIntent().
    */
   public Intent pendingIntent;
   public String fileUrl;
   public Component component = null;
   /**
    * Component detected for the file itself, kept even when component falls back to Download; it
    * is sent to FileDownloadService.
    */
   public Component fileComponent = null;

   public final void handleIntent(Intent intent) {
      Uri data = intent.getData();
      // The scheme comparison ignores case, so "HTTPS" data also starts a download.
      if (data != null && (data.getScheme().equalsIgnoreCase("http") || data.getScheme().equalsIgnoreCase("https"))) {
         Intent serviceIntent = new Intent(this, FileDownloadService.class);
         this.fileUrl = intent.getDataString();
         // The service receives the URL, the detected file component and the resolved MIME type as
         // extras.
         serviceIntent.putExtra("actionMode", 1);
         serviceIntent.putExtra("fileUrl", this.fileUrl);
         serviceIntent.putExtra("fileComponent", this.fileComponent);
         serviceIntent.putExtra("fileMimeType", intent.resolveType(BaseApplication.get()));
         AppUtils.startService(serviceIntent);
      }

      // A "uri" extra overrides fileUrl, including a value just set from http data.
      String uriExtra = intent.getStringExtra("uri");
      if (uriExtra != null) {
         this.fileUrl = uriExtra;
      }

      // Only the presence of a title extra is checked; its value is not used here.
      if (intent.getStringExtra("title") != null) {
         this.onDownloadStarted();
      }

   }

   /**
    * Called from onCreate when the EULA is already accepted, or from onActivityResult once it is;
    * the receiver is registered before the intent is handled.
    */
   public final void startHandling() {
      this.downloadReceiver = new DownloadUpdateReceiver(this);
      BaseApplication.registerReceiverSafely(this.downloadReceiver, new IntentFilter("com.fenlerel.services.DownloadUpdater.update"));
      Intent pendingIntent = this.pendingIntent;
      if (pendingIntent == null) {
         this.checkPermissionAndHandle(this.getIntent());
      } else {
         this.checkPermissionAndHandle(pendingIntent);
      }
   }

   public final void checkPermissionAndHandle(final Intent intent) {
      // Permission is requested only when neither media-storage nor write-storage permission is
      // held and the device runs API 23 or later; otherwise handleIntent runs at once.
      if (!BaseApplication.hasMediaStoragePermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !BaseApplication.hasWriteStoragePermission()) {
         this.requestPermissions(new BasePermissionCallback() {
            @Override
            public final void handlePermissionResult(boolean granted) {
               // Denial finishes the activity through the overridden finish.
               if (granted) {
                  BaseIntentActivity.this.handleIntent(intent);
               } else {
                  BaseIntentActivity.this.finish();
               }

            }
         }, "android.permission.WRITE_EXTERNAL_STORAGE");
         return;
      }
      this.handleIntent(intent);
   }

   public abstract void initState();

   public abstract int getLayoutId();

   public abstract void initViews();

   @Override
   public abstract void onDownloadStarted();

   @Override
   public final void finish() {
      // Any nonzero flag on the launch intent makes finishing also remove the task; otherwise the
      // normal finish applies.
      if (this.getIntent() != null && this.getIntent().getFlags() != 0) {
         this.finishAndRemoveTask();
      } else {
         super.finish();
      }

   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 5954 is the request code passed with the EULA intent in onCreate; the result code is
      // ignored, and EulaUtils.isAccepted alone decides between continuing and finishing.
      if (requestCode == 5954) {
         if (EulaUtils.isAccepted()) {
            this.startHandling();
         } else {
            this.finish();
         }
      } else {
         super.onActivityResult(requestCode, resultCode, data);
      }

   }

   /**
    * Back presses are ignored because super is never called.
    */
   @Override
   public final void onBackPressed() {
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      if (intent != null && intent.getData() != null) {
         String mimeType = intent.resolveType(BaseApplication.get());
         Component typeComponent;
         // A MIME type that maps to Recognizer counts as no match, so the file extension is tried
         // instead.
         if (mimeType != null && (typeComponent = Component.fromMimeType(mimeType)) != null && typeComponent != Component.Recognizer) {
            this.component = typeComponent;
         } else {
            String path = intent.getData().getPath();
            if (path != null) {
               // strip a query part before taking the file name
               int queryStart = path.indexOf('?');
               // A '?' at index 0 is not stripped because queryStart must be positive; for
               // "/a/b.docx?x=1" the index is 9 and "/a/b.docx" is passed on.
               String fileName = FileUtils2.getFileName(queryStart > 0 ? path.substring(0, queryStart) : path);
               if (fileName != null) {
                  String extension = FileUtils2.getExtension(fileName);
                  if (extension != null) {
                     this.component = Component.fromExtension(extension);
                  }
               }
            }
         }
      }

      // fileComponent keeps the detected value, while component falls back to Download for null,
      // Recognizer or OfficeFileBrowser. A detected Recognizer gives component Download and
      // fileComponent Recognizer; a null detection makes both Download.
      Component detected = this.component;
      this.fileComponent = detected;
      if (detected == null || detected == Component.Recognizer || detected == Component.OfficeFileBrowser) {
         this.component = Component.Download;
      }

      if (detected == null) {
         this.fileComponent = Component.Download;
      }

      // Without acceptance the launch intent is parked and the EULA activity is started; handling
      // resumes in onActivityResult.
      if (!EulaUtils.isAccepted()) {
         this.pendingIntent = this.getIntent();
         Intent eulaIntent = new Intent();
         eulaIntent.setClassName(this, "com.fenlerel.eula.EulaActivity");
         String dataString = "";
         if (intent != null) {
            // Errors from reading the data string are swallowed, leaving an empty file name extra.
            try {
               if (intent.getDataString() != null) {
                  dataString = intent.getDataString();
               }
            } catch (Throwable e) {
            }
         }

         eulaIntent.putExtra("com.fenlerel.eula.EulaActivity.module", this.component);
         eulaIntent.putExtra("com.fenlerel.eula.EulaActivity.fileName", dataString);
         this.startActivityForResult(eulaIntent, 5954);
      } else {
         this.startHandling();
      }

      // The layout is set after both branches, so the views are built even while the EULA activity
      // is in front.
      this.setContentView(this.getLayoutId());
      this.initViews();
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // downloadReceiver stays null when startHandling never ran, as after a declined EULA, and
      // then nothing is unregistered.
      DownloadUpdateReceiver receiver = this.downloadReceiver;
      if (receiver != null) {
         Objects.requireNonNull(receiver);
         BaseApplication.unregisterReceiverSafely(receiver);
      }

   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // A new intent goes through the same permission check and skips the EULA step.
      this.checkPermissionAndHandle(intent);
   }
}
