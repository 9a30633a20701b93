/*
 * Groups a list of plan configs with a string-to-string map labelled in-app to plan id; nothing
 * here checks that a map value matches the id of any listed plan, and both collections start
 * empty.
 */
package com.fenlerel.connect.common.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PricingPlanConfigs {

    private Map<String, String> inAppToPlanId = new HashMap<>();

    private List<PricingPlanConfig> plans = new ArrayList<>();

    public Map<String, String> getInAppToPlanId() {
        return inAppToPlanId;
    }

    public List<PricingPlanConfig> getPlans() {
        return plans;
    }

    public void setInAppToPlanId(Map<String, String> inAppToPlanId) {
        this.inAppToPlanId = inAppToPlanId;
    }

    public void setPlans(List<PricingPlanConfig> plans) {
        this.plans = plans;
    }
}
