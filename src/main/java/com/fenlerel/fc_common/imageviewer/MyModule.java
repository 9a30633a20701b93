package com.fenlerel.fc_common.imageviewer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;

import h0.q_2;
import h0.s_2;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import o0.i_2;

import t0.e;

import app.imageload.UriKey;

/**
 * Glide module that overrides some default options.
 */
public class MyModule extends r0.a_2 {
    /**
     * Single thread, so thumbnail lookups from all pages run one at a time in submission order.
     */
    public static final ExecutorService DISK_CACHE_SERVICE = Executors.newSingleThreadExecutor();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        e options = new e();
        // Both decode options prefer ARGB_8888, 4 bytes per pixel, so a 1000×1000 image takes
        // about 4 MB.
        options = options.r(com.bumptech.glide.load.resource.bitmap.a_2.f, DecodeFormat.PREFER_ARGB_8888);
        options = (e) options.r(i_2.a, DecodeFormat.PREFER_ARGB_8888);
        builder.m = new com.bumptech.glide.e(options);
        builder.h = g0.a_2.b();
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide then skips scanning the manifest for modules, so only annotated modules are
        // applied.
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        FileModelLoader.FileModelLoaderFactory f = new FileModelLoader.FileModelLoaderFactory();
        q_2 reg = registry.a;
        synchronized (reg) {
            s_2 factories = reg.a;
            synchronized (factories) {
                // Routes every UriKey to an InputStream through FileModelLoader.
                factories.a(UriKey.class, InputStream.class, f, false);
            }
            // Drop cached loaders so the new factory takes effect.
            reg.b.a.clear();
        }
    }
}
