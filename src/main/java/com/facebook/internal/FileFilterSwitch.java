/*
 * Chooses a file name test by filterType and forwards each accept call to one static test: type 0
 * goes to Utility.b, type 1 to ErrorReportHandler.c, and any other value to
 * CrashlyticsReportPersistence.b.
 */
package com.facebook.internal;

import com.facebook.internal.instrument.errorreport.ErrorReportHandler;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter that dispatches to one of several filters, selected by filter type.
 */
public final class FileFilterSwitch implements FilenameFilter {
    /**
     * Three shared instances cover types 0, 1 and 2, so callers can reuse them.
     */
    public static final FileFilterSwitch utilityFileFilter = new FileFilterSwitch(0);
    public static final FileFilterSwitch errorReportFileFilter = new FileFilterSwitch(1);
    public static final FileFilterSwitch crashlyticsFileFilter = new FileFilterSwitch(2);

    public final int filterType;

    public FileFilterSwitch(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public boolean accept(File dir, String name) {
        switch (filterType) {
            case 0:
                return Utility.b(dir, name);
            case 1:
                return ErrorReportHandler.c(dir, name);
            // Any value other than 0 or 1, such as 2 or 7, reaches this test.
            default:
                return CrashlyticsReportPersistence.b(dir, name);
        }
    }
}
