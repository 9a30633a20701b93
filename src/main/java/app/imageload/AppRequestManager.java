/*
 * Makes every builder it hands out an AppRequestBuilder and every options object it applies an
 * AppRequestOptions. as is the single place builders are created; k, j and load all reach it.
 */
package app.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import q0.j_2;
import q0.o_2;

public final class AppRequestManager extends RequestManager {
    @SuppressWarnings({"checkstyle:JavadocMethod", "checkstyle:MethodName"})
    public AppRequestManager(@NonNull Glide glide, @NonNull j_2 lifecycle,
                             @NonNull o_2 treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder as(@NonNull Class resourceClass) {
        return new AppRequestBuilder<>(b, this, resourceClass, d);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder k() {
        return (AppRequestBuilder) as(Drawable.class);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder j() {
        // Works like k but for Bitmap, with the shared RequestManager.y options applied through
        // the y_3 override.
        return (AppRequestBuilder) as(Bitmap.class).y_3(RequestManager.y);
    }

    @CheckResult
    @NonNull
    @Override
    public final RequestBuilder load(@Nullable Object model) {
        // load starts from k, so a model given without an explicit type loads as a Drawable.
        return (AppRequestBuilder) k().E(model);
    }

    @SuppressWarnings("checkstyle:JavadocMethod")
    @Override
    public final void p(final @NonNull t0.e toApply) {
        // Options of any other t0.e type are first copied into a fresh AppRequestOptions, so the
        // superclass p only ever receives this class.
        if (toApply instanceof AppRequestOptions) {
            super.p(toApply);
        } else {
            super.p(new AppRequestOptions().applyOptions(toApply));
        }
    }
}
