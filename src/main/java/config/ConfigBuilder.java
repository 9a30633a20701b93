/*
 * Self-typed builder whose registerType returns the concrete type T, so registrations chain
 * without casts.
 */
package config;

import androidx.annotation.NonNull;

import encoding.TypeEncoder;

public interface ConfigBuilder<T extends ConfigBuilder<T>> {
    @NonNull
    <U> T registerType(@NonNull Class<U> clazz, @NonNull TypeEncoder<? super U> valueEncoder);
}
