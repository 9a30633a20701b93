/*
 * Parcelable pair of a display name and a uri, compared by both fields with two nulls counting as
 * equal. Only name and uri go into the parcel, so index is lost on a round trip and comes back as
 * 0, and toString yields just the name.
 */
package com.fenlerel.libfilemng.fragment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo implements Parcelable
{
	public String	name;
	public Uri		uri;
	/**
	 * Not used by equals, toString or the parcel; defaults to 0.
	 */
	public int		index;

	public LocationInfo(String name, Uri uri)
	{
		this.name = name;
		this.uri = uri;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}

		if (!(o instanceof LocationInfo))
		{
			return false;
		}

		// Names match only when both are null or both are equal strings; one null and one set
		// returns false.
		if ((name != null || ((LocationInfo) o).name != null))
		{
			if (name == null)
				return false;
			if (((LocationInfo) o).name == null
					|| !name.equals(((LocationInfo) o).name))
				return false;
		}

		// Uris follow the same rule: both null is equal, one null or unequal values are not.
		if ((uri == null && ((LocationInfo) o).uri == null))
		{
			return true;
		}
		else if (uri == null)
		{
			return false;
		}
		else if (((LocationInfo) o).uri == null || !uri.equals(((LocationInfo) o).uri))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		StringBuilder txt = new StringBuilder("");
		// A null name yields the text "null", because StringBuilder.append writes that for a null
		// string.
		txt.append(name);
		return txt.toString();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);

		dest.writeParcelable(uri, flags);
	}

	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>()
	{
		public LocationInfo createFromParcel(Parcel in)
		{
			String name = in.readString();

			// Read order must match writeToParcel: the string first, then the Uri, using this
			// class's loader.
			Uri uri = in.readParcelable(LocationInfo.class.getClassLoader());

			return new LocationInfo(name, uri);
		}

		public LocationInfo[] newArray(int size)
		{
			return new LocationInfo[size];
		}
	};
}
