/*
 * Holds the criteria for choosing files: a part of the name, a list of suffixes, a set of
 * mime-type prefixes and a set of banned extensions. No matching happens in this class. The fields
 * are only stored and read, and the getters return the live collections, so edits made through
 * them change this filter.
 */
package com.fenlerel.connect.common.files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileFilter {

    //filter by part of the name
    private String substring = "";

    //filter by file type
    private List<String> suffixes = new ArrayList<>();

    //filter by mime type prefix
    private Set<String> mimePrefixes = new HashSet<>();

    /**
     * Starts empty and no constructor fills it, so it holds values only after the setter is called
     * or after edits through the getter.
     */
    private Set<String> bannedExtensions = new HashSet<>();

    public FileFilter() {
    }


    /**
     * Besides the substring, this seeds the suffixes with .txt and .doc, so a filter built this
     * way always starts with those two suffixes.
     */
    public FileFilter(String substring) {
        this.substring = substring;
        suffixes.addAll(Arrays.asList(".txt", ".doc"));
    }

    /**
     * A null list leaves the suffixes empty instead of failing. The given items are copied into
     * this filter's own list, so later edits to the argument do not reach this filter.
     */
    public FileFilter(String substring, List<String> suffixes) {
        this.substring = substring;
        if (suffixes != null) {
            this.suffixes.addAll(suffixes);
        }
    }

    public Set<String> getBannedExtensions() {
        return bannedExtensions;
    }

    public Set<String> getMimePrefixes() {
        return mimePrefixes;
    }

    public String getSubstring() {
        return substring;
    }

    public List<String> getSuffixes() {
        return suffixes;
    }

    public void setBannedExtensions(Set<String> bannedExtensions) {
        this.bannedExtensions = bannedExtensions;
    }

    public void setMimePrefixes(Set<String> mimePrefixes) {
        this.mimePrefixes = mimePrefixes;
    }

    public void setSubstring(String substring) {
        this.substring = substring;
    }

    /**
     * Stores the given list itself, not a copy, unlike the two-argument constructor. A null
     * argument is stored as null.
     */
    public void setSuffixes(List<String> suffixes) {
        this.suffixes = suffixes;
    }
}
