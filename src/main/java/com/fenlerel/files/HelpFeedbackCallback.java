/*
 * Opens the help desk from the feedback screen's activity with two empty arguments, then calls the
 * static enableSupportPreference on that screen.
 */
package com.fenlerel.files;

import app.prefs.ActionListener;
import app.util.HelpDeskLauncher;

public final class HelpFeedbackCallback implements ActionListener
{
	public final HelpAndFeedback feedback;

	@Override
	public final void run()
	{
		HelpDeskLauncher.openHelpDesk(feedback.getActivity(), "", "");
		HelpAndFeedback.enableSupportPreference(feedback);
	}

	public HelpFeedbackCallback(HelpAndFeedback helpAndFeedback)
	{
		feedback = helpAndFeedback;
	}
}
