package com.torrorix.dwg.smartie;

import java.sql.Types;
import java.util.Vector;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

/**
 * Helpers of smart import: reading a repository object by its global id, and naming the field of
 * a repository class that holds a column.
 */
public class SmartImportUtil {

    private static final SmartImportUtil INSTANCE = new SmartImportUtil();

    private SmartImportUtil() {
    }

    public static SmartImportUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the object of the given class and global id.
     * @param pFullClassName the repository class (com.torrorix.dwg.dbobj.Snp...)
     * @param pGlobalId the global id
     * @param pForObject the object the lookup is made for, or null (the lookup reads by class and global id only)
     * @return the object, or null if there is none
     */
    public DwgObject queryDwgObjectByGlobalId(String pFullClassName, String pGlobalId, DwgObject pForObject,
                                              DwgConnectConnection pRepositoryConnection,
                                              DwgConnectConnection pSecurityConnection,
                                              DwgSecurityManager pSecurityToken) {
        String where = "GLOBAL_ID=:GLOBAL_ID";
        Vector lst;
        try {
            Class<?> c = Class.forName(pFullClassName);
            // The class must declare a static getObjectLst taking these five parameter types,
            // since invoke with a null target only works on a static method. The GLOBAL_ID
            // parameter fills the :GLOBAL_ID marker of the where clause.
            lst = (Vector) c.getMethod("getObjectLst", SnpsParam[].class, DwgConnectConnection.class,
                                       DwgConnectConnection.class, DwgSecurityManager.class, String.class)
                .invoke(null, new SnpsParam[] { new SnpsParam(pGlobalId, Types.VARCHAR, "GLOBAL_ID") }, pRepositoryConnection,
                        pSecurityConnection, pSecurityToken, where);
        } catch (Exception e) {
            // A missing class or method, or an exception thrown by the lookup itself, all end up
            // here as an unchecked IllegalStateException.
            throw new IllegalStateException("Cannot read the " + pFullClassName + " of global id " + pGlobalId, e);
        }
        // When several objects share the global id, only the first one returned is kept.
        return lst == null || lst.isEmpty() ? null : (DwgObject) lst.firstElement();
    }

    /**
     * The name of the field holding a column in the repository classes: I_TXT_DESC gives ITxtDesc.
     */
    public String getFieldNameFromColumnName(String pColumnName) {
        StringBuilder res = new StringBuilder();
        // Leading or doubled underscores give empty parts, which are skipped below, so "_I__TXT"
        // gives "ITxt". An empty column name gives an empty field name.
        String[] parts = pColumnName.split("_");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                res.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1).toLowerCase());
            }
        }
        return res.toString();
    }
}
