/*
 * Holds the terms of one subscription-key reservation: product, reservation and plan strings, a
 * plan title, validity as both a number and a string, an expiry value, features, and per-account
 * limits for accounts, storage and devices. Each setter returns this, so a reservation can be
 * filled in one chained expression such as new
 * SubKeyReservation().setProduct(p).setMaxAccounts(5).setValidity(30), after which
 * getMaxAccounts() gives 5.
 */
package com.fenlerel.connect.common.beans;

import java.util.HashMap;
import java.util.Map;

public class SubKeyReservation {
    private String product;
    private String reservation;
    private String pricingPlan;

    /**
     * Stored on its own; no setter keeps it in step with validity, so the two can disagree unless
     * the caller sets both.
     */
    private String validityAsString;

    private String pricingPlanTitle;
    /**
     * validity and expiresAfter are primitive longs and read 0 until set; nothing here converts or
     * checks them.
     */
    private long validity;
    private long expiresAfter;

    private Map<String, String> features = new HashMap<>();
    /**
     * Boxed limits: maxAccounts and storagePerAccount read null until set, which differs from an
     * explicit 0.
     */
    private Integer maxAccounts;
    private Long storagePerAccount;
    /**
     * Starts empty, so getDevicesPerAccount is non-null unless a setter stores null.
     */
    private Map<DeviceType, Integer> devicesPerAccount = new HashMap<>();

    public Map<DeviceType, Integer> getDevicesPerAccount() {
        return devicesPerAccount;
    }

    public long getExpiresAfter() {
        return expiresAfter;
    }

    public Map<String, String> getFeatures() {
        return features;
    }

    public Integer getMaxAccounts() {
        return maxAccounts;
    }

    public String getPricingPlan() {
        return pricingPlan;
    }

    public String getPricingPlanTitle() {
        return pricingPlanTitle;
    }

    public String getProduct() {
        return product;
    }

    public String getReservation() {
        return reservation;
    }

    public Long getStoragePerAccount() {
        return storagePerAccount;
    }

    public long getValidity() {
        return validity;
    }

    public String getValidityAsString() {
        return validityAsString;
    }

    public SubKeyReservation setDevicesPerAccount(Map<DeviceType, Integer> devicesPerAccount) {
        this.devicesPerAccount = devicesPerAccount;
        return this;
    }

    public SubKeyReservation setExpiresAfter(long expiresAfter) {
        this.expiresAfter = expiresAfter;
        return this;
    }

    public SubKeyReservation setFeatures(Map<String, String> features) {
        this.features = features;
        return this;
    }

    public SubKeyReservation setMaxAccounts(Integer maxAccounts) {
        this.maxAccounts = maxAccounts;
        return this;
    }

    public SubKeyReservation setPricingPlan(String pricingPlan) {
        this.pricingPlan = pricingPlan;
        return this;
    }

    public SubKeyReservation setPricingPlanTitle(String pricingPlanTitle) {
        this.pricingPlanTitle = pricingPlanTitle;
        return this;
    }

    public SubKeyReservation setProduct(String product) {
        this.product = product;
        return this;
    }

    public SubKeyReservation setReservation(String reservation) {
        this.reservation = reservation;
        return this;
    }

    public SubKeyReservation setStoragePerAccount(Long storagePerAccount) {
        this.storagePerAccount = storagePerAccount;
        return this;
    }

    public SubKeyReservation setValidity(long validity) {
        this.validity = validity;
        return this;
    }

    public SubKeyReservation setValidityAsString(String validityAsString) {
        this.validityAsString = validityAsString;
        return this;
    }
}
