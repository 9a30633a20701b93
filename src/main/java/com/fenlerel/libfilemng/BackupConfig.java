/*
 * Holds the backup settings: which directories are backed up, the camera folder, and the flags for
 * roaming, mobile data, images, videos and backup on/off. fromJson reads a JSON envelope whose
 * "type" names the class and whose "serialized" holds the Jackson form, and keeps the raw text so
 * basedOnSameJson can later tell whether stored JSON has changed; toJson writes back through
 * TypedJson. addFrom merges another config by OR-ing its flags and adding only enabled
 * directories, while setDirs and setDirEnabled replace or edit the directory map and report
 * whether no directory is left enabled.
 */
package com.fenlerel.libfilemng;

import app.support2.MapUtils;
import serialization.TypedJson;
import app.support.SupportHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.io.CommandServer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson reads and writes fields directly, private ones included, and ignores getters, so getDirs
 * and isEmpty are not treated as JSON properties.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE
)
public class BackupConfig
{
    /**
     * Maps a directory path to its enabled flag; it stays null until setDirs or addFrom creates
     * it, and every reader treats null as no directory enabled.
     */
    @Nullable
    private Map<String, Boolean> dirs;
    @Nullable
    private String cameraDirPath;
    /**
     * The raw JSON this instance was parsed from, excluded from serialization so it never appears
     * in its own output.
     */
    @JsonIgnore
    @Nullable
    private String oldJson;
    public boolean shouldBackUpInRoaming;
    public boolean shouldBackUpInMobileData;
    public boolean shouldBackUpImages;
    public boolean shouldBackUpVideos;
    public boolean isBackUpOn;
    public boolean cameraDirFoundOnce;

    public BackupConfig()
    {
    }

    @NonNull
    public static BackupConfig fromJson(String json)
    {
        try
        {
            final JSONObject o = new JSONObject(json);
            final String typeName = o.optString("type");
            final String serialized = o.optString("serialized");
            final BackupConfig res;
            if (typeName != null && serialized != null)
            {
                // The class is loaded without being initialized, and it must be BackupConfig or a
                // subclass before Jackson builds it; any other name lands in the catch below.
                Class<?> type = Class.forName(typeName, false, BackupConfig.class.getClassLoader());
                if (!BackupConfig.class.isAssignableFrom(type))
                    throw new ClassNotFoundException(typeName);
                res = (BackupConfig) CommandServer.MAPPER.readValue(serialized, type);
            }
            else
                res = null;
            res.oldJson = json;
            return res;
        }
        catch (JSONException | IOException | ClassNotFoundException e)
        {
            Debug.wtf(e);
        }
        // Parse, I/O and class lookup failures all end here with a fresh config: every flag false
        // and no directories.
        return new BackupConfig();
    }

    /**
     * Flags can only be switched on: a flag that is true in either config stays true. The camera
     * path is copied as it is, even when it is null.
     */
    public void addFrom(BackupConfig config)
    {
        this.isBackUpOn |= config.isBackUpOn;
        this.cameraDirFoundOnce |= config.cameraDirFoundOnce;
        this.shouldBackUpInRoaming |= config.shouldBackUpInRoaming;
        this.shouldBackUpInMobileData |= config.shouldBackUpInMobileData;
        this.shouldBackUpImages |= config.shouldBackUpImages;
        this.shouldBackUpVideos |= config.shouldBackUpVideos;
        this.cameraDirPath = config.cameraDirPath;
        final Map<String, Boolean> addDirs = config.dirs;
        if (addDirs == null)
            return;
        for (Map.Entry<String, Boolean> e : addDirs.entrySet())
        {
            // Disabled entries are skipped, so merging never turns off a directory. For example,
            // merging {a:true, b:false} into {b:true} gives {a:true, b:true}.
            if (!e.getValue())
                continue;
            if (dirs == null)
                dirs = new HashMap<>();
            dirs.put(e.getKey(), Boolean.TRUE);
        }
    }

    /**
     * Only fromJson sets oldJson, so a config built with the constructor always answers false.
     */
    public boolean basedOnSameJson(String json)
    {
        if (oldJson == null)
            return false;
        else
            return oldJson.equals(json);
    }

    @Nullable
    public String getCameraDirPath()
    {
        return cameraDirPath;
    }

    @NonNull
    public Map<String, Boolean> getDirs()
    {
        if (dirs == null)
            return Collections.emptyMap();
        // This is a read-only view of the live map, so later setDirEnabled calls show through it.
        return Collections.unmodifiableMap(dirs);
    }

    public boolean isDirEnabled(String path)
    {
        if (dirs == null)
            return false;
        final String trimmed;
        final char lastChar = path.charAt(path.length() - 1);
        if (lastChar == '/')
            trimmed = SupportHelper.trimmedSubstring(1, 0, path);
        else
            trimmed = path;
        Boolean val = dirs.get(trimmed);
        if (val == null)
            return false;
        return val;
    }

    /**
     * Returns true when there is no map or when every value is false; for example, {a:false}
     * counts as empty.
     */
    public boolean isEmpty()
    {
        if (this.dirs == null)
            return true;
        for (Boolean bool : this.dirs.values())
            if (bool)
                return false;
        return true;
    }

    public void saveDeviceInfo()
    {
    }

    /**
     * Returns true when the change leaves no directory enabled, and enabling always returns false.
     * When there is no map, nothing is stored and true is returned.
     */
    public boolean setDirEnabled(@NonNull String path, boolean enabled)
    {
        if (dirs == null)
            return true;
        dirs.put(path, Boolean.valueOf(enabled));
        if (enabled)
            return false;
        return MapUtils.allValuesFalse(dirs);
    }

    public boolean setDirs(@NonNull Map<String, Boolean> dirs, @Nullable String cameraDirPath)
    {
        // The caller's map is copied, so later changes to it do not reach this config.
        this.dirs = new HashMap<>(dirs);
        if (cameraDirPath != null)
        {
            // A null camera path keeps the previous path and leaves cameraDirFoundOnce unchanged.
            this.cameraDirFoundOnce = true;
            this.cameraDirPath = cameraDirPath;
        }
        // Gives the same kind of result as setDirEnabled: true when no directory in the new map is
        // enabled.
        return MapUtils.allValuesFalse(dirs);
    }

    @NonNull
    public String toJson()
    {
        try
        {
            JSONObject result = TypedJson.toJsonObject(this);
            return result.toString();
        }
        catch (IOException | JSONException e)
        {
            // Errors are logged, and an empty string is returned instead of throwing.
            Debug.wtf(e);
            return "";
        }
    }
}
