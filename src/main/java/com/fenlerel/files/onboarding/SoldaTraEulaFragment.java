/*
 * Renders the terms text with inline links to the terms and privacy URLs, plus a start button.
 * onViewCreated builds the two anchor tags, puts them into the terms_conds_text format string, and
 * turns newlines into <br /> tags. It then parses the HTML and uses LinkMovementMethod so the
 * links respond to taps. The start button's clicks go to a DialogActionListener, and the button is
 * given focus 200 ms later.
 */
package com.fenlerel.files.onboarding;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.FocusRequester;
import com.fenlerel.android.ui.DialogActionListener;
import com.fenlerel.soldatra.R;

import eula.EulaUtils;


public class SoldaTraEulaFragment extends Fragment {

	public static final int DEFAULT_VALUE = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_eula, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		final Button buttonStart = view.findViewById(com.fenlerel.soldatra.R.id.button_start);
		final TextView textView = view.findViewById(com.fenlerel.soldatra.R.id.eula_privacy_policies);

		Context context = getContext();
		// Without a context the links stay empty, so the format string gets empty arguments and
		// the text shows with no links.
		String linkEula = "";
		String linkPrivacy = "";
		if (context != null) {
			StringBuilder linkEulaBuilder = new StringBuilder();
			linkEulaBuilder
					.append("<a href=\"").append(EulaUtils.getTermsUrl())
					.append("\">").append(BaseApplication.get().getString(R.string.terms_conds_eula))
					.append("</a>");
			linkEula = linkEulaBuilder.toString();

			StringBuilder linkPrivacyBuilder = new StringBuilder();
			linkPrivacyBuilder
					.append("<a href=\"").append(EulaUtils.getPrivacyUrl())
					.append("\">").append(BaseApplication.get().getString(R.string.terms_conds_privacy_policy))
					.append("</a>");
			linkPrivacy = linkPrivacyBuilder.toString();
		}

		String eulaString = getString(R.string.terms_conds_text, linkEula, linkPrivacy);
		// HTML parsing treats newlines as whitespace, so each one is turned into <br /> to keep
		// the line breaks.
		eulaString = eulaString.replace("\n", "<br />");

		// Android N and later use the overload that takes a flag; older versions use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			textView.setText(Html.fromHtml(eulaString, Html.FROM_HTML_MODE_LEGACY));
		} else {
			textView.setText(Html.fromHtml(eulaString));
		}
		textView.setLinksClickable(true);
		// Without this movement method, the anchors would render but not respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		buttonStart.setOnClickListener(new DialogActionListener(this, 2));

		View startButton = view.findViewById(com.fenlerel.soldatra.R.id.button_start);
		if (startButton != null) {
			// Focus is requested 200 ms later on the main handler, after the view is laid out; the
			// null check lets the layout leave out the button.
			BaseApplication.mainHandler.postDelayed(new FocusRequester(startButton), 200L);
		}
	}
}
