// Stand-in for the Box Android SDK's BoxItem (the SDK is not served; see content/BoxConfig).
package com.box.androidsdk.content.models;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class BoxItem extends BoxEntity {

    private static final long serialVersionUID = 1L;

    /** The "permissions" of an item; JSON key "can_download" is CAN_DOWNLOAD and so on. */
    public enum Permission {
        /**
         * This stub knows only these six permissions, unlike the SDK's enum, which also has others
         * such as CAN_COMMENT and CAN_SET_SHARE_ACCESS, so getPermissions skips keys like
         * "can_comment" even when they are true.
         */
        CAN_DOWNLOAD, CAN_UPLOAD, CAN_RENAME, CAN_DELETE, CAN_SHARE, CAN_PREVIEW
    }

    public BoxItem(JSONObject object) {
        super(object);
    }

    public String getName() {
        return getPropertyAsString("name");
    }

    public Long getSize() {
        return getPropertyAsLong("size");
    }

    public Date getModifiedAt() {
        return parseDate(getPropertyAsString("modified_at"));
    }

    public BoxFolder getParent() {
        JSONObject parent = getPropertyAsJsonObject("parent");
        return parent != null ? new BoxFolder(parent) : null;
    }

    public EnumSet<Permission> getPermissions() {
        JSONObject p = getPropertyAsJsonObject("permissions");
        if (p == null) {
            return null;
        }
        EnumSet<Permission> set = EnumSet.noneOf(Permission.class);
        for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!p.optBoolean(key)) {
                continue;
            }
            for (Permission permission : Permission.values()) {
                if (permission.name().equalsIgnoreCase(key)) {
                    set.add(permission);
                }
            }
        }
        return set;
    }

    static Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(text);
            } catch (ParseException | IllegalArgumentException ignored) {
                // try the next form
            }
        }
        return null;
    }
}
