package com.torrorix.rdb.manager;

import java.sql.Driver;

/**
 * Chooses the DDL helper for a database, from its JDBC driver and URL.
 */
public class SnpsRDBHelperChooser
{
    /**
     * @param pDefaultHelper the helper used when none is specific to the database; null for the
     *            standard SQL helper
     */
    public static SnpsRDBHelper chooseHelperForDriverAndUrl(Driver pDriver, String pUrl, SnpsRDBHelper pDefaultHelper)
    {
        // A null default yields a new standard SQL helper on every call.
        return pDefaultHelper != null ? pDefaultHelper : new SnpsRDBHelper();
    }
}
