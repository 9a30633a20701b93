// Stand-in for the SurveyMonkey Android SDK (com.surveymonkey.surveymonkeyandroidsdk; see
// SurveyMonkey for the protocol). Shows the survey page in a WebView; when the page reaches its end,
// fetches the respondent's answers and tells the activity (an SMFeedbackFragmentListener).
package com.surveymonkey.surveymonkeyandroidsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SMFeedbackFragment extends Fragment {

    public static final String TAG = "SMFeedbackFragment";
    static final String ARG_COLLECTOR_HASH = "collector_hash";

    private boolean finished;

    private String surveyUrl() {
        Bundle args = getArguments();
        String hash = args != null ? args.getString(ARG_COLLECTOR_HASH) : null;
        return SurveyMonkey.getServerUrl() + "/r/" + hash;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        final String survey = surveyUrl();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (url != null && url.startsWith(survey + "/done")) {
                    fetchRespondent(survey);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                deliver(null, new SMError(errorCode, description, null));
            }
        });
        webView.loadUrl(survey);
        return webView;
    }

    private void fetchRespondent(final String survey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(survey + "/respondent").openConnection();
                    try {
                        int code = c.getResponseCode();
                        if (code < 200 || code > 299) {
                            deliver(null, new SMError(code, "respondent not fetched", null));
                            return;
                        }
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try (InputStream in = c.getInputStream()) {
                            byte[] buf = new byte[4096];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        }
                        deliver(new JSONObject(out.toString("UTF-8")), null);
                    } finally {
                        c.disconnect();
                    }
                } catch (Exception e) {
                    deliver(null, new SMError(-1, String.valueOf(e.getMessage()), e));
                }
            }
        }).start();
    }

    private void deliver(final JSONObject respondent, final SMError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (finished || !(getActivity() instanceof SMFeedbackFragmentListener)) {
                    return;
                }
                finished = true;
                SMFeedbackFragmentListener listener = (SMFeedbackFragmentListener) getActivity();
                if (respondent != null) {
                    listener.onFetchRespondentSuccess(respondent);
                } else {
                    listener.onFetchRespondentFailure(error);
                }
            }
        });
    }
}
