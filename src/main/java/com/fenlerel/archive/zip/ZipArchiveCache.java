/*
 * Opens zip archives referenced by URIs and caches them in one shared instance. toKey takes the
 * archive URI from path segment 0 and a label from segment 1, plus the archive's last-modified
 * value from PelviVik; createValue opens the local copy PelviVik holds and stores it softly for
 * getCached.
 */
package com.fenlerel.archive.zip;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import zipuri.ZipKey;

import app.helpers.UriUtils;

import org.apache.commons.compress.archivers.zip.ZipFile;

import com.fenlerel.cache.LoadingCache;

public final class ZipArchiveCache extends LoadingCache {
   public static ZipArchiveCache instance;
   /**
    * Soft references let the garbage collector drop idle archives; a cleared one is reported as a
    * miss.
    */
   public Map<ZipKey, SoftReference<ZipFile>> archives = new HashMap();

   public static ZipArchiveCache getInstance() throws IOException {
      if(instance == null) {
         instance = new ZipArchiveCache();
      }

      return instance;
   }

   @Override
   public Object getCached(Object key) {
      ZipKey zipKey = (ZipKey)key;
      SoftReference<ZipFile> reference = this.archives.get(zipKey);
      if(reference != null) {
         ZipFile zipFile = reference.get();
         String label = zipKey.label;
         // A cached archive only matches when the requested label is empty or the same
         if(zipFile != null && (TextUtils.isEmpty(label) || label.equals(zipFile.e))) {
            return zipFile;
         }
      }

      return null;
   }

   @Override
   public Object toKey(Uri uri) {
      try {
         Uri archiveUri = Uri.parse(UriUtils.getPathSegment(uri, 0));
         return new ZipKey(archiveUri, PelviVik.getInstance().getLastModified(archiveUri), UriUtils.getPathSegment(uri, 1));
      } catch (IOException e) {
         // The IOException is wrapped because toKey declares no checked exceptions.
         throw new RuntimeException(e);
      }
   }

   @Override
   public Object createValue(Uri uri, Object key) throws IOException {
      ZipKey zipKey = (ZipKey)key;
      File file = (File)PelviVik.getInstance().getFile(zipKey.uri);
      ZipFile zipFile = new ZipFile(file, zipKey.label);
      // Stored before returning so that later getCached calls with an equal key find this archive.
      this.archives.put(zipKey, new SoftReference<>(zipFile));
      return zipFile;
   }
}
