/*
 * Gson model of audio properties with one field per JSON key. Boxed types let a missing key stay
 * null instead of zero. setRawObject keeps nothing from the raw JSON.
 */
package onedrive.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.onedrive.sdk.serializer.IJsonBackedObject;
import com.onedrive.sdk.serializer.ISerializer;

public class AudioMetadata implements IJsonBackedObject {
    @SerializedName("album")
    public String album;
    @SerializedName("albumArtist")
    public String albumArtist;
    @SerializedName("artist")
    public String artist;
    @SerializedName("bitrate")
    public Long bitrate;
    @SerializedName("composers")
    public String composers;
    @SerializedName("copyright")
    public String copyright;
    /**
     * The disc number and disc count are held as Short, while the track fields and year use
     * Integer.
     */
    @SerializedName("disc")
    public Short disc;
    @SerializedName("discCount")
    public Short discCount;
    @SerializedName("duration")
    public Long duration;
    @SerializedName("genre")
    public String genre;
    /**
     * A missing flag stays null, which is distinct from false.
     */
    @SerializedName("hasDrm")
    public Boolean hasDrm;
    @SerializedName("isVariableBitrate")
    public Boolean isVariableBitrate;
    @SerializedName("title")
    public String title;
    @SerializedName("track")
    public Integer track;
    @SerializedName("trackCount")
    public Integer trackCount;
    @SerializedName("year")
    public Integer year;

    @Override
    public final void setRawObject(ISerializer serializer, JsonObject jsonObject) {
    }
}
