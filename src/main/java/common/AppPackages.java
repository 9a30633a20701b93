package common;

/**
 * Package names of the maker's apps that a folder can be handed to.
 */
public final class AppPackages {
    /**
     * The cloud drive app, which also opens the bin.
     */
    public static final String[] SOLDATRA_PACKAGES = {"com.fenlerel.soldatra"};

    /**
     * The file manager app, which can manage cloud folders.
     */
    public static final String[] FC_PACKAGES = {"com.fenlerel.fc"};

    private AppPackages() {
    }

    public static String[] getFcPackages() {
        return FC_PACKAGES;
    }
}
