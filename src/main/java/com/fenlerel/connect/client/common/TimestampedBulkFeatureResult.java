/*
 * Pairs a BulkFeatureResult with a Long creation time; the no-argument form holds time 0 and a
 * null result.
 */
package com.fenlerel.connect.client.common;

import android.util.Pair;

import com.fenlerel.connect.common.api.Payments;

public class TimestampedBulkFeatureResult extends Pair<Long, Payments.BulkFeatureResult> {
    public TimestampedBulkFeatureResult(Long created, Payments.BulkFeatureResult value) {
        super(created, value);
    }

    public TimestampedBulkFeatureResult() {
        super(0L, null);
    }
}
