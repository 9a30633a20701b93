package app.convert

import com.fenlerel.fc_common.converter.ConverterPhase
import filesource.FileEntry

class ConverterStatus : Cloneable {
    var percent: Double = 0.0
    var progress = 0f
    var phase: ConverterPhase = ConverterPhase.IDLE
    var file: FileEntry? = null
    var outputName: String? = null
    var inputName: String? = null
    var outputFormat: String? = null
    var info: ConvertError? = null

    /**
     * Shallow copy: file and info are shared with the original.
     */
    fun copy(): ConverterStatus {
        return super.clone() as ConverterStatus
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Made public so callers outside the class can clone.
        return super.clone() as ConverterStatus
    }
}
