/*
 * Holds one review: an id, title, text, creation date, star count and an optional reference id.
 * The fields are private and have only getters, so the constructors set every value. The no-arg
 * constructor leaves the objects null and stars at 0. The single-string constructor ignores its
 * argument and fills in fixed sample values.
 */
package com.fenlerel.connect.common.beans;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.Description;

import java.util.Date;

@Description("Trustpilot Review")
public class TrustpilotReview {
    @Description("Review id")
    private String id;

    @Description("Title")
    private String title;

    @Description("Text content")
    private String text;

    @Description("Creation date")
    private Date createdAt;

    @Description("Number of review stars")
    private int stars;

    /**
     * This is the only field marked Nullable, and its getter carries the same mark, so callers
     * must handle null.
     */
    @Description("Reference ID")
    @Nullable
    private String referenceId;

    public TrustpilotReview() {
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    @Nullable
    public String getReferenceId() {
        return referenceId;
    }

    public int getStars() {
        return stars;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Null fields appear as the text null, because string concatenation converts them that
        // way.
        return "TrustpilotReview{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", createdAt=" + createdAt +
                ", stars=" + stars +
                ", referenceId='" + referenceId + '\'' +
                '}';
    }

    /**
     * The argument is never read; it only tells this constructor apart from the no-arg one.
     */
    public TrustpilotReview(String dummieParam) {
        id = "6430a5b4746ca7dfea05463c";
        title = "Review Title";
        text = "Lorem ipsum review body.";
        // Uses the moment of construction, so two sample reviews made at different times have
        // different dates.
        createdAt = new Date();
        stars = 5;
        referenceId = "2005975";
    }

    public TrustpilotReview(String id, String title, String text, Date createdAt, int stars, @Nullable String referenceId) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.createdAt = createdAt;
        this.stars = stars;
        this.referenceId = referenceId;
    }
}
