// Stand-in for the survey SDK that the app names under com.calrelor.surveymonkeyandroidsdk (see
// CalreLor). The activity that shows the survey hears its outcome here.
package com.calrelor.surveymonkeyandroidsdk;

import com.calrelor.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONObject;

public interface SMFeedbackFragmentListener {
    void onFetchRespondentSuccess(JSONObject respondent);

    void onFetchRespondentFailure(SMError error);
}
