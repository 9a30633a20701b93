/*
 * Immutable value describing a failed file conversion: an error type, non-null details text and an
 * optional result file name. equals and hashCode compare all three fields and handle a null file
 * name in both, so two errors with the same values behave as the same key in maps and sets.
 */
package app.convert;

import com.fenlerel.connect.common.fc.FileConvertErrorType;

import kotlin.jvm.internal.Intrinsics;

public final class ConvertError {
    public final FileConvertErrorType type;
    public final String details;
    public final String resultFileName;


    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = result * 31 + details.hashCode();
        // A null file name contributes 0, matching equals, which treats two null names as equal.
        result = result * 31 + (resultFileName == null ? 0 : resultFileName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ConvertError(type=" + type + ", details=" + details + ", resultFileName=" + resultFileName + ")";
    }

    /**
     * Leaves resultFileName null, for errors that produced no output file.
     */
    public ConvertError(FileConvertErrorType type, String details) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(details, "details");
        this.type = type;
        this.details = details;
        this.resultFileName = null;
    }

    public ConvertError(FileConvertErrorType type, String details, String resultFileName) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(details, "details");
        this.type = type;
        this.details = details;
        this.resultFileName = resultFileName;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ConvertError)) return false;

        ConvertError that = (ConvertError) other;
        if (this.type != that.type) return false;
        if (!Intrinsics.areEqual(this.details, that.details)) return false;
        if (!Intrinsics.areEqual(this.resultFileName, that.resultFileName)) return false;
        return true;
    }
}
