/*
 * Handles taps on the properties screen's access block. When props.state is null, an ERROR base
 * state calls loadDetails(null) again, PRIVATE opens the popup with true and any other state opens
 * it with false. When props.state is set, the link and status views are shaken instead.
 */
package com.fenlerel.share;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class PropsClickListener implements View.OnClickListener {
    public final ShareAccessLogic_Props props;

    public PropsClickListener(ShareAccessLogic_Props props) {
        this.props = props;
    }

    @Override
    public final void onClick(View v) {
        if (props.state == null) {
            if (props.baseState == ShareAccessLogic_Props.LogicState.ERROR) {
                props.loadDetails(null);
            } else if (props.baseState == ShareAccessLogic_Props.LogicState.PRIVATE) {
                props.showPopup(true);
            } else {
                props.showPopup(false);
            }
        } else {
            Animation shake = AnimationUtils.loadAnimation(props.statusText.getContext(),
                    R.anim.shake);
            // One Animation instance is started on both views, so they shake together.
            props.linkText.startAnimation(shake);
            props.statusText.startAnimation(shake);
        }
    }

}
