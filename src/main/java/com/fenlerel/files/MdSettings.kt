/*
 * Builds a settings screen from a table of PreferenceSpec entries keyed by Key ids, and writes the
 * user's changes back to shared preferences and app-wide singletons. The init block fills
 * settingItems. buildPreferenceList then picks which specs appear, fills their titles and checked
 * states from stored values, inserts section headers, and links each created Preference back into
 * its spec. Switch changes return through onPreferenceChange, which records the new state in the
 * spec through storeCheckedState before persisting it, while taps on dialog rows reach
 * onRedirectClicked. refreshSettingItem only affects rows after buildPreferenceList has linked
 * their Preference objects.
 */
package com.fenlerel.files

import com.fenlerel.android.BaseApplication
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import androidx.recyclerview.widget.RecyclerView
import app.features.FeatureFlags as ProductConfig
import container.ConvertCallbackHolder
import converter.getSettingLabel
import com.fenlerel.android.ui.DeviceUtils
import app.browser.extras.ImageViewerDefaults
import app.support2.ActivityLauncher
import app.settings.AppSettings
import app.accounts.ops.DefaultOfficeSettings
import subscription.SubscriptionIntents
import app.transport.ThemeClickListener
import app.update.UpdatePreferences
import com.fenlerel.android.ui.Debug
import com.fenlerel.content.SharedPrefsUtils
import com.fenlerel.libfilemng.MySwitchButtonPreference
import com.fenlerel.libfilemng.PreferencesFragment
import com.fenlerel.libfilemng.ThemeSettingDialogFragment
import com.fenlerel.monetization.MonetizationUtils
import com.fenlerel.office.analytics.Analytics2
import filesource.FileEntry
import com.fenlerel.office.util.SystemUtils
import com.fenlerel.office.util.UiUtils
import com.fenlerel.registration2.SerialNumber2

class MdSettings : PreferencesFragment(), Preference.OnPreferenceChangeListener,
    ThemeSettingDialogFragment.NightModeListener {
    /**
     * Maps each Key id to its spec. buildPreferenceList stores the created Preference in
     * spec.preference, and refreshSettingItem and applyItemState read it back from there.
     */
    val settingItems = HashMap<Int, PreferencesFragment.PreferenceSpec>()
    /**
     * Counts changes of the check-for-updates switch while this fragment instance lives; onCreate
     * sets it back to 0.
     */
    var clickCount = 0

    /**
     * The constructor arguments are read by buildPreferenceList as id, title resource, summary
     * resource (0 means none) and switch flag. Specs passed true become MySwitchButtonPreference
     * rows and the others become theme, dialog or text rows.
     */
    init {
        settingItems[Key.PUSH_NOTIFICATIONS] =
            PreferenceSpec(Key.PUSH_NOTIFICATIONS, R.string.push_notifications, 0, true)
        settingItems[Key.THEME] =
            PreferenceSpec(Key.THEME, R.string.setting_night_mode_title, 0, false)
        settingItems[Key.USE_OFFICE_BY_DEFAULT] =
            PreferenceSpec(Key.USE_OFFICE_BY_DEFAULT, R.string.use_office_by_default, 0, true)
        // LOGOUT is the only spec here with a nonzero third argument, so it is the only row whose
        // summary is loaded from a string resource when the list is built.
        settingItems[Key.LOGOUT] =
            PreferenceSpec(
                Key.LOGOUT,
                2131958908,
                2131958907,
                false
            )
        settingItems[Key.USE_IMAGE_VIEWER_BY_DEFAULT] =
            PreferenceSpec(Key.USE_IMAGE_VIEWER_BY_DEFAULT, R.string.image_viewer_settings, 0, true)

        settingItems[Key.AUTO_CONVERT_PREFERENCE] = PreferenceSpec(
            Key.AUTO_CONVERT_PREFERENCE,
            R.string.pro_scan_settings,
            0,
            true
        )
        settingItems[Key.CHECK_FOR_UPDATES] =
            PreferenceSpec(
                Key.CHECK_FOR_UPDATES, R.string.check_for_updates_periodically, 0, true
            )
        settingItems[Key.UPDATE] =
            PreferenceSpec(Key.UPDATE, 2131952502, 0, false)
        settingItems[Key.BACKUP] =
            PreferenceSpec(Key.BACKUP, 2131955066, 0, false)
        settingItems[Key.MANAGE_SUBSCRIPTIONS] =
            PreferenceSpec(Key.MANAGE_SUBSCRIPTIONS, 2131956477, 0, false)
    }

    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // A null parent gives null here, but a parent that is not a ConvertCallbackHolder makes
        // the cast throw ClassCastException.
        fileMngContainer = parentFragment as ConvertCallbackHolder?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clickCount = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDivider(ColorDrawable(Color.TRANSPARENT))
        setDividerHeight(0)
        // Nested scrolling is turned off only when the view found in the host activity is a
        // RecyclerView; any other view type, or a missing view, is left alone.
        val container = activity!!.findViewById<View>(2131362709)
        if (container is RecyclerView) {
            container.setNestedScrollingEnabled(false)
        }
        // Posting with a 0 delay runs requestLayout on a later pass of the main loop, after the
        // current view setup has returned.
        BaseApplication.mainHandler.postDelayed({ view.requestLayout() }, 0)
        setDivider(null)
        setDividerHeight(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sets the host activity's root layout background to md_settings_bg when this fragment is
        // destroyed; activity and context must still be non-null at this point.
        activity!!.findViewById<View>(R.id.fragment_root_ll)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.md_settings_bg))
    }

    companion object {
        /**
         * Copies a spec's enabled state, title (as summary) and, for switch specs, checked state
         * onto its linked Preference and makes it visible. It returns at once when no Preference
         * has been built for the spec. Switch specs are cast to TwoStatePreference.
         */
        @JvmStatic
        fun applyItemState(item: PreferencesFragment.PreferenceSpec) {
            val pref = item.preference ?: return
            pref.setEnabled(item.enabled)
            pref.setVisible(true)
            pref.setSummary(item.title)
            if (item.flag) {
                (pref as TwoStatePreference).setChecked(item.isHighlighted)
            }
        }
    }

    /**
     * A key of -1 refreshes every spec. Any other key refreshes just that spec, and it is ignored
     * when the key is unknown or its row has not been built.
     */
    fun refreshSettingItem(key: Int) {
        val items = settingItems
        if (key == -1) {
            for (spec in items.values) {
                applyItemState(spec)
            }
            return
        }
        val item = items[key]
        if (item == null || item.preference == null) {
            return
        }
        applyItemState(item)
    }

    override fun onPreferenceChange(preference: Preference, o: Any?): Boolean {
        val checked: Boolean
        // buildPreferenceList sets each row key to its Key id as a string, so parsing it back here
        // recovers the id. A key that is not numeric would throw NumberFormatException.
        val id = preference.key.toInt()
        if (Key.CHECK_FOR_UPDATES == id) {
            // storeCheckedState runs first, so the spec's checked state is updated before the
            // value is pushed to storage.
            SharedPrefsUtils.pushBoolean("checkForUpdatesAbstractPrefs", "isEnabled", storeCheckedState(id, o))
            // clickCount is incremented before the comparison, so the tenth change and every later
            // change writes the iapTestMode flag and shows the toast.
            clickCount++
            if (clickCount > 9) {
                SharedPrefsUtils.pushBoolean("filebrowser_settings", "iapTestMode", true)
                BaseApplication.showShortToast("IAP test mode activated!")
            }
        } else if (Key.USE_OFFICE_BY_DEFAULT == id) {
            checked = storeCheckedState(id, o)
            // The in-memory flag, the loaded marker and the stored value are all set while holding
            // the class lock, so other code that locks the same class sees them change together.
            // Calling apply() writes the file asynchronously.
            synchronized(DefaultOfficeSettings::class.java) {
                DefaultOfficeSettings.instance.shouldUseOffice = checked
                DefaultOfficeSettings.loaded = true
                val editor = BaseApplication.get().getSharedPreferences("use_office_by_default", Context.MODE_PRIVATE).edit()
                editor.putBoolean("should_use_office", checked)
                editor.apply()
            }
        } else if (Key.PUSH_NOTIFICATIONS == id) {
            checked = storeCheckedState(id, o)
            // The notification preferences are opened lazily on first use and kept in AppSettings
            // for later calls.
            if (AppSettings.notificationPrefs == null) {
                AppSettings.notificationPrefs = SharedPrefsUtils.getSharedPreferences("notification_manager")
            }
            SharedPrefsUtils.putBoolean(AppSettings.notificationPrefs, "push_notifications", checked)
        } else if (Key.ENABLE_OS_SYNC == id) {
            SharedPrefsUtils.pushBoolean(
                "filebrowser_settings", "EnableOSSyncInFC",
                storeCheckedState(id, o)
            )

        } else if (Key.USE_IMAGE_VIEWER_BY_DEFAULT == id) {
            checked = storeCheckedState(id, o)
            // This uses the same lock that buildPreferenceList takes when it reads
            // ImageViewerDefaults. Setting loaded makes that read use shouldUseImageViewer instead
            // of its default of true.
            synchronized(ImageViewerDefaults::class.java) {
                ImageViewerDefaults.instance.shouldUseImageViewer = checked
                ImageViewerDefaults.loaded = true
                val editor = BaseApplication.get().getSharedPreferences("use_image_viewer_by_default", Context.MODE_PRIVATE)
                    .edit()
                editor.putBoolean("should_use_image_viewer", checked)
                editor.apply()
            }

        } else if (Key.AUTO_CONVERT_PREFERENCE == id) {
            // Stores 1 for on and 0 for off. buildPreferenceList reads this key with a default of
            // 1, so a missing value also shows the switch as on.
            if (storeCheckedState(id, o)) {
                BaseApplication.get()
                    .getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE)
                    .edit()
                    .putInt(
                        "convert_file_setting",
                        1
                    )
                    .apply()
            } else {
                BaseApplication.get()
                    .getSharedPreferences("filebrowser_settings", Context.MODE_PRIVATE)
                    .edit()
                    .putInt(
                        "convert_file_setting",
                        0
                    )
                    .apply()
            }

            // The label is recomputed only after the new value has been written, and
            // refreshSettingItem then pushes it into the row's summary.
            settingItems[Key.AUTO_CONVERT_PREFERENCE]!!.title = getSettingLabel()
            refreshSettingItem(Key.AUTO_CONVERT_PREFERENCE)
        }
        return true
    }

    /**
     * Left empty because rows come from buildPreferenceList rather than an XML hierarchy.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {}
    /**
     * The order of the add calls below sets the screen order: theme, image viewer, office (only
     * when ProductConfig offers other products), backup, auto-convert, notifications, update
     * check, update, logout, and manage subscriptions (only when the IAP provider is 0). Headers
     * are then inserted in front of certain rows, and each built row is linked back into its spec.
     */
    override fun buildPreferenceList(): ArrayList<Preference> {
        val selectedSettings = ArrayList<PreferenceSpec?>()
        val settings = ArrayList<Preference>()
        settingItems[Key.THEME]?.let { themeSpec ->
            selectedSettings.add(themeSpec)
            // The theme row's summary is the theme name at the index derived from
            // AppCompatDelegate's current default night mode.
            themeSpec.title =
                ThemeSettingDialogFragment.getThemeNames()[ThemeSettingDialogFragment.getNightModeIndex(
                    AppCompatDelegate.getDefaultNightMode()
                )]
        }
        settingItems[Key.USE_IMAGE_VIEWER_BY_DEFAULT]?.let { imageViewerSpec ->
            selectedSettings.add(imageViewerSpec)
            // Until a choice has been stored (loaded false), the switch shows as on.
            imageViewerSpec.isHighlighted = synchronized(ImageViewerDefaults::class.java) {
                // Defaults to the image viewer until a choice has been stored
                if (ImageViewerDefaults.loaded) ImageViewerDefaults.instance.shouldUseImageViewer else true
            }
        }
        if (ProductConfig.isOfferOtherProductsOnFileOpen()) {
            settingItems[Key.USE_OFFICE_BY_DEFAULT]?.let {
                selectedSettings.add(it)
                it.isHighlighted = DefaultOfficeSettings.useOfficeByDefault()
            }
        }
        settingItems[Key.BACKUP]?.let {
            selectedSettings.add(it)
        }
        settingItems[Key.AUTO_CONVERT_PREFERENCE]?.let { autoConvertSetting ->
            selectedSettings.add(autoConvertSetting)
            autoConvertSetting.title = getSettingLabel()
            val preferences = BaseApplication.get().getSharedPreferences(
                "filebrowser_settings",
                Context.MODE_PRIVATE
            )
            // Any stored nonzero value counts as on. For example, 0 gives false, while 1, 2 or a
            // missing key (default 1) give true.
            autoConvertSetting.isHighlighted = preferences.getInt(
                "convert_file_setting",
                1
            ) != 0
        }
        settingItems.get(Key.PUSH_NOTIFICATIONS)
            ?.also { pushNotificationsSpec ->
                selectedSettings.add(pushNotificationsSpec)
                pushNotificationsSpec.isHighlighted =
                    AppSettings.areNotificationsEnabled()
            }

        ProductConfig.checkHost()
        settingItems.get(Key.CHECK_FOR_UPDATES)
            ?.also { checkForUpdatesSpec ->
                selectedSettings.add(checkForUpdatesSpec)
                checkForUpdatesSpec.isHighlighted =
                    UpdatePreferences.isAutoCheckEnabled()
            }

        ProductConfig.checkHost()
        settingItems[Key.UPDATE]?.let {
            selectedSettings.add(it)
        }
        settingItems[Key.LOGOUT]?.let {
            selectedSettings.add(it)
        }

        ProductConfig.checkHost()
        if (ProductConfig.getIapProvider() == 0) {
            settingItems[Key.MANAGE_SUBSCRIPTIONS]?.let {
                selectedSettings.add(it)
            }
        }
        // Ensures the "personalise" header is added at most once, even if the loop reached the
        // notifications id more than once.
        var hasTitle = false
        for (spec in selectedSettings) {
            var drawArrow = false
            var pref: Preference? = null
            val settingKey = spec!!.id
            // A MyBlankPreference header is inserted before the theme, backup, auto-convert,
            // notifications and subscriptions rows, and only those rows get drawArrow true. The
            // image viewer, office, update check, update and logout rows get false.
            if (settingKey == Key.THEME) {
                val headerPreference = MyBlankPreference(activity)
                headerPreference.setTitle(2131952249)
                settings.add(headerPreference)
                drawArrow = true
            }
            if (settingKey == Key.BACKUP) {
                val headerPreference = MyBlankPreference(
                    activity
                )
                headerPreference.setTitle(2131955068)
                settings.add(headerPreference)
                drawArrow = true
            }
            if (settingKey == Key.AUTO_CONVERT_PREFERENCE) {
                val headerPreference = MyBlankPreference(activity)
                headerPreference.setTitle(R.string.md_settings_header_documents)
                settings.add(headerPreference)
                drawArrow = true
            }
            if (!hasTitle) {
                if (settingKey == Key.PUSH_NOTIFICATIONS) {
                    val headerPreference = MyBlankPreference(activity)
                    headerPreference.setTitle(R.string.personalise_your_experience)
                    settings.add(headerPreference)
                    hasTitle = true
                    drawArrow = true
                }
            }
            if (settingKey == Key.MANAGE_SUBSCRIPTIONS) {
                val headerPreference = MyBlankPreference(activity)
                headerPreference.setTitle(R.string.subscriptions)
                settings.add(headerPreference)
                drawArrow = true
            }

            if (spec.flag) {
                // Switch rows start with the checked state read above into isHighlighted.
                pref = MySwitchButtonPreference(preferenceManager.context, drawArrow)
                (pref as MySwitchButtonPreference).setChecked(spec.isHighlighted)
            } else {
                when (settingKey) {
                    Key.THEME -> {
                        pref = ChangeThemePreference(
                            this,
                            preferenceManager.context, drawArrow
                        )
                        pref.layoutResource = R.layout.md_setting_theme_column
                        pref.onPreferenceClickListener = ThemeClickListener(this)
                    }

                    Key.LOGOUT -> {
                        // When no user is logged in, pref stays null and the logout row is skipped
                        // below. It is neither added nor linked to its spec.
                        if (BaseApplication.getLoginInstance().isLoggedIn()) pref = MyDialogPreference(
                            preferenceManager.context,
                            settingKey, drawArrow
                        )
                    }

                    Key.UPDATE, Key.BACKUP, Key.MANAGE_SUBSCRIPTIONS -> pref =
                        MyDialogPreference(
                            preferenceManager.context,
                            settingKey, drawArrow
                        )

                    else -> pref = EditTextPreference(activity!!)
                }
            }
            // A skipped spec keeps whatever preference it already had, so refreshSettingItem may
            // still reach an earlier row.
            if (pref == null) {
                continue
            }
            pref.setTitle(spec.value)
            pref.key = settingKey.toString()
            // The summary resource overwrites spec.title, so a later applyItemState shows the same
            // text instead of clearing it.
            if (spec.extra != 0) {
                spec.title = activity!!.getString(spec.extra)
                pref.summary = spec.title
            } else if (spec.title != null) pref.summary = spec.title
            pref.isEnabled = spec.enabled
            // Every row gets this listener, but onPreferenceChange acts only on the ids it tests
            // and returns true for all others.
            pref.onPreferenceChangeListener = this
            settings.add(pref)
            spec.preference = pref
        }
        return settings
    }

    /**
     * Handles rows that act on tap rather than hold a value, chosen by Key id. Ids not listed here
     * do nothing.
     */
    override fun onRedirectClicked(id: Int) {
        if (id == Key.LOGOUT) {
            // just logout
            val iLogin = BaseApplication.getLoginInstance()
            // Signs out first, then resets SerialNumber2 state, and only then confirms with a
            // toast.
            iLogin.getSignOutHelper().signOut(null, true, false)
            val serialNumber2 = SerialNumber2.getInstance()
            serialNumber2.resetState(true)
            BaseApplication.showShortToast(R.string.logout_successful_text)
        } else if (id == Key.UPDATE) {
            try {
                val activity = getActivity()
                ProductConfig.checkHost()
                val url = MonetizationUtils.getUpdateUrl(MonetizationUtils.UpdatesOrigin.Settings)
                // An empty update URL opens nothing and only triggers a debug assertion. A missing
                // store app surfaces as ActivityNotFoundException and is shown as a toast.
                if (!TextUtils.isEmpty(url)) {
                    activity!!.getString(R.string.update_phrase_generic)
                    SystemUtils.openUpdateUrl(activity, url, "MenuUpdates", "UpdateFromSettings")
                } else {
                    Debug.assrt(false)
                }
            } catch (e: ActivityNotFoundException) {
                BaseApplication.showShortToast(R.string.marketNotSupported)
            }
        } else if (id == Key.BACKUP) {
            (activity as ConvertCallbackHolder?)!!.openEntry(
                FileEntry.BACKUP_URI,
                null,
                null
            )
        } else if (id == Key.MANAGE_SUBSCRIPTIONS) {
            val ctx = activity!!
            val iLogin = BaseApplication.getLoginInstance()
            val subs =
                SharedPrefsUtils.getPersonalSharedPreferences(SerialNumber2.PAYMENTS_PREFS_NAME + iLogin.getUserId())
            val hasSubscriptions = !subs.all.isEmpty()
            val eventBuilder = Analytics2.create("manage_subscriptions_clicked")
            eventBuilder.addParam(hasSubscriptions, "has_subscriptions")
            eventBuilder.send()
            // Television devices get an HTML-formatted explanation dialog instead of a launched
            // subscription screen.
            if (DeviceUtils.isTelevision()) {
                UiUtils.show(
                    AlertDialog.Builder(ctx)
                        .setTitle(R.string.manage_subs_button)
                        .setMessage(
                            @Suppress("DEPRECATION")
                            Html.fromHtml(BaseApplication.getStringById(R.string.manage_subscriptions_message))
                        )
                        .setPositiveButton(R.string.ok, null)
                        .create()
                )
            } else {
                ActivityLauncher.startActivityIfPossible(ctx, SubscriptionIntents.buildSubscriptionIntent(null))
            }
        }
    }

    /**
     * Any value other than a Boolean true, including null, counts as unchecked. For example, true
     * gives true, while false, null or the string "true" give false. The id must be present in
     * settingItems or the !! throws.
     */
    fun storeCheckedState(id: Int, o: Any?): Boolean {
        val checked = o is Boolean && o
        settingItems[id]!!.isHighlighted = checked
        return checked
    }

    /**
     * Recomputes the theme row's summary from the chosen mode's index into the theme names, then
     * refreshes only that row.
     */
    override fun onNightModeSelected(mode: Int) {
        settingItems[Key.THEME]!!.title =
            ThemeSettingDialogFragment.getThemeNames()[ThemeSettingDialogFragment.getNightModeIndex(mode)]
        refreshSettingItem(Key.THEME)
    }
}

/**
 * These ids serve as keys in settingItems and, as strings, as the Preference keys that
 * onPreferenceChange parses back. Each value must therefore stay distinct.
 */
internal object Key {
    const val CHECK_FOR_UPDATES = 14
    const val USE_OFFICE_BY_DEFAULT = 4
    const val LOGOUT = 7
    const val UPDATE = 9
    const val PUSH_NOTIFICATIONS = 11
    const val USE_IMAGE_VIEWER_BY_DEFAULT = 18
    const val AUTO_CONVERT_PREFERENCE = 19
    const val ENABLE_OS_SYNC = 17
    const val BACKUP = 23
    const val MANAGE_SUBSCRIPTIONS = 25
    const val THEME = 5
}
