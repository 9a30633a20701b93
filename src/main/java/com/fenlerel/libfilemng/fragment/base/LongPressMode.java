package com.fenlerel.libfilemng.fragment.base;

/**
 * What a long press on an entry does: nothing, start the selection, or open the entry's context
 * menu.
 */
public enum LongPressMode {
    Nothing,
    Selection,
    ContextMenu
}
