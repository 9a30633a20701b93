/*
 * Checks the names PasteTask.makeUniqueName produces against sets of taken names, built by taken
 * as a FileNameMatcher over a HashSet.
 */
package com.fenlerel.libfilemng.copypaste;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.files2.FileNameMatcher;

/** The name "keep both" gives a pasted item whose name is taken (PasteTask.makeUniqueName). */
@RunWith(RobolectricTestRunner.class)
public class UniqueNameTest {

    static FileNameMatcher taken(String... names) {
        Set<String> set = new HashSet<>(Arrays.asList(names));
        return set::contains;
    }

    @Test
    public void aNumberGoesBeforeTheExtensionAndCountsUp() {
        assertEquals("a (1).txt", PasteTask.makeUniqueName("a.txt", taken("a.txt"), false));
        assertEquals("a (2).txt", PasteTask.makeUniqueName("a.txt", taken("a.txt", "a (1).txt"), false));
        // A name already ending in " (2)" counts on to 3 rather than adding a second bracket.
        assertEquals("a (3).txt", PasteTask.makeUniqueName("a (2).txt", taken("a (2).txt"), false));
    }

    @Test
    public void aFolderKeepsItsDotsAndOtherBracketsGetANumber() {
        // With the folder flag true the dots are not treated as an extension, so the number goes
        // at the very end.
        assertEquals("v1.2 (1)", PasteTask.makeUniqueName("v1.2", taken("v1.2"), true));
        // " (x)" is not a number, so it stays and " (1)" is added after it.
        assertEquals("a (x) (1).txt", PasteTask.makeUniqueName("a (x).txt", taken("a (x).txt"), false));
        assertEquals("free.txt", PasteTask.makeUniqueName("free.txt", taken("a.txt"), false));
    }
}
