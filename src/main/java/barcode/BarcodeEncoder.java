/*
 * Declares one method that turns text into a ZXing BitMatrix for a chosen barcode format.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import java.util.Map;

public interface BarcodeEncoder {
	BitMatrix encode(String content, BarcodeFormat format, Map hints) throws WriterException;
}
