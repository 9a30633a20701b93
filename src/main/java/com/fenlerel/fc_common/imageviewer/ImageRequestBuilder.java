/*
 * Subclass of Glide's RequestBuilder whose overrides mostly call the superclass and cast the
 * result back to ImageRequestBuilder, so a result of any other type fails at once with
 * ClassCastException. A few overrides differ: E routes through F, a routes through y_3, clone goes
 * through c_4, and i sets the inherited c0 field on this instance instead of calling up. Most
 * declared return types stay RequestBuilder or BaseRequestOptions, so callers still need their own
 * cast to keep the subtype.
 */
package com.fenlerel.fc_common.imageviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder {
    public ImageRequestBuilder(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder D(@Nullable r0.c_2 listener) {
        // Listener handling is left entirely to super.D; only the returned value is cast.
        return (ImageRequestBuilder) super.D(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder E(@Nullable Object model) {
        // Calls F rather than super.E, so whatever F does, including any subclass override of it,
        // decides the outcome.
        return (ImageRequestBuilder) F(model);
    }

    @Override
    @CheckResult
    public ImageRequestBuilder<TranscodeType> c_4() {
        return (ImageRequestBuilder) super.c_4();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull BaseRequestOptions options) {
        // Merges options through super.y_3, the same call the y_3 override below makes, so a and
        // y_3 give the same result for the same options.
        return (ImageRequestBuilder) super.y_3(options);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Delegates to this class's own c_4, so a clone is checked as an ImageRequestBuilder
        // before it is returned.
        return c_4();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions d(@NonNull Class resourceClass) {
        return (ImageRequestBuilder) super.d(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions e(@NonNull b0.d_2 cacheStrategy) {
        return (ImageRequestBuilder) super.e(cacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions f() {
        return (ImageRequestBuilder) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions g(@NonNull DownsampleStrategy strategy) {
        return (ImageRequestBuilder) super.g(strategy);
    }

    @Override
    @NonNull
    public BaseRequestOptions i() {
        // Changes this instance in place and returns it uncast; unlike the other overrides it does
        // not call the superclass.
        c0 = true;
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions j() {
        return (ImageRequestBuilder) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions k() {
        return (ImageRequestBuilder) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions l() {
        return (ImageRequestBuilder) super.l();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions n(int width, int height) {
        return (ImageRequestBuilder) super.n(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions o(@Nullable Drawable drawable) {
        return (ImageRequestBuilder) super.o(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions p(@NonNull Priority priority) {
        return (ImageRequestBuilder) super.p(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions r(@NonNull z.c_2 option, @NonNull Object value) {
        return (ImageRequestBuilder) super.r(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions s(@NonNull z.b_2 key) {
        return (ImageRequestBuilder) super.s(key);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions t(boolean flag) {
        return (ImageRequestBuilder) super.t(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions w(boolean flag) {
        return (ImageRequestBuilder) super.w(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder x(@Nullable r0.c_2 listener) {
        return (ImageRequestBuilder) super.x(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder y_3(@NonNull BaseRequestOptions options) {
        return (ImageRequestBuilder) super.y_3(options);
    }
}
