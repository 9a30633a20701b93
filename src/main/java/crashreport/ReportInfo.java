/*
 * Describes a stored report by its name and its file.
 */
package crashreport;

import java.io.File;

public interface ReportInfo {

	String getReportName();

	File getReportFile();

}
