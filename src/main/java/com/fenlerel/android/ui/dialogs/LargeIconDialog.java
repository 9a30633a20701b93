/*
 * A rounded dialog with a large icon, a title, a message and up to two text buttons; its views
 * come from a layout and are looked up lazily. The constructor stores the texts and sets the
 * content view. onCreate then fills the views and wires each given button text to this dialog. The
 * dialog's onClick passes the press to the optional listener field and then dismisses. Buttons are
 * set through setButton, which accepts only the negative code (-2) and the positive code (-1).
 */
package com.fenlerel.android.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;

import app.dialog.ClickListenerAdapter;
import app.dialog.DialogClickListener;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class LargeIconDialog extends AppCompatDialog implements DialogInterface.OnClickListener {
    public final Drawable icon;

    /**
     * Optional listener called by onClick before the dialog is dismissed; when it is null, the
     * buttons wired by onCreate only close the dialog.
     */
    public DialogInterface.OnClickListener listener;
    public final CharSequence message;
    public final Lazy messageView$delegate;

    public final CharSequence negativeText;
    public final Lazy negativeView$delegate;

    public final CharSequence positiveText;
    public final Lazy positiveView$delegate;
    public final Lazy logoView$delegate;
    public boolean dismissOnAction;

    public final CharSequence title;
    public final Lazy titleView$delegate;

    public LargeIconDialog(Context context, Drawable icon, CharSequence title, CharSequence message, CharSequence positiveText, CharSequence negativeText) {
        super(context, R.style.RoundCornersNonAlertDialog);
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.dismissOnAction = true;
        // Each lookup is deferred until its first getValue call; the first such call in this
        // constructor comes after setContentView.
        this.titleView$delegate = LazyKt.lazy(new LargeIconDialogTitleView(this));
        this.messageView$delegate = LazyKt.lazy(new LargeIconDialogMessageView(this));
        this.negativeView$delegate = LazyKt.lazy(new LargeIconDialogNegativeView(this));
        this.positiveView$delegate = LazyKt.lazy(new LargeIconDialogPositiveView(this));
        this.logoView$delegate = LazyKt.lazy(new LargeIconDialogLogoView(this));
        setContentView(R.layout.large_icon_dialog);
        ViewUtils.setVisibleOrGone((TextView) this.positiveView$delegate.getValue(), true);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getWindow can return null, so the flags are cleared only when a window exists. Clearing
        // both flags lets the window take focus and use the input method.
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * i follows DialogInterface codes: -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. Any other
     * code only triggers Debug.assertNowWith and changes no view.
     */
    public final void setButton(int i, CharSequence buttonText, DialogInterface.OnClickListener onClickListener) {
        if (i != -2) {
            if (i != -1) {
                Debug.assertNowWith("Not implemented");
            } else {
                TextView textView = (TextView) this.positiveView$delegate.getValue();
                textView.setText(buttonText);
                textView.setOnClickListener(new ClickListenerAdapter(onClickListener, this, 0));
            }
        } else {
            TextView textView = (TextView) this.negativeView$delegate.getValue();
            textView.setText(buttonText);
            textView.setOnClickListener(new DialogClickListener(onClickListener, this, 0));
        }
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Forwards the press to the listener field when one is set, then always dismisses.
        DialogInterface.OnClickListener onClickListener = this.listener;
        if (onClickListener != null) {
            onClickListener.onClick(dialogInterface, i);
        }
        dismiss();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        ((AppCompatImageView) this.logoView$delegate.getValue()).setImageDrawable(this.icon);
        ((AppCompatImageView) this.logoView$delegate.getValue()).getLayoutParams().height = this.icon.getIntrinsicHeight();
        setTitle(this.title);
        ((TextView) this.messageView$delegate.getValue()).setText(this.message);
        // A null button text leaves that button without text or a listener from this dialog.
        CharSequence charSequence = this.positiveText;
        if (charSequence != null) {
            setButton(-1, charSequence, this);
        }
        CharSequence charSequence2 = this.negativeText;
        if (charSequence2 != null) {
            setButton(-2, charSequence2, this);
        }
        // super.onCreate runs last, after all views are filled.
        super.onCreate(bundle);
    }

    /**
     * Titles go to the layout's own title view; the base class is not called, so the window title
     * is not set.
     */
    @Override // androidx.appcompat.app.AppCompatDialog
    public final void setTitle(CharSequence charSequence) {
        ((TextView) this.titleView$delegate.getValue()).setText(charSequence);
    }

    @Override // androidx.appcompat.app.AppCompatDialog
    public final void setTitle(int i) {
        ((TextView) this.titleView$delegate.getValue()).setText(i);
    }
}
