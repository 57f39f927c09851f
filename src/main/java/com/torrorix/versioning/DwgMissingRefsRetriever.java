/*
 * Reads the missing-reference rows of a repository object from SNP_MISSING_REF and turns each into
 * a SnpsMissingRef. retrieveMissingRefsForObject runs one query keyed by the object's global id
 * and class number. retrieveMissingRefsForObjectAndChildren calls it, then walks the object's
 * child links recursively. Results therefore come parent first, then each child subtree in link
 * and list order. The class has only static methods and holds no state.
 */
package com.torrorix.versioning;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgToChildLink;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQuery;

/**
 * Reads from SNP_MISSING_REF the missing references of a repository object, and of its children.
 */
public class DwgMissingRefsRetriever {

    /**
     * The six selected columns are read by position, 1 to 6, in the constructor call below, so
     * their order must match the SnpsMissingRef constructor parameters.
     */
    private static final String SQL_SELECT =
        "select SOURCE_GUID, SOURCE_IOBJECTS, FK_NAME, MISSING_GUID, MISSING_IOBJECTS, MISSING_OBJ_DESC "
        + "from SNP_MISSING_REF where SOURCE_GUID = :SOURCE_GUID and SOURCE_IOBJECTS = :SOURCE_IOBJECTS";

    private DwgMissingRefsRetriever() {
    }

    /**
     * @param pObject the object
     * @param pWithChildLinks true to read its links to its children too (unused: see
     *            {@link #retrieveMissingRefsForObjectAndChildren(DwgObject)})
     */
    public static Collection<SnpsMissingRef> retrieveMissingRefsForObject(DwgObject pObject, boolean pWithChildLinks)
        throws Exception {
        Collection<SnpsMissingRef> res = new ArrayList<SnpsMissingRef>();
        // An object without a global id cannot match SOURCE_GUID, so an empty, modifiable list is
        // returned without opening a query.
        if (pObject.getGlobalId() == null) {
            return res;
        }
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pObject.getRepositoryConnection().getConnectConnection());
        qry.setSqlTxt(SQL_SELECT);
        qry.addParam(pObject.getGlobalId(), Types.VARCHAR, "SOURCE_GUID");
        qry.addParam(pObject.getThisIObjects(), Types.NUMERIC, "SOURCE_IOBJECTS");
        try {
            ResultSet rs = qry.executeQuery();
            while (rs.next()) {
                // Each row also records the id of the object asked for, so rows found through a
                // child carry the child's id, not the parent's.
                res.add(new SnpsMissingRef(rs.getString(1), new DbInt(rs.getLong(2)), rs.getString(3), rs.getString(4),
                                           new DbInt(rs.getLong(5)), rs.getString(6), pObject.getObjectInstanceIdentifier()));
            }
        } finally {
            // Closing in finally frees the statement even when reading a row throws.
            qry.close();
        }
        return res;
    }

    /** The missing references of the object and of all the objects below it. */
    public static Collection<SnpsMissingRef> retrieveMissingRefsForObjectAndChildren(DwgObject pObject) throws Exception {
        // The list returned here is an ArrayList owned by this call, so the results of the
        // children are appended to it.
        Collection<SnpsMissingRef> res = retrieveMissingRefsForObject(pObject, true);
        DwgLink[] links = pObject.getLinkLst();
        for (int i = 0; i < links.length; i++) {
            // Only links to children are followed, which keeps the walk to the object's subtree;
            // for a parent with children A and B, the result is the parent's rows, then A's
            // subtree, then B's.
            if (links[i] instanceof DwgToChildLink) {
                Vector children = links[i].getInstanceLst();
                // A null instance list counts as no children.
                for (int j = 0; children != null && j < children.size(); j++) {
                    res.addAll(retrieveMissingRefsForObjectAndChildren((DwgObject) children.get(j)));
                }
            }
        }
        return res;
    }
}
