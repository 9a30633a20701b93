/*
 * Drawer header that fills its child views from the current connect user each time invalidate
 * runs, including right after inflation. When nobody is signed in it shows the app's log tag and a
 * sign-in button. When a user is signed in it shows the name and the email if there is one, and
 * hides the button. It also sets the user photo and a background, and when a cover URL exists it
 * loads the profile cover into a WrapperDrawable. Focus changes darken the background with a
 * themed color.
 */
package com.fenlerel.connect.client.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectUserPhotos;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.beans.Alias;
import com.fenlerel.soldatra.R;

import java.util.List;

import app.cloud.api.DispatchingClickListener;
import app.cloud.api.AppHost;

import app.connect.login.ProfileCoverCallback;
import connectcore.ConnectUser;

import app.connect.BitmapLoader;
import app.connect.WrapperDrawable;

public class ConnectDrawerTopHeaderView extends LinearLayout {

    /**
     * One listener shared by the manage-account button, the header text and the user name, so all
     * their clicks go to the same dispatcher.
     */
    @NonNull
    public final DispatchingClickListener clickListener = new DispatchingClickListener(this, 0);

    public ConnectDrawerTopHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Binding starts here rather than in the constructor because the child views only exist
        // once inflation has finished, and findViewById would return null before that.
        invalidate();
    }

    @Override
    public final void invalidate() {
        // Every invalidate call re-reads the user, rebinds all children and, when a cover URL is
        // set, starts a new cover load, so frequent invalidation repeats that work.
        super.invalidate();
        final ConnectManager connectManager = ((AppHost) BaseApplication.getLoginInstance()).connectManager;
        final ConnectUser user = connectManager.getUser();
        final TextView tvHeader = (TextView) findViewById(R.id.drawer_header_sign_in_to_access_storage);
        final TextView tvUserName = (TextView) findViewById(R.id.drawer_header_text_user_name);
        final TextView btnManageAcc = (TextView) findViewById(R.id.sign_in_manage_account);
        final TextView tvMail = (TextView) findViewById(R.id.drawer_header_text_mail);
        final ImageView drawerHeaderPhoto = (ImageView) findViewById(R.id.drawer_header_photo);

        // Attached in both branches; only the button text and visibility differ.
        btnManageAcc.setOnClickListener(clickListener);

        if (user == null) { //if not login
            // Signed out, the header shows the application's log tag and acts as a click target.
            tvHeader.setText(BaseApplication.get().getLogTag());
            tvHeader.setOnClickListener(clickListener);
            tvHeader.setVisibility(View.VISIBLE);
            btnManageAcc.setText(getContext().getString(R.string.signin_title));
            btnManageAcc.setVisibility(View.VISIBLE);
            tvUserName.setVisibility(View.GONE);
            tvMail.setVisibility(View.GONE);
        } else { //if logged in
            tvHeader.setVisibility(View.GONE);
            tvUserName.setVisibility(View.VISIBLE);

            String userDisplayName = user.getProfile().getName();

            // In RTL layouts the name gets a left-to-right mark and is aligned to the end
            if (BaseApplication.get().getResources().getConfiguration().getLayoutDirection()
                    == View.LAYOUT_DIRECTION_RTL) {
                userDisplayName = '\u200E' + userDisplayName;
                tvUserName.setGravity(Gravity.END);
            }

            tvUserName.setText(userDisplayName);
            tvUserName.setOnClickListener(clickListener);
            final String currentAlias = user.getProfile().getCurrentAlias();
            if (TextUtils.isEmpty(currentAlias)) {
                List<Alias> aliasList = user.getProfile().getAliases();
                if (aliasList != null && !aliasList.isEmpty()) {
                    aliasList.get(0).getAlias();
                }
            }
            btnManageAcc.setText(getContext().getString(R.string.manage_account_label));
            btnManageAcc.setVisibility(View.GONE);

            // Made visible first, then hidden again when the profile reports no email, so an email
            // from an earlier binding never lingers.
            tvMail.setVisibility(View.VISIBLE);
            if (user.getProfile().getHasEmail()) {
                final String mailText = user.getProfile().getEmail();
                tvMail.setText(mailText);
            } else
                tvMail.setVisibility(View.GONE);
        }

        // getPhotoDrawable may return the themed default, a wrapper that a loaded profile picture
        // will replace, or null on failure.
        drawerHeaderPhoto.setImageDrawable(connectManager.userPhotos.getPhotoDrawable(R.attr.mscDefaultUserPicNavDrawer));

        final ConnectUserPhotos userPhotos = connectManager.userPhotos;
        // Stays null when userPhotos has no context, which clears the background.
        Drawable drawable = null;
        final Context context = userPhotos.getContext();
        if (context != null) {
            drawable = app.util2.DialogUtils.getDrawable(userPhotos.getContext(), R.drawable.connect_drawer_top_header_bg);
            if (userPhotos.getProfileHolder() != null) {
                String profileCoverPic = userPhotos.getProfileHolder().getProfile().getProfileCoverPic();
                if ((profileCoverPic != null) && !profileCoverPic.isEmpty()) {
                    // The wrapper starts out holding the default background and is handed to
                    // ProfileCoverCallback together with the cover URL.
                    WrapperDrawable wrapperDrawable = new WrapperDrawable(drawable);
                    BitmapLoader.loadBitmap(profileCoverPic, new ProfileCoverCallback(wrapperDrawable));
                    drawable = wrapperDrawable;
                }
            }
        }
        setBackgroundDrawable(drawable);
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // The themed color is read on every focus change and falls back to transparent when the
        // attribute is not defined.
        int[] attrs = {R.attr.color_filter_logo};
        TypedArray ta = getContext().obtainStyledAttributes(attrs);
        int colorForFilter = ta.getColor(0, Color.TRANSPARENT);
        ta.recycle();

        // Without a background there is nothing to tint.
        if (this.getBackground() == null)
            return;
        // Gaining focus darkens the background with the themed color, and losing focus removes the
        // filter.
        if (gainFocus)
            this.getBackground().setColorFilter(colorForFilter, PorterDuff.Mode.DARKEN);
        else {
            this.getBackground().setColorFilter(null);
        }
    }

}
