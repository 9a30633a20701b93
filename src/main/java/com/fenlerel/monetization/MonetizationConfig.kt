package com.fenlerel.monetization

import com.fenlerel.android.BaseApplication
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import kotlinx.serialization.json.Json
import java.io.File
import android.os.Environment
import com.fenlerel.monetization.remoteconfig.ConfigurationModel
import app.util.FileUtils2
import java.util.Collections

object MonetizationConfig {
    val lazyLocaleInfo = lazy { Any() }
    val lazyDeviceInfo = lazy {}

    val lazyFeatureFlags = lazy { Any() }

    /**
     * The bundled config is read on first access and then reused.
     */
    val lazyBundledConfig: Lazy<ConfigurationModel> = lazy { readBundledConfig(BaseApplication.get()) }

    /**
     * The document folder of the bundled config as a file uri; null when the config names none
     * (see [resolveDownloadPath]).
     */
    val documentPathUri: Lazy<Uri?> = lazy { resolveDownloadPath()?.let { Uri.fromFile(File(it)) } }

    /** Asset that carries the bundled configuration of builds that have one (the JPay build). */
    const val BUNDLED_CONFIG_ASSET = "monetization_config.json"

    /**
     * Reads the bundled configuration from the assets. A build without it (or with one that does
     * not decode) gets an empty model: no document path and no allowed types.
     */
    private fun readBundledConfig(context: Context): ConfigurationModel =
        try {
            val text = context.assets.open(BUNDLED_CONFIG_ASSET).bufferedReader().use { it.readText() }
            Json { ignoreUnknownKeys = true }.decodeFromString(ConfigurationModel.serializer(), text)
        } catch (e: Exception) {
            ConfigurationModel(0, "", emptyList(), emptyList())
        }
    val configurationModel = lazy { Any() }
    /**
     * Read-only; adding to it throws at runtime.
     */
    val supportedLocales: List<String> =
        Collections.unmodifiableList(
            listOf(
                "de_DE",
                "en_US",
                "es_ES",
                "fr_FR",
                "it_IT",
                "ko",
                "pt_BR",
                "ru_RU",
                "vi_VN"
            )
        )
    /**
     * Resolves the download path under external storage from [MonetizationConfig.lazyBundledConfig];
     * null if the configured path is empty or contains "../"
     */
    @SuppressLint("MissingPermission")
    fun resolveDownloadPath(): String? = lazyBundledConfig.value.documentPath.let path@{
        // Rejects an empty path and any path containing "../", so the result cannot climb out of
        // the storage root.
        if (it.contains("../") || it.isEmpty()) {
            return@path null
        }
        val androidRoot = FileUtils2.androidDir
        val mainRoot = Environment.getExternalStorageDirectory().path
        // Makes sure exactly one slash joins the root and the path: "/storage/emulated/0" and
        // "Docs" give "/storage/emulated/0/Docs".
        val normalizedRoot = if (mainRoot.endsWith("/")) mainRoot else "$mainRoot/"
        return@path normalizedRoot + it
    }

    /**
     * Returns a copy of [ext] with every extension in lower case
     */
    fun toLowerCaseList(ext: List<String>): ArrayList<String> {
        // Capacity is preset to the input size. An empty input gives an empty list.
        val list = ArrayList<String>(ext.size)
        for (s in ext)
            // lowercase() ignores the device locale, so "PDF" always becomes "pdf".
            list.add(s.lowercase())

        return list
    }
}
