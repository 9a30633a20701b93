/*
 * Glide model loader that turns every UriKey into an InputStream. buildLoadData keys the request
 * by the UriKey itself and hands fetching to ObbDataFetcher, ignoring the requested width, height
 * and options. The nested factory builds a new loader each time Glide asks and has nothing to
 * release on teardown.
 */
package com.fenlerel.fc_common.imageviewer;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

import app.imageload.ObbDataFetcher;
import app.imageload.UriKey;

public final class FileModelLoader implements ModelLoader<UriKey, InputStream> {

    @NonNull
    @Override
    public final ModelLoader.LoadData<InputStream> buildLoadData(@NonNull UriKey uri, int width, int height, @NonNull Options options) {
        return new ModelLoader.LoadData<>(new ObjectKey(uri), new ObbDataFetcher(uri));
    }

    @Override
    public final boolean handles(@NonNull UriKey obbFile) {
        // Accepts every UriKey, whatever its value.
        return true;
    }

    public static final class FileModelLoaderFactory implements ModelLoaderFactory<UriKey, InputStream> {
        @NonNull
        @Override
        public final ModelLoader<UriKey, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new FileModelLoader();
        }

        @Override
        public final void teardown() {
        }
    }
}
