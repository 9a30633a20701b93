/*
 * Shows a dialog with a paged list of installed apps that can send an invitation text with a link,
 * and logs its display to analytics. launchInvite queries the package manager on a background task
 * for ACTION_SEND and mailto handlers and merges them per activity. It filters them and passes the
 * list, the share intent and the opening source to a new fragment through its arguments. onCreate
 * reads those arguments, onCreateDialog inflates the shared dialogView, onCreateView binds its
 * child views, and onStart fills the texts and the ViewPager2. The screen is locked to portrait
 * while the fragment exists and released in onDestroy.
 */
package com.fenlerel.monetization

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import analytics2.Analytics
import app.util2.DialogUtils
import com.facebook.appevents.codeless.ActionRunnable
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.InviteAppsAdapter
import com.fenlerel.android.ui.InviteRateClickListener
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment
import com.fenlerel.soldatra.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.drawer.GalreZoCache
import app.util.FileUtils2
import kotlinx.parcelize.Parcelize
import prefs.PrefsStore
import app.tagmanager.TagManager
import app.concurrent.ResultTask

/**
 * Expects the arguments that launchInvite sets: onCreate casts opened_from without a null check,
 * and onStart dismisses when the app list or intent is missing.
 */
class InviteFriendsDialogFragment : BaseDialogFragment() {

    private lateinit var dialogTitle: TextView
    private lateinit var dialogMsg: TextView
    private lateinit var dialogPickerLabel: TextView
    private lateinit var dialogIllustration: ImageView
    private lateinit var closeBtn: ImageView
    private lateinit var viewPager: ViewPager2
    lateinit var dotsLayout: LinearLayout
    private var dotViews: Array<ImageView>? = null
    private lateinit var dialogView: View
    /**
     * Index of the page last selected in viewPager, updated before each dot refresh is posted.
     */
    var currentPage = 0

    /**
     * One dot per page of suggested apps (ActionRunnable kind 3 builds them).
     */
    var dots: Array<ImageView?> = arrayOfNulls(0)
    private var suggestedApps: ArrayList<SuggestedAppItem>? = null
    private var launchIntent: Intent? = null

    /**
     * Chooses the analytics source name; Popup and Card5To20GbUpgrade keep the layout's title with
     * the storage-quota message and the 20 GB illustration, and the other two get the invite
     * texts.
     */
    enum class OpenedFrom {
        Popup,
        NavigationDrawer,
        Card5To20GbUpgrade,
        DefaultCard
    }

    lateinit var openedFrom: OpenedFrom

    /**
     * Passes the list and package manager to InviteAppsAdapter and exposes the fragment and share
     * intent as plain Java fields.
     */
    class SuggestedAppsAdapter(
        list: MutableList<SuggestedAppItem>,
        @JvmField val fragment: InviteFriendsDialogFragment,
        @JvmField val intent: Intent,
        manager: PackageManager
    ) : InviteAppsAdapter(list, manager)

    /**
     * An app that can send the invitation; [isEmailApp] is set when it also handles the mailto intent.
     */
    @Parcelize
    data class SuggestedAppItem(val info: ResolveInfo, val isEmailApp: Boolean) : Parcelable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments leave the list and intent null, and onStart then dismisses the dialog
        // instead of showing an empty pager.
        suggestedApps = arguments?.getParcelableArrayList(suggestedAppsArgumentKey)
        launchIntent = arguments?.getParcelable(launchIntentArgumentKey)
        // Throws if opened_from is absent, because a null result cannot be cast to the non-null
        // OpenedFrom.
        openedFrom = arguments?.getSerializable(openedFromArgumentKey) as OpenedFrom

        Analytics.createEvent("invite_friends_displayed")
            .putParam("source", sourceName(openedFrom))
            .sendMsEvent()

        // Portrait is requested on creation and reset to unspecified in onDestroy; any failure to
        // set it is ignored.
        try {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (t: Throwable) {
        }
    }

    /**
     * Popup falls to the else branch, so it is reported as extended_storage_20gb_auto.
     */
    fun sourceName(openedFrom: OpenedFrom): String {
        return when (openedFrom) {
            OpenedFrom.Card5To20GbUpgrade -> "extended_storage_20gb_card"
            OpenedFrom.NavigationDrawer -> "invite_friends_nav_drawer"
            OpenedFrom.DefaultCard -> "invite_friends_card"
            else -> {
                "extended_storage_20gb_auto"
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(requireContext())
        // Inflated with a null parent, so the root's layout params from the XML are not applied;
        // the same view is returned again from onCreateView.
        dialogView = inflater.inflate(R.layout.invite_friends_dialog_layout, null)
        val builder = MaterialAlertDialogBuilder(
            requireContext(),
            R.style.MaterialCrossPromoDialogs
        )
        val dialog = builder.setView(dialogView).create()
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // dialogView is already set here because DialogFragment runs onCreateDialog while getting
        // its layout inflater, before onCreateView; the passed inflater and container are not
        // used.
        dialogTitle = dialogView.findViewById(R.id.invites_dialog_title)
        dialogPickerLabel = dialogView.findViewById(R.id.invite_friends_label)
        dialogIllustration = dialogView.findViewById(R.id.upgrade_free_license_illustration)
        dialogMsg = dialogView.findViewById(R.id.invites_dialog_msg)
        viewPager = dialogView.findViewById(R.id.invites_dialog_viewpager)
        closeBtn = dialogView.findViewById(R.id.close_btn)
        val scrollView = dialogView.findViewById<NestedScrollView>(R.id.invites_scroll_view)
        dotsLayout = dialogView.findViewById(R.id.invites_dots_layout)
        return dialogView
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            activity?.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (t: Throwable) {
        }
        // Holds the GalreZoCache class lock so this write is serialized with any other code
        // locking the same object.
        synchronized(GalreZoCache::class.java) {
            // Clears upgraded_5gb_to_20gb in the drive-space prefs each time the fragment is
            // destroyed, whatever the source; apply writes to disk asynchronously.
            PrefsStore.getPrefs("drive-space").edit().putBoolean("upgraded_5gb_to_20gb", false)
                .apply()
        }
    }

    override fun onStart() {
        super.onStart()

        // Throws IllegalStateException when the fragment has no dialog.
        requireDialog()
        val sourceBytes = 0x500000000L // 20 * 1024L * 1024L * 1024L
        val quotaBytes: String = FileUtils2.formatFileSize(sourceBytes, 0, false)
        val string = BaseApplication.getStringWithArgs(R.string.md_free_storage_quota_update_msg, quotaBytes)
        val spannable = SpannableString(string)

        // Show the quota in bold. Get indices of the quota number.
        val startIndex = spannable.indexOf(quotaBytes)
        val endIndex = startIndex + quotaBytes.length
        // True for both Popup and Card5To20GbUpgrade, so both show the storage-upgrade texts and
        // illustration.
        val isCard5To20Gb =
            openedFrom == OpenedFrom.Card5To20GbUpgrade || openedFrom == OpenedFrom.Popup
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            endIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        dialogMsg.text = spannable
        // For NavigationDrawer and DefaultCard, the quota is first placed in a short bold phrase,
        // and that phrase is embedded in the full message; only the phrase is made bold, replacing
        // the message set above.
        if (!isCard5To20Gb) {
            dialogTitle.text = BaseApplication.getStringById(R.string.friends_invite_title)
            val bigSize = BaseApplication.getStringWithArgs(
                R.string.invite_friends_dialog_nav_drawer_msg_bold,
                quotaBytes
            )
            val string2 = BaseApplication.getStringWithArgs(
                R.string.invite_friends_dialog_nav_drawer_msg,
                bigSize
            )
            val spannable2 = SpannableString(string2)

            // Show the bold part of the message in bold. Get indices of that part.
            val startIndex2 = spannable2.indexOf(bigSize)
            val endIndex2 = startIndex2 + bigSize.length
            spannable2.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex2,
                endIndex2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            dialogMsg.text = spannable2
            dialogPickerLabel.text =
                BaseApplication.getStringById(R.string.invite_friends_dialog_nav_drawer_picker_label)
        }
        closeBtn.setOnClickListener(
            InviteRateClickListener(
                this,
                3
            )
        )
        val drawableId = if (isCard5To20Gb) R.drawable.upgrade_free_license_20gb_illustration
        else R.drawable.ic_invite_friends_illustration
        dialogIllustration.setImageResource(drawableId)

        // Disable overscroll of the ViewPager2's inner RecyclerView
        val rv: RecyclerView? =
            if (viewPager.getChildAt(0) as? RecyclerView != null) viewPager.getChildAt(0) as RecyclerView
            else null
        rv?.overScrollMode = View.OVER_SCROLL_NEVER
        // Keeps one page on each side of the current one laid out, so swiping to a neighbour does
        // not build it from scratch.
        viewPager.offscreenPageLimit = 1

        val apps = suggestedApps
        val intent = launchIntent
        // Both values come from the arguments; dismissAllowingStateLoss still works if the
        // activity state has already been saved.
        if (apps == null || intent == null) {
            Debug.assertNow()
            this.dismissAllowingStateLoss()
            return
        }

        val packageManager = BaseApplication.get().packageManager
        val adapter: RecyclerView.Adapter<*> = SuggestedAppsAdapter(
            apps,
            this,
            intent,
            packageManager
        )

        viewPager.adapter = adapter
        // Registered on every onStart, so each start adds another callback to the same pager.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Saves the page first, because the posted ActionRunnable runs later on the main
                // thread and builds the dots from the fragment state.
                currentPage = position
                BaseApplication.mainHandler.post(ActionRunnable(this@InviteFriendsDialogFragment, apps, 3))
            }
        })
    }

    companion object {
        private const val suggestedAppsArgumentKey = "suggested_apps"
        private const val launchIntentArgumentKey = "launch_intent"
        private const val openedFromArgumentKey = "opened_from"

        /**
         * Resolved once when the companion object is initialized: the TagManager value, or the
         * default install link when none is set.
         */
        val INVITE_LINK = TagManager.getStringOrDefault(
            "soldaTraInviteLink",
            "https://www.soldatra.com/install"
        )

        @SuppressLint("StaticFieldLeak")
        fun launchInvite(act: AppCompatActivity, openedFrom: OpenedFrom) {
            // The same Intent object is filled in compute on the worker thread, used for the
            // query, and then handed to the fragment as its launch intent in onPostExecute.
            val intent = Intent()
            object : ResultTask<List<*>>() {
                override fun compute(): List<*> {
                    val packageManager = BaseApplication.get().packageManager
                    intent.action = Intent.ACTION_SEND
                    val userName =
                        BaseApplication.getLoginInstance().getUserName()
                    intent.putExtra(
                        Intent.EXTRA_TEXT, BaseApplication.getStringWithArgs(
                            R.string.md_free_storage_invitation_text,
                            userName ?: "", INVITE_LINK
                        )
                    )
                    intent.type = "text/plain"
                    val list =
                        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    val activityToResolverMap: HashMap<String, ResolveInfo> =
                        HashMap()
                    // Keyed by activity class name, so two handlers with the same activity name
                    // leave only the last one in the map.
                    for (resolveInfo in list) {
                        val name = resolveInfo.activityInfo.name
                        activityToResolverMap[name] = resolveInfo
                    }
                    // Copies the send intent, and fillMailIntent turns the copy into ACTION_SENDTO
                    // on mailto:, so this query finds mail handlers without changing the share
                    // intent.
                    val emailInt = Intent(intent)
                    fillMailIntent(emailInt)
                    val listEmail = packageManager.queryIntentActivities(
                        emailInt,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                    val activityToResolverMapEmail: HashMap<String, ResolveInfo> =
                        HashMap()
                    for (resolveInfo in listEmail) {
                        // These two packages are left out of the mail map even when they answer
                        // mailto.
                        if (resolveInfo.activityInfo.packageName != "com.paypal.android.p2pmobile") {
                            if (resolveInfo.activityInfo.packageName != "com.sonyericsson.conversations") {
                                val name = resolveInfo.activityInfo.name
                                activityToResolverMapEmail[name] = resolveInfo
                            }
                        }
                    }


                    // Adds mail handlers missing from the send map; an activity found by both
                    // queries keeps the ResolveInfo from the send query.
                    for (resolveInfo in activityToResolverMapEmail.values) {
                        val name = resolveInfo.activityInfo.name
                        if (activityToResolverMap[name] == null) {
                            activityToResolverMap[name] = resolveInfo
                        }
                    }


                    val result = mutableListOf<Parcelable>()
                    for (resolveInfo in activityToResolverMap.values) {
                        // Apps are filtered by DialogUtils.isPackageAllowed on the app's package
                        // (resolvePackageName is null for an ordinary match).
                        if (!DialogUtils.isPackageAllowed(resolveInfo.activityInfo.packageName)) {
                            continue
                        }
                        // isEmailApp is true when the activity name is in the mail map; for
                        // example, a client found by both queries is kept once and flagged as
                        // email.
                        result.add(
                            SuggestedAppItem(
                                resolveInfo,
                                activityToResolverMapEmail[resolveInfo.activityInfo.name] != null
                            )
                        )
                    }

                    return result
                }

                // The cast holds because compute returns mutableListOf, which is a
                // java.util.ArrayList on the JVM, as putParcelableArrayList requires.
                override fun onPostExecute(result: List<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val suggestedApps = result as MutableList<Parcelable>
                    val frag = InviteFriendsDialogFragment()

                    val args = Bundle()
                    args.putParcelableArrayList(
                        suggestedAppsArgumentKey,
                        suggestedApps as ArrayList<out Parcelable>
                    )
                    args.putParcelable(launchIntentArgumentKey, intent)
                    args.putSerializable(openedFromArgumentKey, openedFrom)

                    frag.arguments = args
                    frag.showInActivity(act)
                }
            }.executeAsync()
        }

        /**
         * Changes action, type and data of the given intent in place. The subject is added only
         * for a non-empty user name, and EXTRA_TEXT is overwritten with the invitation text, built
         * with an empty name when none is known.
         */
        fun fillMailIntent(intent: Intent) {
            intent.action = Intent.ACTION_SENDTO
            val userName =
                BaseApplication.getLoginInstance().getUserName()
            if (!TextUtils.isEmpty(userName)) intent.putExtra(
                Intent.EXTRA_SUBJECT,
                BaseApplication.getStringWithArgs(R.string.md_free_storage_invitation_title, userName!!)
            )
            intent.type = "text/html"
            intent.data = Uri.parse("mailto:")
            intent.putExtra(
                Intent.EXTRA_TEXT, BaseApplication.getStringWithArgs(
                    R.string.md_free_storage_invitation_text,
                    userName ?: "", INVITE_LINK
                )
            )
        }
    }
}
