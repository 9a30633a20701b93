/*
 * Wraps one IBinder in a Parcelable so that it can travel inside a Parcel, and rebuilds the
 * wrapper on the other side from the same single binder.
 */
package com.fenlerel.gdrive;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GDriveCarrier implements Parcelable
{
    public static final Creator<GDriveCarrier> CREATOR = new Creator<GDriveCarrier>()
    {
        @Override
        public GDriveCarrier createFromParcel(Parcel source)
        {
            List<IBinder> binders = new ArrayList<>(1);
            source.readBinderList(binders);
            // Uses only the first binder that was read, so a list that came back empty would throw
            // an IndexOutOfBoundsException here.
            return new GDriveCarrier(binders.get(0));
        }

        @Override
        public GDriveCarrier[] newArray(int size)
        {
            return new GDriveCarrier[size];
        }
    };

    public final IBinder binder;

    public GDriveCarrier(IBinder binder)
    {
        this.binder = binder;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the binder as a one-element array, which is the layout that createFromParcel
        // reads back with readBinderList.
        dest.writeBinderArray(new IBinder[]{binder});
    }
}
