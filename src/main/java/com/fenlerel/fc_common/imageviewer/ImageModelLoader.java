/*
 * Adapts ImageModel objects to InputStream loading: a() accepts every model, b() pairs a u0.b_2
 * built from the model with an ImageFetcher for that model, and the Factory hands out a fresh
 * loader on each call without using its r_2 argument.
 */
package com.fenlerel.fc_common.imageviewer;

import androidx.annotation.NonNull;

import f0.n_2;
import f0.o_2;
import f0.r_2;

import java.io.InputStream;

import app.imageviewer.ImageFetcher;
import app.imageviewer.ImageModel;

public class ImageModelLoader implements n_2<ImageModel, InputStream> {

    @Override
    public boolean a(@NonNull ImageModel imageModel) {
        return true;
    }

    @NonNull
    @Override
    public n_2.a_2<InputStream> b(@NonNull ImageModel imageModel, int width, int height, @NonNull z.d_2 options) {
        return new n_2.a_2<>(new u0.b_2(imageModel), new ImageFetcher(imageModel));
    }

    public static class Factory implements o_2<ImageModel, InputStream> {

        @NonNull
        @Override
        public n_2<ImageModel, InputStream> a(@NonNull r_2 multiFactory) {
            return new ImageModelLoader();
        }
    }
}
