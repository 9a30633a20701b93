/*
 * Wraps one stored data item of a device: its key, the id of the device it belongs to, its value
 * as an already serialized string, and when it was last modified. The class only holds and prints
 * these values and does no serialization itself. The String-argument constructor sets a random key
 * and a fixed parent, and leaves modified null.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.UUID;

@Description("Device data item wrapper")
public class DeviceDataResult {

    @Description("Key of the data item")
    @Example("any-key")
    private String key;

    @Description("Id of the device")
    @Example(builder = Example.UUIDBuilder.class)
    private String parent;

    @Description("The value of the data item")
    @Example("{any-value:1}")
    private String serializedValue;

    @Description("Modification date")
    private Date modified;

    public String getKey() {
        return key;
    }

    public Date getModified() {
        return modified;
    }

    public String getParent() {
        return parent;
    }

    public String getSerializedValue() {
        return serializedValue;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Takes the value already in serialized form, and nothing here parses or checks it.
     */
    public void setSerializedValue(String value) {
        this.serializedValue = value;
    }

    @Override
    public String toString() {
        // Prints every field, including the full serialized value, so a long value makes a long
        // line. A null modified prints as null.
        return "DeviceDataResult{" +
                "key='" + key + '\'' +
                ", parent='" + parent + '\'' +
                ", serializedValue='" + serializedValue + '\'' +
                ", modified=" + modified +
                '}';
    }

    public DeviceDataResult() {

    }

    public DeviceDataResult(String serializedValue) {
        // A random UUID key, so instances built this way do not share keys in practice.
        this.key = UUID.randomUUID().toString();
        this.parent = "deviceId";
        this.serializedValue = serializedValue;
    }
}
