/*
 * Carries a single redirect value for an invitation request, with a description and a URL example
 * builder on the field. Nothing changes it after construction, because only a getter is exposed.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

@Description("Invitation request")
public class TrustpilotReviewInvitationLinkRequest {
    @Description("Redirect URL")
    @Example(builder = Example.UrlBuilder.class)
    private String redirectUrlId;

    public TrustpilotReviewInvitationLinkRequest() {
    }

    public String getRedirectUrlId() {
        return redirectUrlId;
    }

    @Override
    public String toString() {
        return "TrustpilotReviewInvitationLinkRequest{" +
                "redirectUrlId='" + redirectUrlId + '\'' +
                '}';
    }

    /**
     * Stores the value exactly as given, including null, without checking it.
     */
    public TrustpilotReviewInvitationLinkRequest(String redirectUrlId) {
        this.redirectUrlId = redirectUrlId;
    }
}
