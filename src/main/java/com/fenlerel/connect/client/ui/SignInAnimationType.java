/*
 * Gives each sign-in screen variant a static illustration drawable and a flag for whether a
 * learn-more option is shown. Entries built with only a drawable keep the default of showing it;
 * the others set the flag explicitly.
 */
package com.fenlerel.connect.client.ui;

import androidx.annotation.DrawableRes;

import com.fenlerel.soldatra.R;

public enum SignInAnimationType
{
    DEVICES(R.drawable.ic_illustration_device),
    DRIVE(R.drawable.ic_illustration_drive),
    /**
     * CHATS reuses the devices illustration.
     */
    CHATS(R.drawable.ic_illustration_device),

    FC_DEVICES(R.drawable.ic_fc_sign_in_generic, true),
    FC_DRIVE(R.drawable.ic_fc_illustration_soldatra, true),
    FC_CHATS(R.drawable.ic_fc_sign_in_generic, true),

    MD_DEVICES(R.drawable.ic_md_logo, false),
    SUBSCRIPTION_KEY(R.drawable.ic_receipt_circle, true),
    WELCOME_PREMIUM(R.drawable.ic_illustration_premium, false),
    BACK_UP_MEDIA(R.drawable.ic_fc_sign_in_generic, true);

    @DrawableRes
    private int _staticAnimationDrawable;

    /**
     * Initialized to true before either constructor body runs, so DEVICES, DRIVE and CHATS show
     * learn more.
     */
    private boolean _showLearnMore = true;

    SignInAnimationType(@DrawableRes int staticAnimationDrawable, boolean showLearnMore)
    {
        // Delegates to the one-argument constructor for the drawable, then overrides the flag.
        this(staticAnimationDrawable);
        _showLearnMore = showLearnMore;
    }

    SignInAnimationType(@DrawableRes int staticAnimationDrawable)
    {
        _staticAnimationDrawable = staticAnimationDrawable;
    }

    @DrawableRes
    public int getStaticAnimationDrawable()
    {
        return _staticAnimationDrawable;
    }

    public boolean getShowLearnMore()
    {
        return _showLearnMore;
    }
}
