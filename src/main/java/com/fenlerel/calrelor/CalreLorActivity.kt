/*
 * Hosts a SurveyMonkey feedback fragment for the collector hash passed in the launching intent. It
 * closes itself once the SDK reports that fetching the respondent succeeded or failed, and shows a
 * long toast only on success.
 */
package com.fenlerel.calrelor

import com.fenlerel.android.BaseApplication
import com.fenlerel.soldatra.R
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragmentListener
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError
import org.json.JSONObject

class CalreLorActivity : AppCompatActivity(), SMFeedbackFragmentListener
{
    var collectorHash: String? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        collectorHash = intent.getStringExtra("collectorHash")
        // Finishes at once when no hash was supplied or when the activity is being recreated from
        // saved state, so the fragment is added only on a fresh first creation.
        if (TextUtils.isEmpty(collectorHash) || savedInstanceState != null)
        {
            finish()
        }
        else
        {
            val smFeedbackFragment = SurveyMonkey.newSMFeedbackFragmentInstance(collectorHash!!)
            if (smFeedbackFragment != null) supportFragmentManager.beginTransaction()
                .add(android.R.id.content, smFeedbackFragment, SMFeedbackFragment.TAG).commit()
        }
    }

    override fun onFetchRespondentSuccess(respondent: JSONObject)
    {
        finish()
        BaseApplication.showLongToast(R.string.text_survey_success)
    }

    override fun onFetchRespondentFailure(e: SMError)
    {
        finish()
    }

    companion object
}
