/*
 * Supplies an enabled flag, title, subtitle, icon resource and URL for one displayed item.
 */
package filesource;

public interface AvailableOfflineInfo {
    boolean isEnabled();

    String getTitle();

    String getSubtitle();

    int getIconRes();

    String getUrl();
}
