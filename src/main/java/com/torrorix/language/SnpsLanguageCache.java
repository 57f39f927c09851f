package com.torrorix.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the language cachers: resetting the cache resets every one of them.
 */
public final class SnpsLanguageCache {

    /**
     * Static and never emptied: a registered cacher stays for the life of the class.
     */
    private static final List<SnpsLanguageCacherBasic> CACHERS = new ArrayList<SnpsLanguageCacherBasic>();

    private SnpsLanguageCache() {
    }

    public static synchronized void registerLanguageCacher(SnpsLanguageCacherBasic pCacher) {
        CACHERS.add(pCacher);
    }

    /**
     * Shares the lock with registration, so the list cannot change mid-loop. Each cacher resets
     * while the lock is held.
     */
    public static synchronized void resetLanguageCache() {
        for (SnpsLanguageCacherBasic cacher : CACHERS) {
            cacher.resetLanguageCache();
        }
    }
}
