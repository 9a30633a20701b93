/*
 * Builds the account settings screen and keeps it in step with the signed-in user's profile. The
 * constructor inflates the layout, wires listeners and registers the dialog for connection events.
 * refreshProfile then rebuilds the name, email and phone rows, the photo and the enabled state of
 * the editable controls from the current profile. It runs from the constructor, from onShown and
 * after every profileChanged event, which is posted to the main thread. Child dialogs such as
 * add-phone, add-email or change-password are kept in activeTask so that onDismiss can close them
 * and unregister the listener.
 */
package account.ui;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import app.cloud.api.DispatchingClickListener;
import app.connect.ThemeUtils;
import prefs.PrefsStore;
import app.util2.DialogUtils;
import app.util2.DimensionUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.client.connect.ConnectEvent;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.client.connect.ConnectUserPhotos;
import com.fenlerel.connect.client.utils.EditTextField;
import com.fenlerel.connect.common.beans.Alias;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.login.LoginSession;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.List;

public final class AccountSettingsDialog extends UserSettingsDialog implements ConnectManager.ConnectEventListener {

    public static final int defaultFlags = 0;
    /**
     * The child dialog most recently opened from this screen; onDismiss closes it if it is still
     * showing.
     */
    public ConnectDialog activeTask;
    public View manageAccountButton;
    public TextView changePasswordView;
    public String displayName = "";
    public TextInputEditText fullNameField;
    public Drawable focusedBackground;
    /**
     * Set once a non-removable email row has been placed in the primary layout. Nothing here
     * resets it, so later refreshes do not inflate that row again.
     */
    public boolean primaryEmailAdded;
    public ImageView userPhoto;
    public TextView userNameView;
    public TextView primaryEmailView;
    public Drawable originalBackground;
    /**
     * Volatile because other code may change it off the main thread; SignInCustomDialog sets it to
     * false while it asks for stored credentials.
     */
    public volatile boolean active = true;
    public String accountKey;
    /**
     * Ensures at most one email row shows its separator per refresh.
     */
    public boolean separatorShown = false;

    public AccountSettingsDialog(final ConnectManager connectClient, String email) {
        super(connectClient);

        System.currentTimeMillis();

        accountKey = email;

        // The settings layout goes into the base dialog's container, so every findViewById below
        // depends on this inflate having run first.
        LayoutInflater.from(getContext()).inflate(R.layout.connect_dialog_settings, container);
        SignOutMenuListener signOutMenuListener = new SignOutMenuListener(this);
        toolbar.inflateMenu(R.menu.user_settings_signout);
        toolbar.setOnMenuItemClickListener(signOutMenuListener);

        manageAccountButton = findViewById(R.id.manage_account);
        manageAccountButton.setOnClickListener(new MyAccountClickListener(this));

        changePasswordView = (TextView) findViewById(R.id.change_password);
        changePasswordView.setPaintFlags(changePasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        fullNameField = (TextInputEditText) findViewById(R.id.full_name);
        fullNameField.setOnTouchListener(new FocusTouchListener(this));
        fullNameField.setOnFocusChangeListener(new NameFocusListener(this));
        fullNameField.addTextChangedListener(new NameTextWatcher(this));

        userPhoto = (ImageView) findViewById(R.id.user_photo);
        userPhoto.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        primaryEmailView = (TextView) findViewById(R.id.user_email);

        // Filled before the listener is registered, so the first profile shown does not wait for
        // an event.
        refreshProfile();

        // The listener is removed again in onDismiss; without that, later profile events would
        // keep refreshing a dismissed dialog.
        this.connectClient.eventListeners.add(this);

        // Saved sign-up input is cleared while its code is still valid; only the expired case
        // reaches the resume logic in onAttachedToWindow.
        if (!SignUpDialog.isCodeExpired()) {
            SignUpDialog.clearEnteredData();
        }

        Drawable icon = DialogUtils.getDrawable(getContext(), R.drawable.ic_add_email);

        TextView addNum = (TextView) findViewById(R.id.add_number);
        // The add-email icon goes on the start side: left in left-to-right layouts, right
        // otherwise. Both rows use the direction read from the add-number view.
        boolean isLtr = addNum.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
        addNum.setCompoundDrawablesWithIntrinsicBounds(isLtr ? icon : null,
                null, isLtr ? null : icon, null);

        TextView addEmail = (TextView) findViewById(R.id.add_email);
        addEmail.setCompoundDrawablesWithIntrinsicBounds(isLtr ? icon : null,
                null, isLtr ? null : icon, null);

        restoreFriendInvite();

        ViewUtils.hideGone((TextView) findViewById(R.id.license_level));

        userNameView = (TextView) findViewById(R.id.user_name);
        userNameView.setText(BaseApplication.getLoginInstance().getUserName());
    }

    /**
     * Records the add-phone dialog as activeTask before showing it and returns it so callers can
     * chain calls, as onAttachedToWindow does with requestVerificationCode.
     */
    public final AddPhoneNumberDialog startProfileLoad() {
        AddPhoneNumberDialog dialog = new AddPhoneNumberDialog(connectClient, this, accountKey);
        activeTask = dialog;
        DialogUtils.showDialog(dialog);
        return dialog;
    }

    public final void confirmRemoveAlias(boolean email, String alias) {
        String s = getContext().getString(R.string.message_remove_alias, alias);
        // Only the Yes button gets an action: DeferredActionRunnable, carrying the email flag and
        // the alias. Cancel only closes the alert.
        BaseConnectDialog.showAlert(getContext(), 0, s, R.string.yes, new DeferredActionRunnable(this, email, alias), R.string.cancel);
    }

    @Override
    public final void confirm() {
        // An empty name leaves the toolbar and the pending action untouched, so confirming has no
        // effect until a name is entered.
        if (!TextUtils.isEmpty(fullNameField.getText().toString())) {
            // Read the pending action before committing, then run it
            Runnable afterConfirm = pendingAction.onConfirm;
            resetToolbar();
            afterConfirm.run();
        }
    }

    /**
     * Rebuilds every profile-dependent view from connectClient's current profile; it is safe to
     * repeat because the row containers are emptied first.
     */
    public final void refreshProfile() {
        UserProfile profile = connectClient.getUser().getProfile();
        String name = profile.getName();
        displayName = name;
        fullNameField.setText(name);

        {
            List<Alias> aliases = profile.getAliases();

            separatorShown = false;

            List<Alias> emails = new ArrayList<>();
            for (Alias alias : aliases) {
                if (alias.getType().equals("email")) {
                    emails.add(alias);
                }
            }


            ViewGroup primaryEmailLayout = (LinearLayout) findViewById(R.id.primaryEmailLayout);
            ViewGroup layout = (LinearLayout) findViewById(R.id.emailsLayout);

            // Clearing first stops repeated refreshes from stacking duplicate email rows.
            layout.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            for (Alias alias : emails) {
                if (alias.isRemovable()) {
                    View view = inflater.inflate(R.layout.connect_dialog_settings_email_item, null);
                    EditTextField email = view.findViewById(R.id.email);
                    layout.addView(view);

                    String emailText = alias.getAlias();
                    email.setText(emailText);
                    Alias.Verified status = alias.getStatus();
                    // Any status other than yes shows the verify button and a warning. Status
                    // noButCanLogin gets the text about other devices; every other unverified
                    // status gets the general can't-sign-in text.
                    if (status != Alias.Verified.yes) {
                        View stub = view.findViewById(R.id.verify);
                        stub.setOnClickListener(new OptionClickListener(this, emailText, 0));

                        TextView unverifiedEmailTextView = view.findViewById(R.id.unverified_email_text);
                        unverifiedEmailTextView.setText(status == Alias.Verified.noButCanLogin ? R.string.cant_sign_in_from_other_device_text : R.string.cant_sign_in_text);

                        ViewUtils.show2(stub);
                        ViewUtils.show2(view.findViewById(R.id.unverified_label));
                        ViewUtils.show2(unverifiedEmailTextView);
                    } else {
                        ViewUtils.show2(view.findViewById(R.id.dummy_padding_view));
                    }

                    // This branch only sees removable aliases, so the delete icon is replaced by
                    // headline-coloured text only when the profile holds exactly one alias of any
                    // type, email or phone.
                    if (aliases.size() == 1 || !alias.isRemovable()) {
                        email.setTextColor(getContext().getResources().getColor(R.color.ms_headlineColor));
                    } else {
                        ImageView delete = (ImageView) view.findViewById(R.id.delete);
                        TypedValue typedValue = new TypedValue();
                        getContext().getTheme().resolveAttribute(R.attr.mscIcClose, typedValue, true);
                        Drawable closeDrawable = DialogUtils.getDrawable(getContext(), typedValue.resourceId);
                        delete.setImageDrawable(closeDrawable);

                        delete.setOnClickListener(new OptionToggleClickListener(this, emailText));
                        ViewUtils.show2(delete);
                    }
                    email.clearFocus();
                    // With three emails the first removable row shows the separator; with two or
                    // fewer, none does.
                    if (emails.size() > 2 && !separatorShown) {
                        ViewUtils.show2(view.findViewById(R.id.separator));
                        separatorShown = true;
                    }
                } else if (!primaryEmailAdded) {
                    primaryEmailAdded = true;
                    View view = inflater.inflate(R.layout.connect_dialog_settings_primary_email_item, null);
                    TextInputEditText emailField = view.findViewById(R.id.email);
                    primaryEmailLayout.addView(view);
                    String emailText = alias.getAlias();
                    primaryEmailView.setText(alias.getAlias());
                    emailField.setText(emailText);
                }
            }

            // Adding is offered while there are fewer than three emails: two emails show the
            // button, three hide it.
            if (emails.size() < 3) {
                View addEmail = findViewById(R.id.add_email);
                ViewUtils.show2(addEmail);

                addEmail.setOnClickListener(new ActionClickListener(this, 0));
            } else {
                ViewUtils.hideGone(findViewById(R.id.add_email));
            }

            List<Alias> numbers = new ArrayList<Alias>();
            {
                for (Alias alias : aliases) {
                    if (alias.getType().equals("phone")) {
                        numbers.add(alias);
                    }
                }

                layout = (LinearLayout) findViewById(R.id.numbersLayout);
                layout.removeAllViews();
                inflater = getLayoutInflater();
                for (Alias alias : numbers) {
                    View view = inflater.inflate(R.layout.connect_dialog_settings_phone_item, null);
                    TextInputEditText phone = (TextInputEditText) view.findViewById(R.id.phone);
                    TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.mscIcClose, typedValue, true);
                    Drawable closeDrawable = DialogUtils.getDrawable(getContext(), typedValue.resourceId);
                    phone.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                            null, closeDrawable, null);
                    layout.addView(view);

                    // Left-to-right mark keeps the number in order in RTL layouts
                    String phoneText = "\u200E" + alias.getAlias();
                    phone.setText(phoneText);

                    // Removable numbers get a touch listener given the displayed text, including
                    // the direction mark; the same single-alias rule as for emails applies.
                    if (aliases.size() == 1 || !alias.isRemovable()) {
                        phone.setTextColor(getContext().getResources().getColor(R.color.ms_headlineColor));
                    } else {
                        phone.setOnTouchListener(new ClearIconTouchListener(this, phone, phoneText));
                    }
                    phone.clearFocus();
                }

                View addPhone = findViewById(R.id.add_number);

                // The add-number row needs both fewer than two numbers and phone sign-up enabled
                // on the login session. When it is hidden and there are no numbers, the empty
                // numbers list is hidden too.
                if (numbers.size() < 2 && ((LoginSession) connectClient.loginProvider).isPhoneSignUpEnabled()) {
                    ViewUtils.show2(addPhone);
                    addPhone.setOnClickListener(new DispatchingClickListener(this, 1));
                } else {
                    ViewUtils.hideGone(addPhone);
                    if (numbers.isEmpty()) {
                        ViewUtils.hideGone(layout);
                    }
                }
            }
        }

        userPhoto.setImageDrawable(connectClient.userPhotos.getPhotoDrawable(R.attr.mscDefaultUserPicSettings));
        Drawable background = userPhoto.getBackground();
        // A plain colour background is swapped for a CircleDrawable of the same colour, so the
        // photo sits on a round backdrop. That drawable is kept to restore after focus is lost.
        if (background instanceof ColorDrawable) {
            originalBackground = new CircleDrawable(((ColorDrawable) background).getColor());
            userPhoto.setBackgroundDrawable(originalBackground);
        } else {
            originalBackground = background;
        }

        // Profiles that are not custom cannot change their password, name or photo, so those
        // controls are disabled and the photo click handler is removed.
        if (!connectClient.getUser().getProfile().isCustomProfile()) {
            changePasswordView.setVisibility(View.GONE);
            changePasswordView.setEnabled(false);
            fullNameField.setEnabled(false);
            userPhoto.setOnClickListener(null);
            userPhoto.setFocusable(false);
        } else {
            changePasswordView.setEnabled(true);
            fullNameField.setEnabled(true);

            int color = getContext().getResources().getColor(R.color.ms_headlineColor);
            fullNameField.setTextColor(color);
            userPhoto.setFocusable(true);
            userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    connectClient.userPhotos.showChangeDialog(ConnectUserPhotos.ChangeImageType.PROFILE_IMAGE, 0L, false);
                }
            });

            changePasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    activeTask = new ChangePasswordDialog(connectClient);
                    DialogUtils.showDialog(activeTask);
                }
            });
            userPhoto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    // The focused background is built on first focus and reused afterwards.
                    if (focusedBackground == null) {
                        int color = ThemeUtils.resolveAttributeId(getContext(), R.attr.mscPhotoBackgroundFocused);
                        focusedBackground = new CircleDrawable(color);
                    }
                    if (hasFocus) {
                        userPhoto.setBackgroundDrawable(focusedBackground);
                    } else {
                        userPhoto.setBackgroundDrawable(originalBackground);
                    }
                }
            });
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Resumes an interrupted flow from saved sign-up data. An expired code with verification
        // type 3 reopens the phone dialog and asks for a new code. Otherwise a saved friend invite
        // opens the phone dialog if a phone was saved, or the email dialog if not.
        if (SignUpDialog.isCodeExpired() && PrefsStore.getPrefs("lastEnteredData").getInt("verificationType", 0) == 3) {
            startProfileLoad().requestVerificationCode();
        } else if (!TextUtils.isEmpty(SignUpDialog.getFriendInviteId())) {
            if (!TextUtils.isEmpty(SignUpDialog.getSavedPhone())) {
                startProfileLoad();
            } else {
                activeTask = new AddEmailDialog(connectClient, this, accountKey);
                DialogUtils.showDialog(activeTask);
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Only a child dialog still showing is dismissed and cleared. The event listener is
        // removed in every case, pairing with its registration in the constructor.
        if (activeTask != null && activeTask.isShowing()) {
            activeTask.dismiss();
            activeTask = null;
        }
        connectClient.eventListeners.remove(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.connect_dialog_wrapper;
    }

    @Override
    @AnyThread
    public final void onEvent(@NonNull ConnectEvent event) {
        if (event.type == ConnectEvent.Type.profileChanged) {
            // Events can arrive on any thread, and refreshProfile touches views, so it is posted
            // to the main handler.
            BaseApplication.mainHandler.post(this::refreshProfile);
        }
    }

    @Override
    public final void onShown() {
        refreshProfile();
    }

    /**
     * Fills its bounds with an anti-aliased oval of one colour and asks for 2dp of padding on each
     * side. Alpha and colour filters are ignored.
     */
    public final class CircleDrawable extends Drawable {
        public int tint;

        public CircleDrawable(int tint) {
            this.tint = tint;
        }

        @Override
        public final void draw(Canvas canvas) {
            // A new Paint is made on each draw from the current tint.
            Paint paint = new Paint();
            paint.setColor(tint);
            paint.setAntiAlias(true);

            canvas.drawOval(new RectF(getBounds()), paint);
        }

        @Override
        public final boolean getPadding(Rect padding) {
            int p = DimensionUtils.dpToPx(2.0f);
            if (padding != null) {
                padding.set(p, p, p, p);
            }
            // Returning true tells callers the padding rect holds this drawable's padding.
            return true;
        }

        @Override
        public final int getOpacity() {
            return 0;
        }

        @Override
        public final void setAlpha(int alpha) {

        }

        @Override
        public final void setColorFilter(ColorFilter colorFilter) {

        }
    }
}
