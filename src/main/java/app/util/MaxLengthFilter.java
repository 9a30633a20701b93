/*
 * InputFilter that keeps a field within maxLength (255), as measured by FileUtils2.checkFileName
 * on the current text. Incoming characters are charged one code point at a time with
 * FileUtils2.utf8Length. filter returns null to accept the input unchanged, "" to reject all of
 * it, or the longest prefix of the source that fits.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

import app.util2.NameCheckResult;

public class MaxLengthFilter
    implements InputFilter
{
    public final int maxLength;

    public MaxLengthFilter() { this.maxLength = 255; }

    @Override
    public CharSequence filter(final CharSequence source, final int sourceStart, final int sourceEnd, final Spanned dest, final int dstart, final int dend)
    {
        final NameCheckResult destCheckResult = new NameCheckResult();
        final NameCheckResult srcCheckResult = new NameCheckResult();

        FileUtils2.checkFileName(dest, destCheckResult);
        // Measures the range of dest being replaced (dstart to dend), not the source, so that its
        // size can be given back to the budget.
        FileUtils2.checkFileName(dest.subSequence(dstart, dend), srcCheckResult);

        // Bytes still available once the replaced range is removed
        int destEnd = maxLength - (destCheckResult.length - srcCheckResult.length);

        // The field is already full even after the replaced range is removed, so nothing from the
        // source is accepted.
        if (destEnd <= 0)
            return "";

        int high = 0;
        int idx = sourceStart;
        int cp;
        // Each pass charges the code point just read. A high surrogate is held back as cp -1, and
        // the full pair's code point is charged when its low half arrives.
        for (; destEnd > 0 && idx < sourceEnd; destEnd -= FileUtils2.utf8Length(cp), ++idx) {
            cp = source.charAt(idx);

            if (Character.isHighSurrogate((char) cp)) {
                high = cp;
                cp = -1;
            } else if (Character.isLowSurrogate((char) cp) && high != 0) {
                cp = Character.toCodePoint((char) high, (char) cp);
            }
        }

        // The last character taken went over the budget, so leave it out.
        if (destEnd < 0)
            --idx;

        // Every source character fit, so null tells the framework to keep the input as typed.
        if (idx == sourceEnd)
            return null; // keep original

        // Don't cut a surrogate pair in half
        while (idx > sourceStart && Character.isHighSurrogate(source.charAt(idx - 1)))
            --idx;

        return source.subSequence(sourceStart, idx);
    }
}
