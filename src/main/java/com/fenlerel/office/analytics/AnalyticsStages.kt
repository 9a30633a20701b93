/*
 * Defines named analytics stages. Each Stage derives its event names from a base name, so "upload"
 * gives "upload_error", "upload_cancelled" and "converter_upload_success". The shared prototypes
 * have createdAt 0 and are their own origin. The copy constructor makes a timestamped instance
 * that keeps the prototype's names and points origin back at it.
 */
package com.fenlerel.office.analytics

object AnalyticsStages {
    val formats = Stage("formats")
    val create = Stage("create")
    val start = Stage("start")
    val job = Stage("job")
    val upload = Stage("upload")
    val download = Stage("download")

    class Stage {
        @JvmField
        val errorName: String
        @JvmField
        val successName: String
        @JvmField
        val cancelledName: String
        @JvmField
        val createdAt: Long
        @JvmField
        val origin: Stage
        @JvmField
        val baseName: String

        constructor(baseName: String) {
            this.baseName = baseName
            errorName = "${baseName}_error"
            cancelledName = "${baseName}_cancelled"
            successName = "converter_${baseName}_success"
            createdAt = 0
            origin = this
        }

        constructor(prototype: Stage) {
            createdAt = System.currentTimeMillis()
            origin = prototype
            errorName = prototype.errorName
            cancelledName = prototype.cancelledName
            successName = prototype.successName
            baseName = prototype.baseName
        }

        // Shows only the base name, so a prototype and its timed copies print identically.
        override fun toString(): String {
            return "Stage{$baseName}"
        }
    }
}
