/*
 * Pairs an id with a URL returned for an invitation link, with a description and an example on
 * each field. The fields are private, so they are read only through the getters and set only by
 * the constructors.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

@Description("Response")
public class TrustpilotReviewInvitationLinkResponse {
    @Description("Id")
    @Example("123")
    private String id;

    @Description("Url")
    @Example(builder = Example.UrlBuilder.class)
    private String url;

    public TrustpilotReviewInvitationLinkResponse() {
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "TrustpilotReviewInvitationLinkResponse{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * The argument is ignored. The fixed sample URL ends with the same string as the sample id, so
     * the two fields match each other.
     */
    public TrustpilotReviewInvitationLinkResponse(String dummieParam) {
        id = "91dbc93d5ca452ca65f730710f871a32";
        url = "https://www.trustpilot.com/evaluate-link/91dbc93d5ca452ca65f730710f871a32";
    }

    /**
     * Stores both values unchecked, so nothing here ties the url to the id.
     */
    public TrustpilotReviewInvitationLinkResponse(String id, String url) {
        this.id = id;
        this.url = url;
    }
}
