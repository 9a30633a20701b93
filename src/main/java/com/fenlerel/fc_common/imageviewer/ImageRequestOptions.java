/*
 * Final options subclass of r0.d_2 whose overrides call the superclass and cast the returned value
 * to ImageRequestOptions, which throws ClassCastException if the superclass hands back another
 * type. clone and c_4 both go through super.c_4, i sets the inherited c0 field on this instance,
 * and applyOptions offers the merge of a with an ImageRequestOptions return type so callers can
 * skip the cast.
 */
package com.fenlerel.fc_common.imageviewer;

import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

public final class ImageRequestOptions extends r0.d_2 {
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull BaseRequestOptions options) {
        // Merges through super.a, whereas the builder class routes its a through y_3.
        return (ImageRequestOptions) super.a(options);
    }

    @Override
    @NonNull
    public BaseRequestOptions b() {
        // Unlike most overrides here it carries no CheckResult, so ignoring its return value draws
        // no lint warning.
        return (ImageRequestOptions) super.b();
    }

    @Override
    @CheckResult
    public BaseRequestOptions c_4() {
        return (ImageRequestOptions) super.c_4();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Calls super.c_4 directly rather than the c_4 override above; both cast to this type, so
        // the outcome is the same.
        return (ImageRequestOptions) super.c_4();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions d(@NonNull Class resourceClass) {
        return (ImageRequestOptions) super.d(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions e(@NonNull b0.d_2 cacheStrategy) {
        return (ImageRequestOptions) super.e(cacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions f() {
        return (ImageRequestOptions) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions g(@NonNull DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.g(strategy);
    }

    @Override
    @NonNull
    public BaseRequestOptions i() {
        // Mutates this object and returns it; the superclass's i is not called.
        c0 = true;
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions j() {
        return (ImageRequestOptions) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions k() {
        return (ImageRequestOptions) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions l() {
        return (ImageRequestOptions) super.l();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions n(int width, int height) {
        return (ImageRequestOptions) super.n(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions o(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.o(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions p(@NonNull Priority priority) {
        return (ImageRequestOptions) super.p(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions r(@NonNull z.c_2 option, @NonNull Object value) {
        return (ImageRequestOptions) super.r(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions s(@NonNull z.b_2 key) {
        return (ImageRequestOptions) super.s(key);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions t(boolean flag) {
        return (ImageRequestOptions) super.t(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions w(boolean flag) {
        return (ImageRequestOptions) super.w(flag);
    }

    @CheckResult
    @NonNull
    public ImageRequestOptions applyOptions(@NonNull BaseRequestOptions<?> options) {
        // Same merge as a, but typed as ImageRequestOptions and taking BaseRequestOptions<?>, so
        // chained calls keep this type without a cast.
        return (ImageRequestOptions) super.a(options);
    }
}
