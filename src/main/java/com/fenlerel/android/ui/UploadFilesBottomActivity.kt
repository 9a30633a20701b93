/*
 * Builds a bottom-sheet activity in which each row gets its own click listener, made from this
 * activity and a number, and the surrounding root gets click and touch handlers too. When the
 * sheet reaches STATE_HIDDEN, the callback calls finishWithExitAnimation. finishWithOption is the
 * exit that carries a choice back to the caller: it stores the UploadPickerOption under
 * EXTRA_UPLOAD_OPTION with RESULT_OK and then finishes.
 */
package com.fenlerel.android.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TableRow
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.fenlerel.enums.UploadPickerOption
import app.actions.DispatchClickListener
import app.actions.DispatchViewClickListener
import app.converter.ActionClickListener
import app.converter.ClickDelegate
import app.converter.SheetActionClickListener
import app.dispatch2.MultiActionClickListener
import app.entry.EntryClickListener
import app.dorbenix.WidthStyledActivity
import app.ui2.FinishOnTouchListener
import ui.chooser.ClickHandler

class UploadFilesBottomActivity : WidthStyledActivity() {

    /**
     * A configuration change can alter the available width, so setWidthFromStyle is applied again
     * to picker_container after the superclass handles the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setWidthFromStyle(R.id.picker_container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.upload_files_bottom_layout)

        val container: View = findViewById(R.id.picker_root)
        container.setOnClickListener(ClickHandler(this, BottomSheetBehavior.STATE_HIDDEN))

        findViewById<View>(R.id.camera).setOnClickListener(EntryClickListener(this, 6))
        findViewById<View>(R.id.scan).setOnClickListener(DispatchViewClickListener(this, 8))
        findViewById<View>(R.id.microphone).setOnClickListener(ActionClickListener(this, 8))
        findViewById<View>(R.id.camera_video).setOnClickListener(DispatchClickListener(this, 6))
        findViewById<View>(R.id.file).setOnClickListener(ClickDelegate(this, 4))

        val allLayout: TableRow = findViewById(R.id.all_layout)

        findViewById<View>(R.id.view_all).setOnClickListener(
            MultiActionClickListener(
                this,
                4
            )
        )

        findViewById<View>(R.id.micro_back).setOnClickListener(
            SheetActionClickListener(
                this,
                6
            )
        )

        // The behavior is looked up on picker_container, the same view whose width is styled, and
        // r receives STATE_EXPANDED straight after the lookup.
        val sortBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(findViewById(R.id.picker_container))
        sortBehavior.r(BottomSheetBehavior.STATE_EXPANDED)
        val stateCallback = object : BottomSheetBehavior.d() {
            override fun b(bottomSheet: View) {

            }

            // Only STATE_HIDDEN ends the activity; every other state is ignored, and b has an
            // empty body.
            override fun c(newState: Int, bottomSheet: View) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finishWithExitAnimation()
                }
            }
        }
        // Register the callback only once
        val callbacks = sortBehavior.C0
        if (!callbacks.contains(stateCallback)) {
            callbacks.add(stateCallback)
        }
        findViewById<View>(R.id.picker_root).setOnTouchListener(FinishOnTouchListener(this, 1))
    }

    /**
     * The caller gets the choice as a result extra; the activity closes with plain finish, not
     * with finishWithExitAnimation.
     */
    fun finishWithOption(pickerOption: UploadPickerOption) {
        val intent = Intent()
        intent.putExtra(EXTRA_UPLOAD_OPTION, pickerOption)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        /**
         * finishWithOption writes the result under this key, so a receiver has to read the extra
         * with the same constant.
         */
        const val EXTRA_UPLOAD_OPTION = "extra_picker_option"
    }
}
