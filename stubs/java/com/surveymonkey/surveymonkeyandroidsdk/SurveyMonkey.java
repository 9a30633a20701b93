// Stand-in for the SurveyMonkey Android SDK (com.surveymonkey.surveymonkeyandroidsdk), which is not
// served on Maven Central. Written from its caller (CalreLorActivity).
//
// Protocol (plain HTTP against the survey server of the setting "survey.server.url", default
// http://localhost:8686/survey):
//   GET {url}/r/{collectorHash}             the survey page, shown in a WebView
//   the page ends by loading                 {url}/r/{collectorHash}/done
//   GET {url}/r/{collectorHash}/respondent  -> the respondent's answers as a JSON object
package com.surveymonkey.surveymonkeyandroidsdk;

import android.os.Bundle;

public final class SurveyMonkey {

    private SurveyMonkey() {
    }

    public static String getServerUrl() {
        String url = System.getProperty("survey.server.url", "http://localhost:8686/survey");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** A fragment that shows the survey of the collector; null without a collector. */
    public static SMFeedbackFragment newSMFeedbackFragmentInstance(String collectorHash) {
        if (collectorHash == null || collectorHash.isEmpty()) {
            return null;
        }
        SMFeedbackFragment fragment = new SMFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(SMFeedbackFragment.ARG_COLLECTOR_HASH, collectorHash);
        fragment.setArguments(args);
        return fragment;
    }
}
