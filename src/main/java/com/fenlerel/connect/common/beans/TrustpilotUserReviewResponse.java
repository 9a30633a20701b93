/*
 * Combines a status code with at most one review. The shared NO_REVIEWS instance reports status
 * 200 with a null review, so a 200 code alone does not mean a review is present. The single-string
 * constructor builds a sample response, and the two-argument constructor stores whatever it is
 * given.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;

import java.net.HttpURLConnection;

@Description("Review response")
public class TrustpilotUserReviewResponse {
    /**
     * A single instance shared by every reference to this field; its getReview returns null.
     */
    public static TrustpilotUserReviewResponse NO_REVIEWS = new TrustpilotUserReviewResponse(HttpURLConnection.HTTP_OK, null);

    @Description("Trustpilot status code")
    private int statusCode;
    @Description("Review")
    private TrustpilotReview review;

    public TrustpilotUserReviewResponse() {
    }

    public TrustpilotReview getReview() {
        return review;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "TrustpilotUserReviewResponse{" +
                "statusCode=" + statusCode +
                ", review=" + review +
                '}';
    }

    /**
     * Builds a sample response with status 200 and a sample review. The argument only passes
     * through to the review's sample constructor, which ignores it.
     */
    public TrustpilotUserReviewResponse(String rParam) {
        statusCode = HttpURLConnection.HTTP_OK;
        review = new TrustpilotReview(rParam);
    }

    public TrustpilotUserReviewResponse(int statusCode, TrustpilotReview review) {
        this.statusCode = statusCode;
        this.review = review;
    }
}
