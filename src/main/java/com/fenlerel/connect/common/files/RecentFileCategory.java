/*
 * Fixed string names for recent-file categories. Note that the constant others holds the value
 * other.
 */
package com.fenlerel.connect.common.files;

public interface RecentFileCategory {
    String documents = "documents";
    String spreadsheets = "spreadsheets";
    String presentations = "presentations";
    String pictures = "pictures";
    String pdfs = "pdfs";
    String video = "video";
    String music = "music";
    String archives = "archives";
    String others = "other";
}
