package adcore;

/**
 * A banner's fallback content that tells which in-house promotion it shows ("FenlerelApps" or
 * "OfficeSuiteForPC"), so a click on it opens the matching page.
 */
public interface FailbackAdView {
    String getFailbackType();
}
