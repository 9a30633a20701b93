package config.container;

import androidx.annotation.NonNull;

/**
 * One parameter of a config container variable or trigger condition: its type (e.g. "template"),
 * key and value as read from the container.
 */
public final class Parameter {
    @NonNull public final String type;
    @NonNull public final String key;
    public final String value;

    public Parameter(@NonNull String type, @NonNull String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }
}
