/*
 * Mutable value holder for a circular geographic trigger area, with value-based equality and
 * hashing.
 */
package triggers;

import org.jetbrains.annotations.NotNull;

public final class TriggerGeoRadius {
    public double latitude;
    public double longitude;
    public double radius;

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TriggerGeoRadius)) {
            return false;
        }
        TriggerGeoRadius triggerGeoRadius = (TriggerGeoRadius) obj;
        double d = triggerGeoRadius.latitude;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode, so equal objects always hash alike.
        return Double.compare(this.latitude, d) == 0 && Double.compare(this.longitude, triggerGeoRadius.longitude) == 0 && Double.compare(this.radius, triggerGeoRadius.radius) == 0;
    }

    public final int hashCode() {
        // This computes 31*(31*hash(latitude) + hash(longitude)) + hash(radius). Because the
        // fields are mutable, changing one after the object is stored in a hash collection breaks
        // later lookups.
        return Double.hashCode(this.radius) + ((Double.hashCode(this.longitude) + (Double.hashCode(this.latitude) * 31)) * 31);
    }

    @NotNull
    public final String toString() {
        return "TriggerGeoRadius(latitude=" + this.latitude + ", longitude=" + this.longitude + ", radius=" + this.radius + ")";
    }
}
