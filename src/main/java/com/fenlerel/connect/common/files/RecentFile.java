/*
 * Records one recent access to a file: the file result, its owner, a category string, a timestamp,
 * and whether the file was opened, modified or created. It also holds a separate favorite date and
 * free-form string metadata.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.AccountProfile;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecentFile {
    public enum Type {
        opened,
        modified,
        created
    }
    private String category;
    private Date date;
    /**
     * The full constructor never sets this, so it starts as null.
     */
    private Date favorite;
    private FileResult result;
    private AccountProfile owner;
    private Type type;
    /**
     * Starts as an empty map, but the full constructor and the setter store the given map as is,
     * which may be null.
     */
    private Map<String, String> metadata = new HashMap<String, String>();

    public RecentFile() {
    }

    public RecentFile(FileResult result, AccountProfile owner, String category, Date date, Type type, Map<String, String> metadata) {
        this.result = result;
        this.owner = owner;
        this.category = category;
        this.date = date;
        this.type = type;
        this.metadata = metadata;
    }

    public String getCategory() {
        return category;
    }

    public Date getDate() {
        return date;
    }

    public Date getFavorite() {
        return favorite;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public AccountProfile getOwner() {
        return owner;
    }

    public FileResult getResult() {
        return result;
    }

    public Type getType() {
        return type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFavorite(Date favorite) {
        this.favorite = favorite;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setOwner(AccountProfile owner) {
        this.owner = owner;
    }

    public void setResult(FileResult result) {
        this.result = result;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
