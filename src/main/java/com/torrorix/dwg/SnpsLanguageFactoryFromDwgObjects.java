package com.torrorix.dwg;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;

import com.torrorix.dwg.dbobj.SnpLang;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsExpressionTag;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

/**
 * Builds the SnpsLanguage of a technology from the repository: the object delimiters and case
 * sensitivity of its implementation of the language (SNP_LANG_TECHNO), or of the language itself
 * (SNP_LANG); and the expression tags of the variables and sequences a procedure may use.
 */
public class SnpsLanguageFactoryFromDwgObjects {

    /**
     * Only static methods; never instantiated.
     */
    private SnpsLanguageFactoryFromDwgObjects() {
    }

    /**
     * @param pSnpLang the language, or null for the default language of the technology
     * @param pTechno the technology
     * @param pForceCaseSensitive true to make object names case sensitive whatever the repository says
     */
    public static SnpsLanguage getLanguage(SnpLang pSnpLang, SnpTechno pTechno, boolean pForceCaseSensitive)
        throws Exception {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pTechno.getSecurityConnection().getConnectConnection());
        if (pSnpLang == null) {
            // With no default implementation row, the result has no delimiters and is case
            // insensitive.
            qry.setSqlTxt("select OBJ_DEL, OBJ_CASE_SENS from SNP_LANG_TECHNO where I_TECHNO = :I_TECHNO and DEF_LANG = '1'");
            qry.addParam(pTechno.getITechno(), Types.NUMERIC, "I_TECHNO");
        } else {
            // The implementation values win over the language's. The left join still returns the
            // language row when the technology has no implementation of it.
            qry.setSqlTxt("select coalesce(LT.OBJ_DEL, L.OBJ_DEL), coalesce(LT.OBJ_CASE_SENS, L.OBJ_CASE_SENS) from SNP_LANG L "
                          + "left outer join SNP_LANG_TECHNO LT on LT.I_LANG = L.I_LANG and LT.I_TECHNO = :I_TECHNO "
                          + "where L.I_LANG = :I_LANG");
            qry.addParam(pTechno.getITechno(), Types.NUMERIC, "I_TECHNO");
            qry.addParam(pSnpLang.getObjectIdentfiers());
        }
        String delimiters = null;
        boolean caseSensitive = false;
        try {
            ResultSet rs = qry.executeQuery();
            // Only the first row is read.
            if (rs.next()) {
                delimiters = rs.getString(1);
                // Only "1" makes names case sensitive; null or any other value does not.
                caseSensitive = "1".equals(rs.getString(2));
            }
        } finally {
            qry.close();
        }
        // OBJ_DEL holds the delimiter pairs, opening then closing character; one character
        // opens and closes
        char[] first = null;
        char[] last = null;
        // A null or blank OBJ_DEL leaves first and last null, meaning no delimiters.
        if (delimiters != null && delimiters.trim().length() > 0) {
            String del = delimiters.trim();
            if (del.length() == 1) {
                // One character both opens and closes: '"' becomes '""', giving first ['"'] and
                // last ['"'].
                del = del + del;
            }
            // Integer division drops an odd trailing character: "[]x" gives one pair, '[' and ']'.
            first = new char[del.length() / 2];
            last = new char[del.length() / 2];
            for (int i = 0; i < first.length; i++) {
                first[i] = del.charAt(2 * i);
                last[i] = del.charAt(2 * i + 1);
            }
        }
        // Forcing can only add case sensitivity, never remove it.
        return new SnpsLanguage(pTechno.getTechIntName(), first, last, caseSensitive || pForceCaseSensitive);
    }

    /**
     * Returns the tags ("#NAME", ":NAME", "#GLOBAL.NAME", ":GLOBAL.NAME") of the variables and
     * sequences of the project and of the global ones. Each tag references the object by its id
     * (a SnpTxtCrossR reference, see SnpTxtCrossR.getReference).
     * @param pIProject the project
     * @param pObject an object of the work repository, giving the connection
     */
    public static Collection<SnpsExpressionTag> getTagsForVarsAndSeqs(DbInt pIProject, DwgObject pObject)
        throws Exception {
        Collection<SnpsExpressionTag> res = new ArrayList<SnpsExpressionTag>();
        // "I_PROJECT is null" also brings in the global objects.
        addTags(res, "select VAR_NAME, I_PROJECT, I_VAR from SNP_VAR where I_PROJECT = :I_PROJECT or I_PROJECT is null",
                "VARIABLES", "V", "", pIProject, pObject);
        addTags(res, "select SEQ_NAME, I_PROJECT, SEQ_ID from SNP_SEQUENCE where I_PROJECT = :I_PROJECT or I_PROJECT is null",
                "SEQUENCES", "S", "_NEXTVAL", pIProject, pObject);
        return res;
    }

    private static void addTags(Collection<SnpsExpressionTag> pTags, String pSql, String pCategory, String pType,
                                String pSuffix, DbInt pIProject, DwgObject pObject) throws Exception {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pObject.getRepositoryConnection().getConnectConnection());
        qry.setSqlTxt(pSql);
        // Both queries bind the same project id by this name.
        qry.addParam(new SnpsParam(pIProject, Types.NUMERIC, "I_PROJECT"));
        try {
            ResultSet rs = qry.executeQuery();
            while (rs.next()) {
                String name = rs.getString(1);
                // wasNull needs a read of column 2 first. A null project marks a global object, so
                // its tag gets "GLOBAL.".
                rs.getLong(2);
                String qualified = rs.wasNull() ? "GLOBAL." + name : name;
                SnpTxtCrossR ref = SnpTxtCrossR.getReference(pType, new DbInt(rs.getLong(3)), pObject);
                // Two tags per object: a project variable X gives "#X" and ":X", and a global
                // sequence S gives "#GLOBAL.S_NEXTVAL" and ":GLOBAL.S_NEXTVAL".
                for (String prefix : new String[] { "#", ":" }) {
                    pTags.add(new SnpsExpressionTag(prefix + qualified + pSuffix, prefix + qualified + pSuffix, false,
                                                    pCategory, pType, false, prefix, ref));
                }
            }
        } finally {
            qry.close();
        }
    }
}
