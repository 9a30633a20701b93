/*
 * Shows a progress dialog in one of two layouts: style 1 has a horizontal bar with number and
 * percent labels, and any other style has a compact bar with a message. Setters called before
 * onCreate inflates the layout store their values in pending fields. onCreate then builds the
 * view, replays those values and tints the default drawables, so progressStyle and the drawables
 * must be set before the dialog is first shown. In style 1 a Handler redraws the labels after
 * progress or max changes, with updates merged through a single queued message.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenlerel.soldatra.R;

import java.text.NumberFormat;

import app.util.FileUtils2;

public final class MaterialProgressDialog extends AlertDialog {
    @Nullable
    public Runnable cancelCallback;
    /**
     * True only between onStart and onStop. setProgress writes to the bar only while this is true
     * and otherwise keeps the value in pendingProgress.
     */
    public boolean attached;
    public Drawable indeterminateDrawable;
    public CharSequence pendingMessage;
    public boolean fullWidth;
    /**
     * Chooses file-size labels over plain counts. initNumberFormats reads it when picking
     * progressFormat, and the style-1 handler reads it again on each redraw.
     */
    public boolean sizeFormat;
    public boolean pendingIndeterminate;
    public Handler progressHandler;
    public Drawable progressDrawable;
    public String progressFormat;
    /**
     * 1 selects the horizontal layout with number and percent labels, and any other value selects
     * the compact layout with a message view; onCreate reads it only once.
     */
    public int progressStyle;
    public NumberFormat percentFormat;
    /**
     * These pending values are held until the view exists, and onCreate applies each one only when
     * it is greater than zero.
     */
    public int pendingProgress;
    public int pendingSecondaryProgress;
    public int pendingMax;
    public int pendingIncrement;
    public ProgressBar progressBar;
    public TextView messageView;
    public TextView numberView;
    public TextView percentView;
    public int secondaryProgressIncrement;
    /**
     * When no custom drawable is supplied, this makes onCreate tint the bar's own progress and
     * indeterminate drawables with the app colours.
     */
    public boolean useDefaultDrawables;

    public MaterialProgressDialog(Context context) {
        super(context);
        this.progressStyle = 0;
        this.fullWidth = false;
        this.useDefaultDrawables = true;
        initNumberFormats();
    }

    /**
     * The boolean argument is not read. This overload differs only by turning on fullWidth, which
     * in the compact style gives a transparent window and a bar stretched to the parent's width.
     */
    public MaterialProgressDialog(Context context, boolean z) {
        super(context);
        this.progressStyle = 0;
        this.fullWidth = false;
        this.useDefaultDrawables = true;
        initNumberFormats();
        this.fullWidth = true;
    }

    public final void initNumberFormats() {
        // With sizeFormat the placeholders take preformatted size strings. Otherwise they take two
        // counts; %2d pads to width 2, so 3 of 10 gives "3/10" and 3 of 5 gives "3/ 5".
        this.progressFormat = this.sizeFormat ? "%1s / %2s" : "%1d/%2d";
        // The percent format has no fraction digits, so a ratio of 1/3 shows as 33% in an English
        // locale.
        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMaximumFractionDigits(0);
    }

    public final void notifyProgressUpdate() {
        // Only style 1 has the label handler. Skipping the send while a message is already queued
        // turns a burst of updates into one redraw, which reads the bar's latest values.
        if (this.progressStyle == 1 && this.progressHandler != null && !this.progressHandler.hasMessages(0)) {
            this.progressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * For a layered drawable, the background layer gets the progress background colour and the
     * progress layer gets the primary colour. A plain drawable, or a layered one without a
     * progress layer, gets the primary colour on the whole drawable, and null is left alone.
     */
    public static void tintProgressDrawable(Context context, Drawable drawable) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            Drawable findDrawableByLayerId = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (findDrawableByLayerId != null) {
                findDrawableByLayerId.setColorFilter(context.getResources().getColor(R.color.fb_progress_background_color), PorterDuff.Mode.SRC_IN);
            }
            Drawable progressLayer = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (progressLayer != null) {
                drawable = progressLayer;
            }
        }
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.ms_primaryColor), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Before onCreate the flag is only stored. onCreate reads it both to decide whether the
     * style-1 labels are set up and to apply it to the bar.
     */
    public final void setIndeterminate(boolean z) {
        if (this.progressBar != null) {
            this.progressBar.setIndeterminate(z);
        } else {
            this.pendingIndeterminate = z;
        }
    }

    public final void setMax(int i) {
        if (this.progressBar != null) {
            this.progressBar.setMax(i);
            notifyProgressUpdate();
            return;
        }
        this.pendingMax = i;
    }

    @Override
    public final void setMessage(CharSequence charSequence) {
        // Before the view exists, the text is held for onCreate. Style 1 uses the dialog's own
        // message area, and the compact style uses its inflated message view.
        if (this.progressBar == null) {
            this.pendingMessage = charSequence;
        } else if (this.progressStyle == 1) {
            super.setMessage(charSequence);
        } else {
            this.messageView.setText(charSequence);
        }
    }

    public final void setProgress(int i) {
        // This checks attached rather than progressBar, so a value set after inflation but before
        // onStart, or after onStop, only lands in pendingProgress.
        if (this.attached) {
            this.progressBar.setProgress(i);
            notifyProgressUpdate();
            return;
        }
        this.pendingProgress = i;
    }

    @Override
    public final void onBackPressed() {
        // The cancel callback runs before the default back handling, which may then cancel the
        // dialog.
        if (this.cancelCallback != null) {
            this.cancelCallback.run();
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Context context = getContext();
        LayoutInflater from = LayoutInflater.from(context);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, R.styleable.AlertDialog, com.facebook.R.attr.alertDialogStyle, 0);
        View inflate;
        LinearLayout.LayoutParams layoutParams;
        if (this.progressStyle == 1) {
            inflate = from.inflate(R.layout.ms_alert_dialog_progress_material, null);
            this.progressBar = (ProgressBar) inflate.findViewById(R.id.progress);
            // The label handler and the number and percent views are set up only for a determinate
            // bar. An indeterminate style-1 dialog leaves progressHandler null, so
            // notifyProgressUpdate does nothing.
            if (!this.pendingIndeterminate) {
                this.progressHandler = new Handler() {
                    @Override
                    public final void handleMessage(Message message) {
                        super.handleMessage(message);
                        // The handler reads the bar's values when the message is handled, not when
                        // it was sent.
                        long progress = (long) MaterialProgressDialog.this.progressBar.getProgress();
                        long max = (long) MaterialProgressDialog.this.progressBar.getMax();
                        if (MaterialProgressDialog.this.progressFormat != null) {
                            if (MaterialProgressDialog.this.sizeFormat) {
                                // Multiplying by 1024 treats each progress unit as a kilobyte, so
                                // progress 2048 and max 10240 are passed on as 2097152 and
                                // 10485760 bytes.
                                MaterialProgressDialog.this.numberView.setText(String.format(MaterialProgressDialog.this.progressFormat, new Object[]{FileUtils2.formatFileSizeShort(progress * 1024), FileUtils2.formatFileSizeShort(max * 1024)}));
                            } else {
                                MaterialProgressDialog.this.numberView.setText(String.format(MaterialProgressDialog.this.progressFormat, new Object[]{Long.valueOf(progress), Long.valueOf(max)}));
                            }
                        } else {
                            MaterialProgressDialog.this.numberView.setText("");
                        }
                        if (MaterialProgressDialog.this.percentFormat != null) {
                            String format = MaterialProgressDialog.this.percentFormat.format(((double) progress) / ((double) max));
                            SpannableString spannableString = new SpannableString(format);
                            // StyleSpan(1) is Typeface.BOLD and flag 33 is
                            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, with the span covering the whole
                            // percent string.
                            spannableString.setSpan(new StyleSpan(1), 0, spannableString.length(), 33);
                            MaterialProgressDialog.this.percentView.setText(spannableString);
                            return;
                        }
                        MaterialProgressDialog.this.percentView.setText("");
                    }
                };
                this.numberView = (TextView) inflate.findViewById(R.id.progress_number);
                this.percentView = (TextView) inflate.findViewById(R.id.progress_percent);
            }
            setView(inflate);
        } else {
            inflate = from.inflate(R.layout.ms_progress_dialog_material, null);
            this.progressBar = (ProgressBar) inflate.findViewById(R.id.progress);
            if (this.fullWidth) {
                Window window = getWindow();
                if (window != null) {
                    // Transparent window background, with the bar set to match the parent's width
                    // and wrap its height.
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
                // Touches outside the full-width bar do not cancel the dialog.
                setCanceledOnTouchOutside(false);
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.progressBar.setLayoutParams(layoutParams);
            }
            this.messageView = (TextView) inflate.findViewById(com.facebook.R.id.message);
            setView(inflate);
        }
        obtainStyledAttributes.recycle();
        // Pending values are replayed here, after both branches have set progressBar.
        if (this.pendingMax > 0) {
            setMax(this.pendingMax);
        }
        if (this.pendingProgress > 0) {
            // The bar is written directly because setProgress would only store the value again:
            // attached stays false until onStart, which runs after onCreate.
            this.progressBar.setProgress(this.pendingProgress);
            notifyProgressUpdate();
        }
        if (this.pendingSecondaryProgress > 0) {
            if (this.progressBar != null) {
                this.progressBar.setSecondaryProgress(this.pendingSecondaryProgress);
                notifyProgressUpdate();
            } else {
                this.pendingSecondaryProgress = this.pendingSecondaryProgress;
            }
        }
        // The increment is added after the absolute progress, so pendingProgress 30 and
        // pendingIncrement 5 leave the bar at 35.
        if (this.pendingIncrement > 0) {
            if (this.progressBar != null) {
                this.progressBar.incrementProgressBy(this.pendingIncrement);
                notifyProgressUpdate();
            } else {
                this.pendingIncrement += this.pendingIncrement;
            }
        }
        if (this.secondaryProgressIncrement > 0) {
            if (this.progressBar != null) {
                this.progressBar.incrementSecondaryProgressBy(this.secondaryProgressIncrement);
                notifyProgressUpdate();
            } else {
                this.secondaryProgressIncrement += this.secondaryProgressIncrement;
            }
        }
        // A supplied drawable is used as it is, and only the bar's default drawables get tinted.
        if (this.progressDrawable != null) {
            if (this.progressBar != null) {
                this.progressBar.setProgressDrawable(this.progressDrawable);
            } else {
                this.progressDrawable = this.progressDrawable;
            }
        } else if (this.useDefaultDrawables) {
            tintProgressDrawable(getContext(), this.progressBar.getProgressDrawable());
        }
        if (this.indeterminateDrawable != null) {
            if (this.progressBar != null) {
                this.progressBar.setIndeterminateDrawable(this.indeterminateDrawable);
            } else {
                this.indeterminateDrawable = this.indeterminateDrawable;
            }
        } else if (this.useDefaultDrawables) {
            tintProgressDrawable(getContext(), this.progressBar.getIndeterminateDrawable());
        }
        // The message is replayed through setMessage now that progressBar is set, so it is routed
        // by style.
        if (this.pendingMessage != null) {
            setMessage(this.pendingMessage);
        }
        // This is applied even when false, so the bar's indeterminate state always follows
        // pendingIndeterminate.
        setIndeterminate(this.pendingIndeterminate);
        notifyProgressUpdate();
        // AlertDialog builds its content in onCreate, so setView and the message must come before
        // this call.
        super.onCreate(bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.attached = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.attached = false;
    }
}
