/*
 * Builds, once, a read-only map from a file extension to the extension it is converted to. The
 * pairs come from a space-separated "from:to" string read through TagManager with a built-in
 * default, and are read only when the AUTO_CONVERT premium feature is available; otherwise the map
 * is empty.
 */
package com.fenlerel.libfilemng

import com.fenlerel.registration2.types.PremiumFeatures
import app.tagmanager.TagManager
import java.util.Collections
import java.util.HashMap

class AutoConvertUtils {
    companion object {
        /**
         * lazy defers the feature check and the TagManager read to the first getAutoConvertExt
         * call, so the result is fixed from then on.
         */
        private val autoConvertExt = lazy {
            val map = if(PremiumFeatures.AUTO_CONVERT.isAvailable()){
                val autoConversionExt = TagManager.getStringOrDefault(
                    "autoConversionExt",
                    "7z:zip jar:zip tar:zip tar.bz2:zip tar.gz:zip tar.xz:zip txz:zip tgz:zip tbz2:zip rar:zip ac3:mp3 ico:png psd:pdf flv:mp4 svg:jpeg"
                )
                val autoConversionExtArray =
                    autoConversionExt.split(" ").toTypedArray()
                val singleExtensions =
                    autoConversionExtArray.asList()
                HashMap<String, String>(
                    singleExtensions.mapNotNull {
                        // Two spaces in a row produce an empty token, which is dropped here.
                        if (it.isEmpty())
                            return@mapNotNull null

                        // Both sides are cut at the first colon, so "tar.gz:zip" becomes the pair
                        // "tar.gz" to "zip".
                        val convertFrom = it.substring(
                            0,
                            it.indexOf(":")
                        ).trim()
                        val convertTo = it.substring(
                            (it.indexOf(":") + 1)
                        ).trim()
                        // When an extension appears twice, toMap keeps the later pair.
                        convertFrom to convertTo
                    }.toMap()
                )
            }else{
                mapOf<String, String>()
            }
            Collections.unmodifiableMap(map)
        }

        @JvmStatic
        fun getAutoConvertExt(): Map<String, String> {
            return autoConvertExt.value
        }
    }
}
