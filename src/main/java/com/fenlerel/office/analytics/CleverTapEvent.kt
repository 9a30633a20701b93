/*
 * Gathers properties for one named event, logs them through DebugLogger, then pushes them to
 * Analytics.cleverTapApi, skipping the push when that is null.
 */
package com.fenlerel.office.analytics

import com.fenlerel.debug_logging.DebugLogger

class CleverTapEvent(name: String) {
    private val eventName: String
    private val propertiesMap: HashMap<String, Any> = HashMap()

    init {
        eventName = name
    }

    /**
     * The argument order is value then key, the reverse of putTruncatedProperty. Putting the same
     * key again overwrites the earlier value.
     */
    fun putProperty(value: Any, key: String) {
        propertiesMap[key] = value
    }

    fun putTruncatedProperty(key: String, value: String) {
        // Caps the value at 512 characters, so a 600-character value keeps its first 512.
        val truncatedValue = value.substring(0, Math.min(value.length, 512))
        putProperty(truncatedValue, key)
    }

    fun sendEvent() {
        val stringBuilder = StringBuilder(eventName)
        stringBuilder.append("\n")
        for ((key, value) in propertiesMap) {
            stringBuilder.append("$key = $value \n")
        }
        DebugLogger.log("CleverTapManager", "pushEvent $stringBuilder", null)
        Analytics.cleverTapApi?.pushEvent(eventName, propertiesMap)
    }
}
