package app.market;

/**
 * Package names of the maker's other apps (and the mail app it offers), as their store links
 * name them (premium.edition.BaseEditionConfig).
 */
public final class KnownPackages {
    /** The office suite. */
    public static final String[] officePackages = {"com.fenlerel.office"};
    /** The file manager (it hosts SaveHandlerActivity and the data providers). */
    public static final String[] fileManagerPackages = {"com.fenlerel.fileman"};
    /** The e-book reader. */
    public static final String[] readerPackages = {"com.fenlerel.ubreader_west"};
    /** The scanner. */
    public static final String[] scannerPackages = {"com.fenlerel.mobiscanner"};
    /** The mail app that opens .eml files. */
    public static final String[] mailPackages = {"org.kman.AquaMail"};
}
