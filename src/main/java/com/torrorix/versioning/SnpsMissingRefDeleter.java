/*
 * Removes rows from SNP_MISSING_REF in the work repository, one DELETE per SnpsMissingRef. The
 * array overload wraps the array as a list. The collection overload deletes each element in
 * iteration order by calling the single-reference overload. That overload builds, runs and closes
 * its own query.
 */
package com.torrorix.versioning;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsQuery;

/**
 * Deletes from SNP_MISSING_REF the missing references that were corrected.
 */
public class SnpsMissingRefDeleter {

    /**
     * A row is matched by source guid, source class number, foreign key name and missing guid;
     * MISSING_IOBJECTS and the description take no part in the match, so every row sharing these
     * four values is deleted.
     */
    private static final String SQL_DELETE = "delete from SNP_MISSING_REF where SOURCE_GUID = :SOURCE_GUID "
        + "and SOURCE_IOBJECTS = :SOURCE_IOBJECTS and FK_NAME = :FK_NAME and MISSING_GUID = :MISSING_GUID";

    private SnpsMissingRefDeleter() {
    }

    public static void deleteSnpsMissingRefFromRepository(SnpsMissingRef[] pMissingRefs,
                                                          DwgConnectConnection pWorkRepository,
                                                          DwgConnectConnection pMasterRepository,
                                                          DwgSecurityManager pSecurityToken) throws Exception {
        // Arrays.asList gives a list view of the array, so the elements reach the collection
        // overload in array order.
        deleteSnpsMissingRefFromRepository(Arrays.asList(pMissingRefs), pWorkRepository, pMasterRepository, pSecurityToken);
    }

    public static void deleteSnpsMissingRefFromRepository(Collection<SnpsMissingRef> pMissingRefs,
                                                          DwgConnectConnection pWorkRepository,
                                                          DwgConnectConnection pMasterRepository,
                                                          DwgSecurityManager pSecurityToken) throws Exception {
        // Deletions run one by one; if one throws, the loop stops and the later references are not
        // attempted, while earlier ones have already been executed.
        for (SnpsMissingRef ref : pMissingRefs) {
            deleteSnpsMissingRefFromRepository(ref, pWorkRepository, pMasterRepository, pSecurityToken);
        }
    }

    public static void deleteSnpsMissingRefFromRepository(SnpsMissingRef pMissingRef,
                                                          DwgConnectConnection pWorkRepository,
                                                          DwgConnectConnection pMasterRepository,
                                                          DwgSecurityManager pSecurityToken) throws Exception {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pWorkRepository.getConnectConnection());
        qry.setSqlTxt(SQL_DELETE);
        qry.addParam(pMissingRef.getSourceGuid(), Types.VARCHAR, "SOURCE_GUID");
        // The source class number comes from getFKIObjects, which the retriever filled from the
        // SOURCE_IOBJECTS column.
        qry.addParam(pMissingRef.getFKIObjects(), Types.NUMERIC, "SOURCE_IOBJECTS");
        qry.addParam(pMissingRef.getFKName(), Types.VARCHAR, "FK_NAME");
        qry.addParam(pMissingRef.getMissingGuid(), Types.VARCHAR, "MISSING_GUID");
        try {
            qry.executeUpdate();
        } finally {
            // Closing in finally frees the statement even when the delete fails.
            qry.close();
        }
    }
}
