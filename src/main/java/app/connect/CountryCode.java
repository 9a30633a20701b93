/*
 * Holds an ISO code and a numeric code read from JSON, with instances ordered by their ISO string.
 */
package app.connect;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson binds only through the annotated getters and setters because the fields are ignored, and
 * unknown keys are skipped instead of failing. The empty constructor lets Jackson create
 * instances.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountryCode implements Comparable<CountryCode> {

    @JsonIgnore
    public String iso;
    @JsonIgnore
    public int code;

    public CountryCode(String iso, int code) {
        this.iso = iso;
        this.code = code;
    }

    public CountryCode() {
    }

    @JsonProperty("code")
    public int getCode ( ) {
        return code;
    }

    @JsonProperty("iso")
    public String getIso ( ) {
        return iso;
    }

    @JsonProperty("code")
    public void setCode (int code ) {
        this.code = code;
    }

    @JsonProperty("iso")
    public void setIso (String iso ) {
        this.iso = iso;
    }

    /**
     * Compares the iso strings lexicographically, so every instance being sorted needs a non-null
     * iso.
     */
    @Override
    public int compareTo(@NonNull CountryCode countryCode) {
        return iso.compareTo(countryCode.iso);
    }
}
