/*
 * Handles taps on the share dialog's status text. With no currentState set, an ERROR base state
 * calls loadShareDetails(null) again, PRIVATE and FAKE_READ_DEFAULT open the popup with true, and
 * any other state opens it with false. While currentState is set, only the status text is shaken.
 */
package com.fenlerel.share;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class ShareDlgClickListener implements View.OnClickListener {
    public final ShareAccessLogic_ShareDlg shareDlg;

    public ShareDlgClickListener(ShareAccessLogic_ShareDlg shareDlg) {
        this.shareDlg = shareDlg;
    }

    @Override
    public final void onClick(View v) {
        if (shareDlg.currentState == null) {
            if (shareDlg.baseState == ShareAccessLogic_ShareDlg.LogicState.ERROR) {
                shareDlg.loadShareDetails(null);
            } else if (shareDlg.baseState == ShareAccessLogic_ShareDlg.LogicState.PRIVATE
                    || shareDlg.baseState == ShareAccessLogic_ShareDlg.LogicState.FAKE_READ_DEFAULT) {
                shareDlg.showPopup(true);
            } else {
                shareDlg.showPopup(false);
            }
        } else {
            Animation shake = AnimationUtils.loadAnimation(shareDlg.statusText.getContext(), R.anim.shake);
            shareDlg.statusText.startAnimation(shake);
        }
    }
}
