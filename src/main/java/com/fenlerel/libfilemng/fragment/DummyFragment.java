package com.fenlerel.libfilemng.fragment;

import androidx.fragment.app.Fragment;

/**
 * Stands for a location that opened a dialog or screen instead of a folder: it is never shown,
 * the browser only keeps its arguments and closes the drawer.
 */
public class DummyFragment extends Fragment {
}
