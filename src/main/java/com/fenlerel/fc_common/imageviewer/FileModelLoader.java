package com.fenlerel.fc_common.imageviewer;

import androidx.annotation.NonNull;

import b0.d_2;

import h0.o_2;
import h0.p_2;
import h0.s_2;

import java.io.InputStream;

import app.key.b_2;

import app.imageload.ObbDataFetcher;
import app.imageload.UriKey;

/**
 * Handles every UriKey through ObbDataFetcher. The cache key wraps only the UriKey, so width,
 * height and options never change it.
 */
public final class FileModelLoader implements o_2<UriKey, InputStream> {

    @NonNull
    @Override
    public final o_2.a_2<InputStream> b(@NonNull UriKey uri, int width, int height, @NonNull d_2 options) {
        return new o_2.a_2<>(new b_2(uri), new ObbDataFetcher(uri));
    }

    @Override
    public final boolean a(@NonNull UriKey obbFile) {
        return true;
    }

    public static final class FileModelLoaderFactory implements p_2<UriKey, InputStream> {
        @NonNull
        @Override
        public final o_2<UriKey, InputStream> a(@NonNull s_2 multiFactory) {
            return new FileModelLoader();
        }
    }
}
