/*
 * Builds native SQL queries over SNP_TRT that list procedures and knowledge modules for the
 * navigation tree. It covers the children of a folder, a project or the global area, the shortcuts
 * of a user procedure, the rows that depend on a given marker type, template, component KM,
 * variable, sequence or user function, and the base component KM that a given one points to. Every
 * query starts from getSqlSelect, appends one join and where clause for its case, then optional
 * type and authorization filters, then the shared ORDER BY. When a parent is given, its ID is
 * bound as positional parameter 1.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.OdiXKM;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.util.OdiFeatureSelector;

/** 
 * Helper class containing the navigation queries for procedures and KMs.
 */
class OdiProcedureNavQueries {
    /**
     * Returns SNP_TRT specific NavSql data
     */
    private static NavigationService.NavSql getNavSql() {
        // Supplies the optional select columns, joins and marker-type join for SNP_TRT rows keyed
        // by I_TRT.
        return NavigationService.getNavSql(OdiProcedure.class, "I_TRT");
    }

    /*
     * Controls whether new infrastructure Component KMs are to be displayed.
     */
    private static final boolean showComponentKMs = 
        OdiFeatureSelector.ENABLE_COMPKM_INFRA_FEATURE;
      
    private final static String getSqlSelect() { 
    	// The aliases t, sc, p and f are used by the where and ORDER BY fragments appended later.
    	// Outer joins keep global rows, which get null QUALIFIED_NAME1 and QUALIFIED_NAME2.
    	// SHORTCUT is '1' when I_SC_TRT is set and '0' otherwise. DES_ENCRYPT_COUNT counts the
    	// text headers, reached through a line's definition or column text, that have ENC = '1'
    	// and no ENC_KEY_VECT.
    	String sqlSelect = 
            "select t.I_TRT as ID" +
            ", t.TRT_NAME as NAME" +

            ", sc.TRT_NAME as BASE_NAME" +
            ", t.I_SC_BASE_TRT as BASE_ID" +
            ", (case when t.I_SC_TRT is null then '0' else '1' end) as SHORTCUT" +
            ", (select count(*) from SNP_LINE_TRT lt, SNP_TXT_HEADER th where " +
            "lt.I_TRT = t.I_TRT and (lt.DEF_I_TXT = th.I_TXT or lt.COL_I_TXT = th.I_TXT) " +
            "and ENC = '1' and ENC_KEY_VECT is null) as DES_ENCRYPT_COUNT"+
            ", p.PROJECT_NAME as QUALIFIED_NAME1" +
            ", f.FOLDER_NAME as QUALIFIED_NAME2" +
            ", t.KM_DEFAULT" +
            ", t.IS_SEEDED" +
            ", t.COMP_TYPE" +
            ", t.PROC_TYPE" +
            ", t.TRT_TYPE" +
            ",t.IND_IS_HIDDEN" +
            getNavSql().getOptionalSqlSelect() + 
            " from SNP_TRT t " +
            
            " LEFT OUTER JOIN SNP_TRT sc ON (t.I_SC_BASE_TRT = sc.I_TRT) " + 

            "left outer join SNP_PROJECT p on (t.I_PROJECT = p.I_PROJECT)" +
            " LEFT OUTER JOIN SNP_FOLDER f ON (t.I_FOLDER = f.I_FOLDER)" + 

            getNavSql().getOptionalSqlJoin();
    	return sqlSelect;
    }

    /**
     * Goes from each row through its lines to the headers of their column text or definition text,
     * each with its own origin, and then to SNP_TXT_CROSSR. getUsedByQuery filters cr on I_VAR,
     * SEQ_ID or I_UFUNC to find rows whose line texts reference that object.
     */
    private final static String sqlFromUsedBy =
        " join SNP_LINE_TRT ltrt on (t.I_TRT = ltrt.I_TRT) " +
        " join SNP_TXT_HEADER sth on ( ltrt.COL_I_TXT = sth.I_TXT " + 
        "and sth.I_TXT_ORIG = "+ WorkTextOrig.PROCEDURE_COL_LINE_TEXT.getOrigTxtId()+" or " + 
        "ltrt.DEF_I_TXT = sth.I_TXT and sth.I_TXT_ORIG = "+ WorkTextOrig.PROCEDURE_DEF_LINE_TEXT.getOrigTxtId() +") " +
        "join SNP_TXT_CROSSR cr on (sth.I_TXT = cr.I_TXT)"; 

    /**
     * Links a row to its KM templates through SNP_KM_TEMPLATE_JOIN, so a filter on
     * kt.I_KM_TEMPLATE selects the rows attached to one template.
     */
    private final static String sqlJoinForTemplatesUsedBy = 
            " left outer join SNP_KM_TEMPLATE_JOIN j on (t.I_TRT  = j.I_SNP_TRT) " + 
            " left outer join SNP_KM_TEMPLATE kt on (kt.I_KM_TEMPLATE = j.I_SNP_KM_TEMPLATE) ";
    
    /**
     * Here j is the base component KM of t, so j.I_TRT = ? yields every row whose I_BASE_COMP_KM
     * is the given KM.
     */
    private final static String sqlJoinForProcedureUsedBy = 
            " left outer join SNP_TRT j on (t.I_BASE_COMP_KM = j.I_TRT) ";
    
    /**
     * This is the reverse join: j is a row whose base is t, so j.I_TRT = ? yields the base KM of
     * the given one. The alias j is shared with the other join constants, and each query appends
     * only one of them.
     */
    private final static String sqlJoinForProcedureUses = 
            " left outer join SNP_TRT j on (t.I_TRT = j.I_BASE_COMP_KM) ";
    
    /**
     * Global rows (null project) sort first, then rows sort by project, folder, case-insensitive
     * name and finally ID. For example, a global 'b' precedes a project row 'A', and 'abc' and
     * 'ABC' in one folder are ordered by ID.
     */
    private final static String getSqlOrderBy() {
        return
               " ORDER BY (CASE WHEN p.PROJECT_NAME IS NULL THEN 0 ELSE 1 END), " +
               "QUALIFIED_NAME1, QUALIFIED_NAME2," +
               "upper(t.TRT_NAME), ID";
    }

    /**
     * Returns the list of selected columns needed for Procedures returned
     * by the query.
     * 
     * @return List of columns selected
     */
    public static List<String> getSelectList() {
        // Names the columns in the same order as getSqlSelect, followed by the optional names from
        // the same NavSql. When a column is added, both must change together.
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.add("BASE_NAME");
        selectList.add("BASE_ID");
        selectList.add("SHORTCUT");
        selectList.add("DES_ENCRYPT_COUNT");
        selectList.add("QUALIFIED_NAME1");
        selectList.add("QUALIFIED_NAME2");
        selectList.add("KM_DEFAULT");
        selectList.add("IS_SEEDED");
        selectList.add("COMP_TYPE");
        selectList.add("PROC_TYPE");
        selectList.add("TRT_TYPE");
        selectList.add("IND_IS_HIDDEN");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }


    /**
     * Lists a folder's user procedures, a project's rows of childClass, or, with a null parent,
     * the global rows of childClass. Only OdiProcedure subtypes or exactly OdiSKM are accepted as
     * childClass. A parent that does not fit the child raises IllegalArgumentException.
     */
    static Query getChildrenQuery(JpaOdiEntityManager em,
            final Class parentClass, 
            final Serializable parentId, 
            final Class childClass,
            final IOdiSearchCriteria criteria,
            final Set<String> authorizedInstances) {
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());
        if (OdiProcedure.class.isAssignableFrom(childClass)
                || childClass.equals(OdiSKM.class)) {
            if (childClass.equals(OdiUserProcedure.class)) {
                // This is for the folder
                if (parentClass == null) {
                    throw new IllegalArgumentException("Missing parent.");
                }
                if (!parentClass.equals(OdiFolder.class)) {
                    throw new IllegalArgumentException("No such parent: " + parentClass);
                }
                // Folder children can only be user procedures, so the type filter is written here
                // rather than through addChildClassCondition.
                sqlStr.append(" where t.I_FOLDER = ? and t.TRT_TYPE = 'U'");
            }
            else {
                // This is for the project, or global objects when there is no parent
                if (parentClass == null) {
                    // Global objects have no project, and no placeholder is added, which matches
                    // the skipped binding below.
                    sqlStr.append(" where t.I_PROJECT is null");
                }
                else if (parentClass.equals(OdiProject.class)) {
                    sqlStr.append(" where t.I_PROJECT = ?");
                }
                else {
                    throw new IllegalArgumentException("No such parent: " + parentClass);
                }
                sqlStr.append(OdiProcedureNavQueries.addChildClassCondition(childClass));
                if(!showComponentKMs) {      // hide seeded Component KMs
                    // This flag is fixed when the class loads. When it is off, rows with IS_SEEDED
                    // = '1' are dropped, and rows with a null flag are kept.
                    sqlStr.append(" and (t.IS_SEEDED is null or t.IS_SEEDED <> '1')");
                }
                if( !showUnconvertedNode()) {
                    // Hidden rows are dropped unless the environment asks for them. A row with no
                    // COMP_TYPE is kept even when it is flagged hidden.
                    sqlStr.append(" and ((t.IND_IS_HIDDEN is null or t.IND_IS_HIDDEN  <> '1') or (t.COMP_TYPE is null))");
                }
            }
        }
        else {
            throw new IllegalArgumentException("No such child: " + childClass);
        }
        if (authorizedInstances != null) {
            // The IN list on GLOBAL_ID goes after an existing where clause. A null set skips this
            // filter.
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }
        sqlStr.append(getSqlOrderBy());
        
        Query query = em.createNativeQuery(sqlStr.toString());
        if (parentClass != null) {
            // Only the folder and project branches add a placeholder. parentId must be a Number,
            // or the cast throws ClassCastException.
            query.setParameter(1, (Number) parentId);
        }
        
        return query;
    }

    private static boolean showUnconvertedNode(){
    	// Returns true only when the variable show_unconverted_km equals TRUE in any letter case.
    	// An unset variable or any other value gives false.
    	if (System.getenv("show_unconverted_km") != null && System.getenv("show_unconverted_km").equalsIgnoreCase("TRUE")){
                	return true;		
    	}
    	return false;
    }

    /**
     * Lists the rows whose I_SC_TRT equals parentId, that is, the shortcuts of one user procedure.
     * The parent must be exactly OdiUserProcedure.
     */
    static Query getShortcutsQuery(JpaOdiEntityManager em, 
            final Class parentClass, 
            final Serializable parentId, 
            final Class childClass,
            final IOdiSearchCriteria criteria,
            final Set<String> authorizedInstances) {
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());
        if (parentClass == null) {
            throw new IllegalArgumentException("Missing parent.");
        }
        if (!parentClass.equals(OdiUserProcedure.class)) {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }
        sqlStr.append(" where t.I_SC_TRT = ?");

        if (authorizedInstances != null) {
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", 
                                                                    authorizedInstances, false));
        }
        sqlStr.append(getSqlOrderBy());
        
        Query query = em.createNativeQuery(sqlStr.toString());
        query.setParameter(1, (Number) parentId);
        return query;
    }

    /**
     * Chooses a join by parent type: marker type, KM template, any AbstractComponentKM subtype, or
     * a text cross-reference for a variable, sequence or user function. Any other parent is
     * rejected.
     */
    static Query getUsedByQuery(JpaOdiEntityManager em, 
            final Class parentClass, 
            final Serializable parentId, 
            final Class childClass,
            final IOdiSearchCriteria criteria,
            final Set<String> authorizedInstances) {
        if (parentClass == null) {
            throw new IllegalArgumentException("Missing parent.");
        }
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());
        if(parentClass.equals(OdiMarkerType.class)) {
            // No where clause is appended here, yet an ' and' child condition and the binding of
            // parameter 1 follow. The NavSql fragment must therefore supply both the where clause
            // and the placeholder.
            sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
        } else if(parentClass.equals(OdiKMTemplate.class)) {
            sqlStr.append(OdiProcedureNavQueries.sqlJoinForTemplatesUsedBy);
            sqlStr.append(" where  kt.I_KM_TEMPLATE  = ? ");
        } else if (AbstractComponentKM.class.isAssignableFrom(parentClass)) { 
            // Used by Component KMs
            sqlStr.append(OdiProcedureNavQueries.sqlJoinForProcedureUsedBy);
            sqlStr.append(" where j.I_TRT = ? ");
        } else {
            sqlStr.append(sqlFromUsedBy);
            if (parentClass.equals(OdiVariable.class)) {
                sqlStr.append(" where cr.I_VAR = ?");
            } else if (parentClass.equals(OdiSequence.class)) {
                sqlStr.append(" where cr.SEQ_ID = ?");
            } else if (parentClass.equals(OdiUserFunction.class)) {
                sqlStr.append(" where cr.I_UFUNC = ?");
            } else {
                throw new IllegalArgumentException("No such parent: " + parentClass);
            }
        }
        // Every branch now ends in a where clause, so this fragment fits. An unlisted childClass
        // throws here.
        sqlStr.append(OdiProcedureNavQueries.addChildClassCondition(childClass));
        if (authorizedInstances != null) {
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID",
                                                                    authorizedInstances, false));
        }
        sqlStr.append(getSqlOrderBy());
        
        Query query = em.createNativeQuery(sqlStr.toString());
        query.setParameter(1, (Number) parentId);
        return query;
    }

    /**
     * Query for getting uses information of Component Procedures/KMs.
     *
     * @param em
     * @param parentClass
     * @param parentId
     * @param childClass
     * @param criteria
     * @param authorizedInstances
     * @return the native query
     */
    static Query getUsesQuery(JpaOdiEntityManager em, final Class parentClass, 
            final Serializable parentId, 
            final Class childClass,
            final IOdiSearchCriteria criteria,
            final Set<String> authorizedInstances ) {
        if (parentClass == null || !AbstractComponentKM.class.isAssignableFrom(parentClass)) {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());
        // The result is the row that the given component KM names as its I_BASE_COMP_KM. No
        // child-type condition is added, so childClass does not narrow it.
        sqlStr.append(OdiProcedureNavQueries.sqlJoinForProcedureUses);
        
        sqlStr.append(" where  j.I_TRT  = ?  ");
        if (authorizedInstances != null) {
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID",
                                                                    authorizedInstances, false));
        }
        sqlStr.append(getSqlOrderBy());
        Query query = em.createNativeQuery(sqlStr.toString());
        query.setParameter(1, (Number) parentId);
        return query;
    }
    
    /**
     * Turns a child class into a TRT_TYPE filter for a query that already has a where clause; for
     * example, OdiIKM gives 'KI'. OdiXKM and ComponentKM both map to 'CK', and OdiProcedure
     * matches every type except 'U'. AbstractComponentKM matches CK, KC, KI, KL, EK, KJ and KR.
     * Classes are compared by equality, so a subclass that is not listed throws.
     */
    private static String addChildClassCondition(final Class<?> childClass) {
        if (childClass.equals(OdiUserProcedure.class)) {
            return " and t.TRT_TYPE = 'U'";
        } else if (childClass.equals(OdiCKM.class)) {
            return " and t.TRT_TYPE = 'KC'";
        } else if (childClass.equals(OdiIKM.class)) {
            return " and t.TRT_TYPE = 'KI'";
        } else if (childClass.equals(OdiJKM.class)) {
            return " and t.TRT_TYPE = 'KJ'";
        } else if (childClass.equals(OdiLKM.class)) {
            return " and t.TRT_TYPE = 'KL'";
        } else if (childClass.equals(OdiRKM.class)) {
            return " and t.TRT_TYPE = 'KR'";
        } else if (childClass.equals(OdiSKM.class)) {
            return " and t.TRT_TYPE = 'KS'";
        } else if (childClass.equals(OdiXKM.class)) {
            return " and t.TRT_TYPE = 'CK'";
        } else if (childClass.equals(OdiProcedure.class)) {
            return " and t.TRT_TYPE <> 'U'";
        }
        else if (childClass.equals(ComponentKM.class)) {
            return " and t.TRT_TYPE = 'CK'";
        }
        else if (childClass.equals(AbstractComponentKM.class)) {
            return " and (t.TRT_TYPE = 'CK' or t.TRT_TYPE = 'KC' or t.TRT_TYPE = 'KI' or t.TRT_TYPE = 'KL' or t.TRT_TYPE = 'EK' or " +
    		"t.TRT_TYPE = 'KJ' or t.TRT_TYPE = 'KR') ";
        }
        else {
            throw new IllegalArgumentException("No such child: " + childClass);
        }
    }

}
