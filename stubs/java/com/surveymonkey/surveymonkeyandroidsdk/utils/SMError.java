// Stand-in for the SurveyMonkey Android SDK (com.surveymonkey.surveymonkeyandroidsdk), which is not
// served on Maven Central. Written from its callers: why a survey could not be shown or its answer
// not be fetched.
package com.surveymonkey.surveymonkeyandroidsdk.utils;

public class SMError {

    private final int errorCode;
    private final String description;
    private final Exception exception;

    public SMError(int errorCode, String description, Exception exception) {
        this.errorCode = errorCode;
        this.description = description;
        this.exception = exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "SMError " + errorCode + ": " + description;
    }
}
