/*
 * Request body with one field that has no getter, so nothing here reads the value it stores.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;

@Description("Review request")
public class TrustpilotUserReviewRequest {
    @Description("Unused")
    private String dummyParam;

    public TrustpilotUserReviewRequest() {
    }

    public TrustpilotUserReviewRequest(String dumbParam) {
        this.dummyParam = dumbParam;
    }
}
