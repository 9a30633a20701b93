package crashreport;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter used for accepting only error reports
 */
public final class ErrorReportFilter implements FilenameFilter {

	public ErrorReportFilter() {

	}

	@Override
	public final boolean accept(File dir, String name) {
		// Matches only by name prefix, case-sensitively; the directory is ignored.
		return name.startsWith("error_report_");
	}

}
