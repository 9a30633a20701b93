/*
 * Describes one pricing plan as a mutable bean: an id and product string, three string-to-string
 * maps for name, description and features, an account count, a storage size in bytes,
 * per-device-type limits and free metadata. Every map starts empty, so the getters return non-null
 * maps unless a setter stores null. They return the live map, so a caller who changes it changes
 * this config.
 */
package com.fenlerel.connect.common.beans;

import java.util.HashMap;
import java.util.Map;

public class PricingPlanConfig {

    @Override
    public String toString() {
        return "PricingPlanConfig{" +
                "id='" + id + '\'' +
                ", product='" + product + '\'' +
                ", name=" + name +
                ", description=" + description +
                ", features=" + features +
                ", numberOfAccounts=" + numberOfAccounts +
                ", storageInBytes=" + storageInBytes +
                ", maximumDevices=" + maximumDevices +
                ", metadata=" + metadata +
                '}';
    }

    private String id;

    private String product;

    private Map<String, String> name = new HashMap<>();

    private Map<String, String> description = new HashMap<>();

    private Map<String, String> features = new HashMap<>();

    /**
     * Boxed, so an unset account count reads as null rather than 0, and callers must tell the two
     * apart.
     */
    private Integer numberOfAccounts;

    /**
     * A primitive long, so an unset value reads as 0 bytes.
     */
    private long storageInBytes;

    /**
     * Keyed by DeviceType; a type with no entry yields null from get, not 0.
     */
    private Map<DeviceType, Integer> maximumDevices = new HashMap<>();

    /**
     * Open string pairs that no method here reads or checks.
     */
    private Map<String, String> metadata = new HashMap<>();

    public Map<String, String> getDescription() {
        return description;
    }

    public Map<String, String> getFeatures() {
        return features;
    }

    public String getId() {
        return id;
    }

    public Map<DeviceType, Integer> getMaximumDevices() {
        return maximumDevices;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public Map<String, String> getName() {
        return name;
    }

    public Integer getNumberOfAccounts() {
        return numberOfAccounts;
    }

    public String getProduct() {
        return product;
    }

    public long getStorageInBytes() {
        return storageInBytes;
    }

    public void setDescription(Map<String, String> description) {
        this.description = description;
    }

    public void setFeatures(Map<String, String> features) {
        this.features = features;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaximumDevices(Map<DeviceType, Integer> maximumDevices) {
        this.maximumDevices = maximumDevices;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public void setNumberOfAccounts(Integer numberOfAccounts) {
        this.numberOfAccounts = numberOfAccounts;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setStorageInBytes(long storageInBytes) {
        this.storageInBytes = storageInBytes;
    }
}
