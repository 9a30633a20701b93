/*
 * Loads a text resource through the application, turns it into HTML, substitutes the given string
 * with String.format, and parses the result back into styled text.
 */
package app.util;

import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

final public class ResourceHtml
{
    public static CharSequence getFormattedHtml(int t, @Nullable String format)
    {
        // A null or empty argument returns "" without reading the resource.
        if (TextUtils.isEmpty(format))
            return "";

        Spanned baseString = new SpannedString(BaseApplication.get().getText(t));
        String baseHtml = Html.toHtml(baseString);
        String htmlString = String.format(baseHtml, format);
        CharSequence textToDisplay = Html.fromHtml(htmlString);

        // Drop the trailing paragraph break left by the HTML round trip
        int length = textToDisplay.length();
        // Results shorter than two characters return "" so that subSequence is never given a
        // negative end.
        if (length < 2)
            return "";

        return textToDisplay.subSequence(0, length - 2);
    }
}
