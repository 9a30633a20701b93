/*
 * Keeps one lazily created disk cache under "zip_cache" for zip archives, naming each entry by its
 * URI string with ".zip" appended.
 */
package com.fenlerel.archive.zip;

import android.net.Uri;

import java.io.IOException;

import a8.DiskCache;

public final class PelviVik extends DiskCache {
   public static PelviVik instance;

   public PelviVik() throws IOException {
      super("zip_cache");
   }

   public static PelviVik getInstance() throws IOException {
      if(instance == null) {
         instance = new PelviVik();
      }

      return instance;
   }

   @Override
   public String getCacheName(Uri uri) {
      return uri.toString() + ".zip";
   }
}
