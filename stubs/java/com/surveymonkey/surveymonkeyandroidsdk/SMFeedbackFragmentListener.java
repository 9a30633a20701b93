// Stand-in for the SurveyMonkey Android SDK (com.surveymonkey.surveymonkeyandroidsdk; see
// SurveyMonkey). The activity that shows the survey hears its outcome here.
package com.surveymonkey.surveymonkeyandroidsdk;

import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONObject;

public interface SMFeedbackFragmentListener {
    void onFetchRespondentSuccess(JSONObject respondent);

    void onFetchRespondentFailure(SMError error);
}
