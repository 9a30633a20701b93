/*
 * Carries the inputs for a feature check: in-app items, subscription keys, payment ids, the
 * feature names to test, and a product id. Each list starts as an empty ArrayList, so a request
 * from the no-argument constructor has no null list until a setter or the three-argument
 * constructor stores one. The String-argument constructor leaves every field at these defaults,
 * with product null.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.ArrayList;
import java.util.List;

public class ExtendedFeaturesRequest {

    @Description("Product id. Unused parameter")
    @Example("OFFICESUITE_NOW")
    private String product;

    @Description("Array of in-app items")
    @Example("[inapp.1, inapp.2]")
    private List<String> inApps = new ArrayList<String>();

    @Description("Array of subscription keys")
    @Example("[ABCD-EFGH, IJKL-MNOP]")
    private List<String> subKeys = new ArrayList<String>();

    @Description("Array of payment IDs")
    @Example("[pmtid1, pmtid1]")
    private List<String> paymentIds = new ArrayList<String>();

    @Description("Array of features to check")
    @Example("[OSP-A, OSP-W]")
    private List<String> features = new ArrayList<String>();

    public List<String> getFeatures() {
        return features;
    }

    public List<String> getInApps() {
        return inApps;
    }

    public List<String> getPaymentIds() {
        return paymentIds;
    }

    public String getProduct() {
        return product;
    }

    public List<String> getSubKeys() {
        return subKeys;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public void setInApps(List<String> inApps) {
        this.inApps = inApps;
    }

    public void setPaymentIds(List<String> paymentIds) {
        this.paymentIds = paymentIds;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSubKeys(List<String> subKeys) {
        this.subKeys = subKeys;
    }

    public ExtendedFeaturesRequest() {}

    /**
     * Stores the given lists by reference, and null arguments replace the empty defaults.
     * paymentIds and features keep their empty lists.
     */
    public ExtendedFeaturesRequest(String product, List<String> inApps, List<String> subKeys) {
        this.product = product;
        this.inApps = inApps;
        this.subKeys = subKeys;
    }

    public ExtendedFeaturesRequest(String accountId) {
    }
}
