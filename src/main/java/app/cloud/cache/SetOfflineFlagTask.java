/*
 * Background task that sets or clears the shared flag of one cached cloud file. It builds the file
 * id from the uri's key segment and the logged-in account, then loads the row. Only when the flag
 * actually changes does it stamp the current time into shared, drop the shared root type on
 * unsharing, and write the whole row back.
 */
package app.cloud.cache;

import android.net.Uri;

import accounts.CloudUris;
import app.concurrent.VoidTask;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;

import java.util.Objects;

public final class SetOfflineFlagTask extends VoidTask
{
   public final Uri uri;
   public final Boolean flag;
   
   public SetOfflineFlagTask(Uri uri, Boolean flag)
   {
      this.uri = uri;
      this.flag = flag;
   }
   
   @Override
   public final void doInBackground()
   {
      CloudCacheManager manager = CloudCacheManager.getInstance();
      Uri uri = this.uri;
      // Unboxing: a null flag throws NullPointerException here.
      boolean newVal = this.flag;
      Objects.requireNonNull(manager);
      FileId cloudId = CloudUris.createFileId(CloudUris.getKeySegment(uri), BaseApplication.getLoginInstance().getAccountId());
      // The lookup runs only when Debug.assertNot returns false for the null check.
      if(!Debug.assertNot(cloudId == null)) {
         CloudEntryRow entry = manager.cacheDao.getByFileId(cloudId.getKey());
         // No write happens when the row is missing or already holds the requested value, so the
         // timestamp changes only on a real flip.
         if(entry != null && entry.isShared != newVal) {
            long currentTimestamp = System.currentTimeMillis();
            entry.shared = currentTimestamp;
            entry.isShared = newVal;
            if(!newVal) {
               entry.sharedRootType = null;
            }
            
            // insertArray replaces the row whole, so the timestamp and root type are saved
            // together with the flag.
            manager.cacheDao.insertArray(entry);
         }
      }
   }
}
