/*
 * Pairs a public int array, _data, with a public _count; the constructors only size the array, ten
 * slots by default.
 */
package com.fenlerel.list;

import java.io.Serializable;

public class IntArrayList implements Serializable
{
    private static final long serialVersionUID = -5436321439824279811L;

    public int _count;

    public int[] _data;

    public IntArrayList()
    {
        this._data = new int[10];
    }

    public IntArrayList(int i)
    {
        this._data = new int[i];
    }

}
