/*
 * Configures Glide for the app. Decoded bitmaps and GIF frames prefer ARGB_8888, the default disk
 * cache executor is set explicitly, modules declared in the manifest are not scanned, and UriKey
 * models load through FileModelLoader. It also owns the single-thread executor that ImageFragment
 * uses for thumbnail lookups.
 */
package com.fenlerel.fc_common.imageviewer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.imageload.UriKey;

/**
 * Glide module that overrides some default options.
 */
@GlideModule
public class MyModule extends AppGlideModule {
    /**
     * One worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService DISK_CACHE_SERVICE = Executors.newSingleThreadExecutor();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        RequestOptions options = new RequestOptions();
        // ARGB_8888 uses four bytes per pixel, so a 4000 by 3000 image decodes to about 48 MB.
        options = options.set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888);
        options = options.set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888);
        builder.setDefaultRequestOptions(options);
        builder.setDiskCacheExecutor(GlideExecutor.newDiskCacheExecutor());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from looking for modules declared in the manifest, so only
        // this module's settings apply.
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        FileModelLoader.FileModelLoaderFactory f = new FileModelLoader.FileModelLoaderFactory();
        // Routes every UriKey to an InputStream through FileModelLoader, ahead of the default
        // loaders.
        registry.prepend(UriKey.class, InputStream.class, f);
    }
}
