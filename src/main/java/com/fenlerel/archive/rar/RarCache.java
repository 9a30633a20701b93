package com.fenlerel.archive.rar;

import java.io.IOException;

import a8.DiskCache;

public class RarCache extends DiskCache {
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
   public String getExtension() {
      return ".rar";
   }
}
