/*
 * Callback that applies its settings to a ConfigBuilder of any concrete builder type.
 */
package config;

import androidx.annotation.NonNull;

public interface BuilderConfigurator {
    void configure(@NonNull ConfigBuilder<?> configBuilder);
}
