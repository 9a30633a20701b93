/*
 * Shows a dialog with a large image above a title, a message and up to two text buttons, all taken
 * from constructor arguments. The constructor inflates the layout and makes the chosen positive
 * button view visible. onCreate then fills the views and wires any non-null button text before the
 * base class runs. Button clicks reach this object's onClick, which passes them to clickListener
 * and then dismisses.
 */
package com.fenlerel.android.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.ViewUtils
import com.fenlerel.soldatra.R

class LargeIconDialog : AppCompatDialog, DialogInterface.OnClickListener {
    private val icon: Drawable
    private val title: CharSequence?
    private val message: CharSequence?
    private val positiveText: CharSequence?
    private val negativeText: CharSequence?
    private val positiveColored: Boolean

    /**
     * These lookups run lazily on first use, so setContentView must have run first; the !! throws
     * if the layout lacks the id.
     */
    private val titleView by lazy { findViewById<TextView>(com.facebook.R.id.title)!! }
    private val messageView by lazy { findViewById<TextView>(com.facebook.R.id.message)!! }
    private val negativeView by lazy { findViewById<TextView>(R.id.negative_button)!! }
    /**
     * positiveColored picks which of two positive button ids is used; the lookup runs once, so
     * that choice is fixed for the dialog's life.
     */
    private val positiveView by lazy {
        findViewById<TextView>(
            if (positiveColored) {
                R.id.positive_button_colored
            } else {
                R.id.positive_button
            }
        )!!
    }

    private val logoView by lazy { findViewById<AppCompatImageView>(R.id.logo)!! }

    /**
     * Called before dismissal for either button; when null, a click only closes the dialog.
     */
    var clickListener: DialogInterface.OnClickListener? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Clearing these two flags lets the dialog window take input focus and work with the soft
        // keyboard.
        window?.run { clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) }
    }

    /**
     * Reached because onCreate passes this as the listener; forwarding happens before dismiss, so
     * clickListener runs while the dialog is still showing.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        clickListener?.onClick(dialog, which)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logoView.setImageDrawable(icon)
        // Sets the image view's height to the drawable's intrinsic height.
        logoView.layoutParams.height = icon.intrinsicHeight
        setTitle(title)
        messageView.text = message

        // A null text leaves that button with no text or click handler.
        positiveText?.let { setButton(DialogInterface.BUTTON_POSITIVE, it, this) }
        negativeText?.let { setButton(DialogInterface.BUTTON_NEGATIVE, it, this) }

        super.onCreate(savedInstanceState)
    }

    constructor(
        context: Context,
        icon: Drawable,
        title: CharSequence?,
        message: CharSequence?,
        positiveText: CharSequence?,
        negativeText: CharSequence?,
        drawable: Boolean
    ) : super(context, R.style.RoundCornersNonAlertDialog) {
        this.icon = icon
        this.title = title
        this.message = message
        this.positiveText = positiveText
        this.negativeText = negativeText
        positiveColored = drawable

        setContentView(R.layout.large_icon_dialog)

        // The selected positive view is shown even when positiveText is null.
        ViewUtils.setVisibleOrGone(positiveView, true)
    }

    /**
     * Any which other than positive or negative only calls Debug.fail and binds nothing.
     */
    fun setButton(whichButton: Int, buttonText: CharSequence, listener: DialogInterface.OnClickListener?) {
        when (whichButton) {
            DialogInterface.BUTTON_POSITIVE -> {
                positiveView.apply {
                    text = buttonText
                    setOnClickListener { listener?.onClick(this@LargeIconDialog, DialogInterface.BUTTON_POSITIVE) }
                }
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                negativeView.apply {
                    text = buttonText
                    setOnClickListener { listener?.onClick(this@LargeIconDialog, DialogInterface.BUTTON_NEGATIVE) }
                }
            }
            else -> {
                Debug.fail("Not implemented")
            }
        }
    }

    /**
     * Both overrides write to titleView inside the layout.
     */
    override fun setTitle(titleId: Int) {
        titleView.setText(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}
