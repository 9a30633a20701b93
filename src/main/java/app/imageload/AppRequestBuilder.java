/*
 * Narrows a Glide request builder to its own type: most overrides call the matching superclass
 * method and cast the result to AppRequestBuilder, so chained calls keep this class. If the
 * superclass returned some other builder type, these casts would throw ClassCastException.
 * AppRequestManager.as creates these builders. E, a, clone and i are the overrides that do not
 * simply cast their own super call.
 */
package app.imageload;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class AppRequestBuilder<TranscodeType> extends RequestBuilder {
    /**
     * Passes all four arguments straight to the superclass; AppRequestManager.as supplies them
     * from its inherited fields b and d.
     */
    public AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder E(@Nullable Object model) {
        // E does not call super.E; it passes the same model to F and casts whatever F returns.
        return (AppRequestBuilder) F(model);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder D(@Nullable t0.d_2 listener) {
        return (AppRequestBuilder) super.D(listener);
    }

    @Override
    @CheckResult
    public final AppRequestBuilder<TranscodeType> c_4() {
        return (AppRequestBuilder) super.c_4();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 a(@NonNull t0.a_2 options) {
        // a calls the superclass y_3, not super.a, so a and the y_3 override at the end of the
        // class take the same path.
        return (AppRequestBuilder) super.y_3(options);
    }

    @Override
    @CheckResult
    public final Object clone() throws CloneNotSupportedException {
        // clone reuses the c_4 override above, so the copy comes back already cast to
        // AppRequestBuilder.
        return c_4();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 d(@NonNull Class resourceClass) {
        return (AppRequestBuilder) super.d(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 e(@NonNull d0.e cacheStrategy) {
        return (AppRequestBuilder) super.e(cacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 f() {
        return (AppRequestBuilder) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 g(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder) super.g(strategy);
    }

    // marks this request as locked
    @Override
    @NonNull
    public final t0.a_2 i() {
        // Nothing from the superclass runs and no copy is made. The flag is set on this instance
        // and the same object is returned, so later chained calls still change this builder; this
        // override also carries no @CheckResult.
        d0_3 = true;
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 j() {
        return (AppRequestBuilder) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 l() {
        return (AppRequestBuilder) super.l();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 n(int width, int height) {
        return (AppRequestBuilder) super.n(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 o(@Nullable Drawable placeholder) {
        return (AppRequestBuilder) super.o(placeholder);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 p() {
        return (AppRequestBuilder) super.p();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 r(@NonNull b0.c_2 option, @NonNull Object value) {
        return (AppRequestBuilder) super.r(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 s(@NonNull b0.b_2 key) {
        return (AppRequestBuilder) super.s(key);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 t() {
        return (AppRequestBuilder) super.t();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 w() {
        return (AppRequestBuilder) super.w();
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder x(@Nullable t0.d_2 listener) {
        // x and D both take a listener and hand it to their own superclass methods with the same
        // cast.
        return (AppRequestBuilder) super.x(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestBuilder y_3(@NonNull t0.a_2 options) {
        return (AppRequestBuilder) super.y_3(options);
    }
}
