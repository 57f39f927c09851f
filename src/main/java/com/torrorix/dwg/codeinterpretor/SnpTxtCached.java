package com.torrorix.dwg.codeinterpretor;

import java.util.HashMap;
import java.util.Map;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

/**
 * Cache of the texts (SNP_TXT_HEADER) read during code generation, by text id, so a text used by
 * several tasks is read once. The cache is reset before a generation that must see the current
 * repository state.
 */
public class SnpTxtCached {

    /**
     * The cache is static, so it is shared by all generations until resetCache is called.
     */
    private static final Map<Long, String> CACHE = new HashMap<Long, String>();

    /** Returns the text of the given id, read from the repository on first use. */
    static String getText(DbInt pITxt, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                          DwgSecurityManager pSecurityToken) throws Exception {
        // A null id yields null and is never cached.
        if (DbInt.isNull(pITxt)) {
            return null;
        }
        Long key = Long.valueOf(pITxt.getLongValue());
        synchronized (CACHE) {
            // containsKey is used instead of a null check, so a text that reads as null is cached
            // and not read again.
            if (!CACHE.containsKey(key)) {
                // The read happens inside the lock, so one id is never read twice, but other
                // lookups wait meanwhile.
                CACHE.put(key, SnpTxtHeader.getString(pITxt, pRepositoryConnection, pSecurityConnection, pSecurityToken)[0]);
            }
            return CACHE.get(key);
        }
    }

    /** Forgets every text read so far. */
    public static void resetCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }
}
