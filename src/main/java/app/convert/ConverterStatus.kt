/*
 * Holds one snapshot of a conversion: its progress numbers, phase, file, input and output names,
 * output format and any error. copy() and clone() both return a shallow field-by-field copy from
 * Object.clone.
 */
package app.convert

import com.fenlerel.fc_common.converter.ConverterPhase
import filesource.FileEntry

class ConverterStatus : Cloneable {
    @JvmField var percent: Double = 0.0
    @JvmField var progress = 0f
    @JvmField var phase: ConverterPhase = ConverterPhase.IDLE
    @JvmField var file: FileEntry? = null
    @JvmField var outputName: String? = null
    @JvmField var inputName: String? = null
    @JvmField var outputFormat: String? = null
    @JvmField var info: ConvertError? = null

    /**
     * Makes the same copy as clone(), but typed as ConverterStatus so callers need no cast.
     */
    fun copy(): ConverterStatus {
        return super.clone() as ConverterStatus
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone() as ConverterStatus
    }
}
