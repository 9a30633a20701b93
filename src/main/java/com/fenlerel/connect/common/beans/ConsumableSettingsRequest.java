/*
 * Carries the in-app item ids whose consumable settings a caller asks for. The String-argument
 * constructor fills the list with two fixed ids.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Arrays;
import java.util.List;

@Description("consumable settings request containing a list of in-app item ids")
public class ConsumableSettingsRequest {

    @Description("List of requested in-app item ids")
    @Example("[com.fileman.paypal.oneoff, com.fenlerel.office.premiumconvert.2022.y_7trial.29.99.yearly]")
    private List<String> inAppIds;

    public ConsumableSettingsRequest() {

    }

    public List<String> getInAppIds() {
        return inAppIds;
    }

    public void setInAppIds(List<String> inAppIds) {
        this.inAppIds = inAppIds;
    }

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException. Replace it through setInAppIds instead.
     */
    public ConsumableSettingsRequest(String accountId) {
        inAppIds = Arrays.asList("com.fileman.paypal.oneoff",
                "com.fenlerel.office.premiumconvert.2022.y_7trial.29.99.yearly");
    }
}
