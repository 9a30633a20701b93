/*
 * Exposes one shared OkHttpClient, built from a replaceable supplier when the class is
 * initialised; the default client waits 20 seconds to connect and two minutes per read.
 */
package com.fenlerel.connect.common.util;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

public class HttpUtils
{
  @NonNull
  public static final OkHttpClient CLIENT = Hooks.clientSupplier.get();

  //supplier of the shared client; can be replaced before HttpUtils is first used
  public static class Hooks
  {
    @NonNull
    public static volatile Supplier<OkHttpClient> clientSupplier = Hooks::createDefaultClient;

    private static OkHttpClient createDefaultClient()
    {
      return
        new OkHttpClient.Builder()
          .connectTimeout(20, TimeUnit.SECONDS)
          .readTimeout(2, TimeUnit.MINUTES)
          .build();
    }
  }
}
