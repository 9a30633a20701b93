/*
 * Keeps a file clipboard in the "fileBroserClipboard" shared preferences. save writes the cut and
 * hasDirs flags and, when items is set, the item count, the base URI and each item URI under keys
 * "0", "1" and so on. The static readers query those preferences directly and do not use any
 * instance's fields.
 */
package app.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import java.util.ArrayList;

public final class FileClipboard {
   /**
    * Holds Uri objects; save casts each element to Uri.
    */
   public ArrayList items;
   public boolean cut;
   public Uri baseUri;
   public boolean hasDirs = false;

    public static boolean hasDirectories() {
        return BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE).getBoolean("hasDirs", false);
    }

   @Nullable
   public static Uri getBaseUri() {
      SharedPreferences preferences = BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE);
      // Without key "0" the clipboard counts as empty, so no base URI is reported even if one is
      // stored.
      if (!preferences.contains("0")) {
         return null;
      } else {
         String baseUri = preferences.getString("base_uri", (String)null);
         Uri uri = null;
         if (baseUri != null) {
            uri = Uri.parse(baseUri);
         }

         return uri;
      }
   }

    /**
     * True when no item is stored; key "0" is written only for a non-empty clipboard.
     */
    public static boolean isEmpty() {
        return !BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE).contains("0");
    }

    public static boolean isCut() {
        return BaseApplication.get().getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE).getBoolean("cut", false);
    }

   public final void save() {
      Context context = BaseApplication.get();
      SharedPreferences.Editor editor = context.getSharedPreferences("fileBroserClipboard", Context.MODE_PRIVATE).edit();
      // Clearing first drops item keys left by a longer earlier list; saving 1 item after 3 leaves
      // only "0" and a size of 1.
      editor.clear();
      editor.putBoolean("cut", this.cut);
      editor.putBoolean("hasDirs", this.hasDirs);
      // With items null only the two flags are written, so the clipboard then reads as empty.
      if (this.items != null) {
         editor.putInt("size", this.items.size());
         Uri baseUri = this.baseUri;
         String baseUriString;
         if (baseUri != null) {
            baseUriString = baseUri.toString();
         } else {
            baseUriString = null;
         }

         editor.putString("base_uri", baseUriString);

         for(int i = 0; i < this.items.size(); ++i) {
            editor.putString(String.valueOf(i), ((Uri)this.items.get(i)).toString());
         }
      }

      // apply updates the in-memory preferences at once and writes to disk in the background, so
      // the static readers see the new values right away.
      editor.apply();
   }

   // Stores an empty clipboard.
   public static void clear() {
      // A new instance has null items and both flags false, so this leaves cut and hasDirs false
      // and no key "0".
      new FileClipboard().save();
   }
}
