/*
 * Checks that LoadingCache.load calls fetch only when getCached has nothing for the uri's key.
 * CountingCache keys by the uri string, keeps values in a map and counts fetches.
 */
package com.fenlerel.cache;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingCacheTest {
    static class CountingCache extends LoadingCache<String, String> {
        final Map<String, String> cached = new HashMap<>();
        int fetches;

        @Override
        public String toKey(Uri uri) {
            return uri.toString();
        }

        @Override
        public String getCached(String key) {
            return cached.get(key);
        }

        @Override
        public String fetch(Uri uri, String key) {
            // fetch stores its value under the key, so the next getCached finds it. This only
            // works if load asks getCached before it calls fetch.
            fetches++;
            String v = "v:" + key;
            cached.put(key, v);
            return v;
        }
    }

    @Test
    public void loadsOnceThenServesTheCachedValue() throws Exception {
        CountingCache cache = new CountingCache();
        Uri uri = Uri.parse("file:///a");
        assertEquals("v:file:///a", cache.load(uri));
        assertEquals("v:file:///a", cache.load(uri));
        // Two loads of the same uri give one fetch, so the second value came from the map.
        assertEquals(1, cache.fetches);
    }
}
