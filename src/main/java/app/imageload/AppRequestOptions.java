/*
 * Narrows the options type t0.e to AppRequestOptions: every override except i calls the superclass
 * and casts the result, so chained option calls keep this class. applyOptions is the one added
 * method; AppRequestManager.p uses it to turn foreign options into a new instance. i instead
 * changes this instance in place and returns it without any superclass call.
 */
package app.imageload;

import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class AppRequestOptions extends t0.e {

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 a(@NonNull t0.a_2 options) {
        // a and applyOptions make the same super.a call; a only differs in keeping the inherited
        // return type.
        return (AppRequestOptions) super.a(options);
    }

    @Override
    @NonNull
    public final t0.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    @CheckResult
    public final t0.a_2 c_4() {
        return (AppRequestOptions) super.c_4();
    }

    @Override
    @CheckResult
    public final Object clone() throws CloneNotSupportedException {
        // clone goes straight to super.c_4 rather than through the c_4 override, with the same
        // cast, so both return the same type.
        return (AppRequestOptions) super.c_4();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 d(@NonNull Class resourceClass) {
        return (AppRequestOptions) super.d(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 e(@NonNull d0.e cacheStrategy) {
        return (AppRequestOptions) super.e(cacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 f() {
        return (AppRequestOptions) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 g(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.g(strategy);
    }

    // marks these options as locked
    @Override
    @NonNull
    public final t0.a_2 i() {
        // Unlike the other overrides, no superclass method runs and no new object is made; the
        // same instance comes back, so later changes still reach it.
        d0_3 = true;
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 j() {
        return (AppRequestOptions) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 n(int width, int height) {
        return (AppRequestOptions) super.n(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 o(@Nullable Drawable placeholder) {
        return (AppRequestOptions) super.o(placeholder);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 p() {
        return (AppRequestOptions) super.p();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 r(@NonNull b0.c_2 option, @NonNull Object value) {
        return (AppRequestOptions) super.r(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 s(@NonNull b0.b_2 key) {
        return (AppRequestOptions) super.s(key);
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 t() {
        return (AppRequestOptions) super.t();
    }

    @Override
    @CheckResult
    @NonNull
    public final t0.a_2 w() {
        return (AppRequestOptions) super.w();
    }

    @CheckResult
    @NonNull
    public final AppRequestOptions applyOptions(@NonNull t0.a_2<?> options) {
        // applyOptions has no inherited counterpart; it calls super.a on this instance and casts,
        // so new AppRequestOptions().applyOptions(x) returns what super.a gives for x, typed as
        // AppRequestOptions.
        return (AppRequestOptions) super.a(options);
    }
}
