/*
 * Serializable wrapper for a nullable list of android.net.Uri, which is not Serializable itself.
 * writeObject stores the element count and then each URI's string, or a single null for a null
 * list, and readObject parses them back into a new ArrayList.
 */
package com.fenlerel.android;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.util2.DialogUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UriArrHolder implements Serializable {

    @Nullable
    public List<Uri> arr;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        //noinspection boxing
        final Integer size = (Integer) in.readObject();
        // A null count leaves arr null. Example: [a, b] was written as 2, "a", "b" and reads back
        // as a two-element ArrayList.
        if (size == null)
            return;
        arr = new ArrayList<>(size);
        Object nObj;
        for (int i = 0; i < size; i++) {
            nObj = in.readObject();
            //noinspection CastToConcreteClass
            String uriStr = (String) nObj;
            arr.add(Uri.parse(uriStr));
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        if (arr == null)
            out.writeObject(null);
        else {
            //noinspection boxing
            out.writeObject(arr.size());
            for (Uri uri : arr) {
                out.writeObject(uri.toString());
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof UriArrHolder))
            return false;
        //noinspection CastToConcreteClass
        UriArrHolder other = (UriArrHolder) o;
        // Equality is delegated to DialogUtils.listEquals; hashCode is the list's own hash, or 0
        // when the list is null.
        return DialogUtils.listEquals(arr, other.arr);
    }
    @Override
    public final int hashCode() {
        return arr != null ? arr.hashCode() : 0;
    }

}
