/*
 * Shows a dialog saying that one or more files are over the upload size limit of the current
 * pricing plan, either as a compact alert or as an expanded full-screen dialog that also lists the
 * files. The companion factory builds the tracking events, reads the plan limit and puts all
 * display state into the fragment arguments. onCreate reads them back, onCreateDialog and
 * onCreateView pick the dialog type and layout from the expanded flag, and onStart finds the views
 * and fills in the title, message, file list and buttons. A configuration change is handled by
 * reopenExpanded, which shows a new fragment built from the same state and dismisses this one.
 * Cancelling goes through onClick, which forwards to the caller's listener and then dismisses.
 */
package com.fenlerel.files.uploadlimit

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.premium.ClickHandler
import app.premium2.PremiumPurchaseUtils
import app.util.FileUtils2
import app.util2.DialogUtils
import account.ui.ActionClickListener
import com.facebook.ClickActionListener
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment
import com.fenlerel.soldatra.R
import com.fenlerel.monetization.tracking.PremiumHintShown
import com.fenlerel.monetization.tracking.PremiumHintTapped
import com.fenlerel.monetization.tracking.PremiumTracking
import com.fenlerel.registration2.LicenseManager
import uploadlimit.UploadLimitSpan
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Collections

/**
 * Implementing DialogInterface lets the fragment pass itself as the dialog to its own click
 * listener and to the helpers built in onStart.
 */
class UploadLimitDialogFragment : BaseDialogFragment(), DialogInterface, DialogInterface.OnClickListener {

    /**
     * The view fields are bound in onStart, so reading them any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ctaButton: Button
    lateinit var skipButton: Button
    lateinit var closeBtn: ImageView
    lateinit var uploadLimitMsgView: TextView
    lateinit var uploadLimitIllustration: ImageView
    lateinit var uploadLimitTitleView: TextView
    lateinit var recyclerView: RecyclerView
    var upgradeAvailable = false
    var expanded = false
    /**
     * This holds the plan limit as display text, and onStart looks for it inside the formatted
     * message to make that part bold.
     */
    lateinit var allowedSizeStr: String
    lateinit var items: List<UploadLimitItem>
    /**
     * The tracking events and the click listener live only in fields and not in the arguments, so
     * a copy the system recreates has them as null, and the safe calls skip them.
     */
    var premiumHintShown: PremiumHintShown? = null
    var premiumHintTapped: PremiumHintTapped? = null
    /**
     * The title and message use this count, but the skip button label uses items.size, so the two
     * can differ.
     */
    var numEntries = 0
    var clickListener: DialogInterface.OnClickListener? = null

    /**
     * The new fragment gets the listener and the tapped event but not the shown event, and
     * send_show_event is never set, so the show is tracked only once.
     */
    fun reopenExpanded(flag: Boolean) {
        val newDialog = UploadLimitDialogFragment()
        newDialog.clickListener = clickListener
        newDialog.premiumHintTapped = premiumHintTapped
        val args = Bundle()
        args.putBoolean("upgrade_available", upgradeAvailable)
        args.putString("allowed_size", allowedSizeStr)
        args.putBoolean("expanded", flag)
        args.putInt("num_entries", numEntries)
        args.putParcelableArrayList("large_entries", items as ArrayList<UploadLimitItem>)
        newDialog.arguments = args
        val hostActivity = activity
        newDialog.showInActivity(hostActivity as AppCompatActivity)
        // The new dialog is shown before this one goes away, and dismissAllowingStateLoss still
        // works after the activity has saved its state.
        dismissAllowingStateLoss()
    }

    /**
     * After the listener runs, the dialog is dismissed whatever the button value was.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        clickListener?.onClick(dialog, which)
        dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Show the dialog again so that its layout matches the new configuration
        reopenExpanded(expanded)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Missing arguments fall back to false, an empty string, zero and an empty list.
        upgradeAvailable = args?.getBoolean("upgrade_available", false) ?: false
        allowedSizeStr = args?.getString("allowed_size", "") ?: ""
        expanded = args?.getBoolean("expanded", false) ?: false
        numEntries = args?.getInt("num_entries", 0) ?: 0
        items = args?.getParcelableArrayList<UploadLimitItem>("large_entries") ?: Collections.emptyList()
        // Only create sets this flag, so the shown event is tracked for the first showing and not
        // for copies made by reopenExpanded.
        val sendShowEvent = args?.getBoolean("send_show_event", false) ?: false
        if (sendShowEvent) {
            premiumHintShown?.track()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The expanded form is a full-screen dialog that closes on an outside touch. The compact
        // form is a Material alert whose content comes from setView and which ignores outside
        // touches.
        if (expanded) {
            val fullScreenDialog = UploadLimitExpandedDialog(activity)
            fullScreenDialog.setCanceledOnTouchOutside(true)
            fullScreenDialog.headerView.visibility = View.GONE
            return fullScreenDialog
        } else {
            val dialog = MaterialAlertDialogBuilder(requireContext(), R.style.MaterialCrossPromoDialogs)
                .setView(R.layout.upload_limit_scrollable_layout)
                .create()
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only the expanded form supplies the fragment's own view. The compact form returns
        // super's result, because its content comes from setView.
        return if (expanded) {
            val view = inflater.inflate(R.layout.upload_limit_content_layout, container, false)
            view
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
        // The views are looked up through the dialog, not the fragment view. In the compact form
        // the content exists only in the dialog window, which is shown by super.onStart.
        val dlg = requireDialog()
        uploadLimitMsgView = dlg.findViewById(R.id.upload_limit_msg)
        uploadLimitIllustration = dlg.findViewById(R.id.upload_limit_illustration)
        uploadLimitTitleView = dlg.findViewById(R.id.upload_limit_title)
        recyclerView = dlg.findViewById(R.id.upload_limit_items_recycler_view)

        // The expanded dialog hides the illustration in landscape on small screens
        val uiMode = BaseApplication.get().resources.configuration
        // The configuration is read from the application resources. The illustration is hidden
        // only when all three hold: expanded, landscape and not a large screen.
        if (expanded && uiMode.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            !DialogUtils.isLargeScreen(requireContext(), false)) {
            uploadLimitIllustration.visibility = View.GONE
        } else {
            val illustrationDrawable = if (upgradeAvailable) {
                R.drawable.premium_illustration_dialog
            } else {
                R.drawable.info_illustration
            }
            val drawable = DialogUtils.getDrawable(requireContext(), illustrationDrawable)
            uploadLimitIllustration.setImageDrawable(drawable)
        }

        // The plural string uses numEntries both to pick the quantity and as the format argument,
        // for example 3 gives the plural form for 3 with 3 filled in. A count below one only
        // triggers the debug assert and leaves the title from the layout.
        if (numEntries < 1) {
            Debug.assertNow()
        } else {
            uploadLimitTitleView.text = BaseApplication.getPluralString(
                R.plurals.upload_file_too_large,
                numEntries,
                numEntries
            )
        }

        if (numEntries < 1) {
            Debug.assertNow()
        } else if (numEntries == 1) {
            // With a single file, the message is filled in with its name and the allowed size,
            // using quantity 1.
            val item = items[0]
            val itemName = item.name
            val str = (if (upgradeAvailable) {
                BaseApplication.getPluralString(
                    R.plurals.md_upload_file_too_large_upgrade_available_msg,
                    1,
                    itemName, allowedSizeStr
                )
            } else {
                BaseApplication.getPluralString(
                    R.plurals.md_upload_file_too_large_no_upgrade_msg,
                    1,
                    itemName, allowedSizeStr
                )
            }) ?: ""
            val spannable = SpannableString(str)
            // The first bold span starts at offset zero, so it covers the name only when the
            // message text begins with it. For example, with report.pdf it covers offsets 0 to 10.
            spannable.setSpan(StyleSpan(Typeface.BOLD), 0, itemName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The second bold span covers the first place where the allowed size text appears in
            // the message.
            spannable.setSpan(StyleSpan(Typeface.BOLD),
                str.indexOf(allowedSizeStr),
                str.indexOf(allowedSizeStr) + allowedSizeStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            uploadLimitMsgView.movementMethod = LinkMovementMethod.getInstance()
            uploadLimitMsgView.text = spannable
        } else {
            // With several files, a count phrase such as 3 files takes the place of the file name.
            // Both bold spans and the clickable span are measured from its length, for example
            // offsets 0 to 7.
            val numXFiles = BaseApplication.getPluralString(R.plurals.n_files, numEntries, numEntries) ?: ""

            val str = (if (upgradeAvailable) {
                BaseApplication.getPluralString(
                    R.plurals.md_upload_file_too_large_upgrade_available_msg,
                    numEntries,
                    numXFiles, allowedSizeStr
                )
            } else {
                BaseApplication.getPluralString(
                    R.plurals.md_upload_file_too_large_no_upgrade_msg,
                    numEntries,
                    numXFiles, allowedSizeStr
                )
            }) ?: ""
            val off = str.indexOf(allowedSizeStr)
            val spannable = SpannableString(str)
            val clickableSpan = UploadLimitSpan(this)
            // In the compact dialog the files count is a link to the expanded list
            if (!expanded) {
                spannable.setSpan(clickableSpan, 0, numXFiles.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                uploadLimitMsgView.movementMethod = LinkMovementMethod.getInstance()
            }
            // The count phrase is bold in both forms. It is clickable only in the compact form.
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                numXFiles.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                off,
                off + allowedSizeStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            uploadLimitMsgView.text = spannable
        }
        // The file list appears only in the expanded form.
        if (expanded) {
            recyclerView.visibility = View.VISIBLE
            val adapter = UploadLimitItemsAdapter(items)
            val layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = layoutManager
        }

        val uiMode2 = BaseApplication.get().resources.configuration
        // The same three-way check as for the illustration picks the horizontal button row, and
        // the buttons are bound to that row's ids.
        if (expanded && uiMode2.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            !DialogUtils.isLargeScreen(requireContext(), false)) {
            val vertLayout = dlg.findViewById<View>(R.id.upload_limit_layout_buttons)
            val horizontalLayout =
                dlg.findViewById<View>(R.id.upload_limit_layout_buttons_horizontal)
            vertLayout.visibility = View.GONE
            horizontalLayout.visibility = View.VISIBLE

            ctaButton = dlg.findViewById(R.id.upload_limit_cta_btn_horizontal)
            skipButton = dlg.findViewById(R.id.skip_btn_horizontal)
        } else {
            skipButton = dlg.findViewById(R.id.skip_btn)
            ctaButton = dlg.findViewById(R.id.upload_limit_cta_btn)

            if (expanded) {
                var skipButtonLayoutParams = skipButton.layoutParams
                // A width of -1 is MATCH_PARENT, so in the expanded form in portrait both buttons
                // take the full width.
                skipButtonLayoutParams.width = -1
                skipButton.layoutParams = skipButtonLayoutParams
                var ctaButtonLayoutParams = ctaButton.layoutParams
                ctaButtonLayoutParams.width = -1
                ctaButton.layoutParams = ctaButtonLayoutParams
            }
        }

        // The close button exists only in the expanded form.
        if (expanded) {
            closeBtn = dlg.findViewById(R.id.close_btn)
            closeBtn.visibility = View.VISIBLE
            closeBtn.setOnClickListener(
                ClickHandler(this, 2))
        }

        // Without an upgrade the call-to-action button is hidden, but it still gets a click
        // listener below.
        if (!upgradeAvailable) {
            ctaButton.visibility = View.GONE
        } else {
            ctaButton.text = BaseApplication.getStringById(R.string.go_premium_popup_button_positive)
        }

        // The skip label has a wording for many files, used when more than one item is listed.
        skipButton.text = if (items.size > 1) {
            BaseApplication.getStringById(R.string.upload_file_limit_skip_button_many)
        } else {
            BaseApplication.getStringById(R.string.btn_skip)
        }

        skipButton.setOnClickListener(ClickActionListener(this, 2))
        ctaButton.setOnClickListener(ActionClickListener(this, 1))
    }

    /**
     * cancel only dismisses, so this path does not reach onCancel and the listener is not told.
     */
    override fun cancel() {
        dismiss()
    }

    /**
     * A cancel, such as back or an outside touch in the expanded form, reaches the listener as
     * BUTTON_NEGATIVE and then dismisses through onClick.
     */
    override fun onCancel(dialog: DialogInterface) {
        onClick(this, DialogInterface.BUTTON_NEGATIVE)
    }

    /**
     * The adapter shows threshold items with their own layout as view type 0, and ordinary files
     * as type 1.
     */
    inner class UploadLimitItemsAdapter(val items: List<UploadLimitItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return if (items[position].isThresholdItem) 0 else 1
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            // The cast holds because onCreateViewHolder only creates UploadLimitItemViewHolder.
            val holder = (viewHolder as UploadLimitItemViewHolder)
            val item = items[pos]

            holder.nameView.text = item.name
            // Size and icon are nullable because a row layout may not contain those ids. The safe
            // calls then skip them.
            holder.sizeView?.text = FileUtils2.formatFileSizeShort(item.size)
            holder.iconView?.setImageResource(FileUtils2.getIconResForExtension(item.ext))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 0)
                R.layout.upload_limit_threshold_view_holder
            else
                R.layout.upload_limit_view_holder
            val v = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return UploadLimitItemViewHolder(v)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    inner class UploadLimitItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameView: TextView = itemView.findViewById<TextView>(R.id.file_name)
        /**
         * findViewById returns null when the id is absent, which is why these two fields are typed
         * as nullable.
         */
        val sizeView: TextView? = itemView.findViewById<TextView>(R.id.file_size)
        val iconView: ImageView? = itemView.findViewById<ImageView>(R.id.file_type_icon)
    }

    companion object {
        /**
         * Returns the shown fragment, or null when showInActivity throws, so callers must handle
         * null.
         */
        @JvmStatic
        fun create(
            upgradeAvailable: Boolean, numEntries: Int, cl: DialogInterface.OnClickListener?,
            fileSizeInBytes: Long, items: List<Parcelable>?,
            act: AppCompatActivity?): UploadLimitDialogFragment? {
            val newDialog = UploadLimitDialogFragment()

            val pts: PremiumTracking.Source?
            var pth: PremiumHintShown? = null
            var pptp: PremiumHintTapped? = null
            if (upgradeAvailable) {
                // The call-to-action is tracked as TRY_FOR_FREE when the default popup title is
                // the monthly no-days label, and as UPGRADE otherwise.
                val ctaText =
                    if (PremiumPurchaseUtils.getDefaultPopupTitle() == R.string.fc_gopremium_monthly_no_days_label)
                        PremiumTracking.CTA.TRY_FOR_FREE
                    else
                        PremiumTracking.CTA.UPGRADE
                pts = PremiumTracking.Source.UPLOAD_LIMIT
                // The file size is sent with the shown event, and the tapped event is built from
                // the shown event. Both exist only when an upgrade is offered.
                val params: HashMap<String, Any> = hashMapOf("file_size" to fileSizeInBytes)
                pth = PremiumHintShown(params)
                pth.setSource<PremiumHintShown>(pts)
                pth.setCta<PremiumHintShown>(ctaText)
                pptp = PremiumHintTapped(pth)
            }

            newDialog.premiumHintShown = pth
            newDialog.premiumHintTapped = pptp
            newDialog.clickListener = cl

            val arguments = Bundle()
            val pp = LicenseManager.getInstance().pricingPlan
            // A plan without an upload limit triggers the debug assert, and -1 is formatted as the
            // allowed size instead.
            var maxFileSize = pp.uploadFileSizeLimit
            if (maxFileSize == null) {
                Debug.assertNow()
                maxFileSize = (-1).toLong()
            }
            arguments.putString("allowed_size", FileUtils2.formatFileSize(maxFileSize, 0, false))
            arguments.putBoolean("upgrade_available", upgradeAvailable)
            // Every dialog starts in the compact form and asks onCreate to track that it was
            // shown.
            arguments.putBoolean("expanded", false)
            arguments.putBoolean("send_show_event", true)
            arguments.putInt("num_entries", numEntries)
            arguments.putParcelableArrayList("large_entries", items as ArrayList<out Parcelable>?)
            newDialog.arguments = arguments

            return try {
                newDialog.showInActivity(act)
                newDialog
            } catch (th: Exception) {
                null
            }
        }
    }
}
