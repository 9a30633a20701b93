/*
 * Names how a subscription came about and maps each origin to a validity source; manual, like any
 * constant without its own case, falls through to other.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.api.Payments;

public enum SubscriptionOrigin {
    payment,
    manual,
    subscriptionKey;

    public Payments.FeaturesResult.ValiditySource toSource(){
        switch(this){
            case payment: return Payments.FeaturesResult.ValiditySource.payment;
            case subscriptionKey: return Payments.FeaturesResult.ValiditySource.key;
            default: return Payments.FeaturesResult.ValiditySource.other;
        }
    }
}
