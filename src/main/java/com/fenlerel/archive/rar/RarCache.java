package com.fenlerel.archive.rar;

import java.io.IOException;

import app.uri.UriDataSource;

/**
 * Local copies of RAR archives that are not local files, kept under "rar_cache".
 */
public class RarCache extends UriDataSource {
   public static RarCache instance;

   public RarCache() throws IOException {
      super("rar_cache");
   }

   public static RarCache getInstance() throws IOException {
      if(instance == null) {
         instance = new RarCache();
      }

      return instance;
   }

   @Override
   public String getSuffix() {
      return ".rar";
   }
}
