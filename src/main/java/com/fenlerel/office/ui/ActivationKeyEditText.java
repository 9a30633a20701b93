package com.fenlerel.office.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field of a subscription (activation) key: letters and digits in capitals, in groups
 * separated by the separator; a slot not filled yet shows the empty-slot character.
 */
public class ActivationKeyEditText extends AppCompatEditText {

    /** Shown between the groups of the key; a typed "-" is taken as this too. */
    public static final String SEPARATOR = " ";
    /** Shown in a slot of the key that is still empty. */
    public static final String EMPTY_CHAR = "\u2022";

    public ActivationKeyEditText(@NonNull Context context) {
        this(context, null);
    }

    public ActivationKeyEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        setSingleLine(true);
    }

    public static String getSeparatorCode() {
        return SEPARATOR;
    }

    public static String getEmptyCharCode() {
        return EMPTY_CHAR;
    }
}
