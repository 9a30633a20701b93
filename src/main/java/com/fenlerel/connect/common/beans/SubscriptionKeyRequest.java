/*
 * Carries a subscription key together with the set of feature names requested for it.
 */
package com.fenlerel.connect.common.beans;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SubscriptionKeyRequest {

    private String subscriptionKey;
    private Set<String> features = new HashSet<>();

    public SubscriptionKeyRequest() {
    }

    public SubscriptionKeyRequest(String subscriptionKey, Set<String> features) {
        this.subscriptionKey = subscriptionKey;
        // Keeps the given set itself, so later changes to it show through getFeatures.
        this.features = features;
    }

    /**
     * Copies the varargs into a HashSet, so duplicates collapse and order is lost: make(k, "a",
     * "b", "a") gives the features {a, b}.
     */
    public static SubscriptionKeyRequest make(String subscriptionKey, String... features) {
        return new SubscriptionKeyRequest(subscriptionKey, new HashSet<>(Arrays.asList(features)));
    }

    public Set<String> getFeatures() {
        return features;
    }

    public String getSubscriptionKey() {
        return subscriptionKey;
    }

    public void setFeatures(Set<String> features) {
        this.features = features;
    }

    public void setSubscriptionKey(String subscriptionKey) {
        this.subscriptionKey = subscriptionKey;
    }

    public SubscriptionKeyRequest(String s) {
        // Fills a random UUID key and the two features f1 and f2.
        this.subscriptionKey = UUID.randomUUID().toString();
        this.features = new HashSet<>(Arrays.asList("f1", "f2"));
    }
}
