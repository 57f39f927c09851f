package oracle.odi.core.service.utils;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLocRepw;
import com.torrorix.dwg.dbobj.SnpObject;
import com.torrorix.dwg.dbobj.SnpUser;
import com.torrorix.security.DefaultDwgSecurityManager;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IMasterRepositoryEntity;
import oracle.odi.domain.IRepositoryEntity;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.jpa.QueryImpl;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.converters.Converter;

public class ServiceUtils {
    private static OdiInstance mOdiInstance = null;
    private static final int SUBLIST_LENGTH = 1000;

    /**
     * Find the class with name of baseClass + given suffix, the given support class. If the class with
     * baseClass name does not exist, it will look for the superclass that has a class with the given
     * suffix name.
     * It returns matching class or throw IllegalArgumentException if either baseClass or any of its superclass does not
     * have a support class.
     *
     * @param baseClass    The base class
     * @param classPackage Package of the support class
     * @param suffix       Suffix for the class looking for
     * @return Matching class (not null)
     * @throws IllegalArgumentException basClass does not have a support class.
     */
    public static Class<?> findClass(Class<?> baseClass, String classPackage, String suffix) {
        Class<?> workingClass = baseClass;
        Class<?> foundClass = null;

        // The loop climbs the superclass chain, trying classPackage + simple name + suffix at each
        // level. It stops with an exception once it reaches Object. Interfaces are not searched.
        while (foundClass == null) {
            if (workingClass.equals(Object.class)) {
                throw new IllegalArgumentException(baseClass.getName() + " does not have " + suffix + " class.");
            }
            try {
                foundClass = Class.forName(classPackage + "." + workingClass.getSimpleName() + suffix);
            } catch (ClassNotFoundException e) {
                workingClass = workingClass.getSuperclass();
            }
        }
        return foundClass;
    }

    /**
     * This method will not be used anymore. Instead use getAuthorizedInstancesForConsult with returning Set<String>
     *
     * @throws UnsupportedOperationException always
     */
    public static Set<Number> getAuthorizedInstancesForConsult(SnpObject pObject, DwgConnectConnection pSecurityConnection, DwgConnectConnection pRepositoryConnection, DefaultDwgSecurityManager sm, boolean returnInternalId) throws Exception {
        // This overload always throws. Call the overload without returnInternalId, which returns
        // GUID strings.
        throw new UnsupportedOperationException("this method will not be used anymore. instead use getAuthorizedInstancesForConsult with returning value as Set<String>");
    }

    /**
     * @param pObject             Repository object type
     * @param pSecurityConnection Security connection
     * @param sm                  actual DefaultDwgSecurityManager
     * @return List of GUIDs of Objects that have consult privilege.
     * @throws Exception
     */
    public static Set<String> getAuthorizedInstancesForConsult(SnpObject pObject, DwgConnectConnection pSecurityConnection, DwgConnectConnection pRepositoryConnection, DefaultDwgSecurityManager sm) throws Exception {
        Set<String> instances = new HashSet<String>();
        Set<SnpUser> users = sm.getAccessPrincipals();
        String inClause = buildInClause(users.size());
        StringBuffer sqlStr = new StringBuffer("select UO.INSTANCE_GUID from SNP_USER_OBJ_METH UO, SNP_METHOD MET where " +
                " UO.I_METH = MET.I_METH and UO.I_WUSER in (" + inClause + ")   and UO.I_OBJECTS = :I_OBJECTS and MET.INT_JAVA_NAME = 'consult' " +
                "and not exists " +
                "(select 1 from SNP_U_O_M_REP RP where " +
                "RP.I_WUSER in (" + inClause + ") " +
                " and RP.I_METH = UO.I_METH and RP.INSTANCE_GUID = UO.INSTANCE_GUID and " +
                "RP.I_OBJECTS = UO.I_OBJECTS)");

        // table SNP_U_O_M_REP is applied only on a local repository installation
        // i.e if there is a corresponding entry in table snp_locrep
        SnpLocRepw currentLocRepw = null;

        // If the local repository cannot be looked up, the error is printed and swallowed.
        // currentLocRepw then stays null and the query runs as for a global repository.
        try {
            currentLocRepw = SnpLocRepw.getWorkLocRep(pRepositoryConnection, pSecurityConnection, new InternalSecurityManager());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SnpsParam[] params = null;
        // In a global repository only the user IN list and I_OBJECTS are bound. The exclusions in
        // SNP_U_O_M_REP are still applied through the NOT EXISTS clause.
        if (currentLocRepw == null) // global repository
        {
            params = new SnpsParam[users.size() + 1];
            addInClauseParam(users, params, 0);
            params[users.size()] = new SnpsParam(pObject.getIObjectsWithoutSecurity(), Types.NUMERIC, "I_OBJECTS");
        } else {
            String repGUID = currentLocRepw.getGlobalId();

            // In a local repository, the grants recorded in SNP_U_O_M_REP for this repository's
            // GUID are added back. The same named I_WUSER and I_OBJECTS parameters serve both
            // halves of the union, so only REP_GUID adds a slot.
            sqlStr.append(" union " +
                    "select UOR.INSTANCE_GUID from SNP_U_O_M_REP UOR,  SNP_METHOD MET where " +
                    "UOR.I_METH = MET.I_METH and UOR.I_WUSER in (" + inClause + ") and UOR.I_OBJECTS = :I_OBJECTS " +
                    "and UOR.REP_GUID =:REP_GUID " +
                    "and MET.INT_JAVA_NAME = 'consult'");

            params = new SnpsParam[users.size() + 2];
            addInClauseParam(users, params, 0);
            params[users.size()] = new SnpsParam(pObject.getIObjectsWithoutSecurity(), Types.NUMERIC, "I_OBJECTS");
            params[users.size() + 1] = new SnpsParam(repGUID, Types.VARCHAR, "REP_GUID");
        }

        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pSecurityConnection.getConnectConnection());
        qry.setSqlTxt(sqlStr.toString());
        qry.addParam(params);
        try {
            ResultSet rs = qry.executeQuery();
            while (rs.next()) {
                instances.add(rs.getString(1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            qry.close();
        }

        return instances;
    }

    /**
     * Verify user has consult privileges on all objects of this type
     *
     * @param pObject             Repository object type
     * @param pSecurityConnection Security connection
     * @param sm                  actual DefaultDwgSecurityManager
     * @return true if user has consult for all instance(s)
     * @throws Exception
     */
    public static boolean allInstancesAuthorizedForConsult(SnpObject pObject, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DefaultDwgSecurityManager sm) throws Exception {
        Set<SnpUser> users = sm.getAccessPrincipals();
        String inClause = buildInClause(users.size());
        String sqlStr = "select MET.I_METH from SNP_PROF_METH PM, SNP_USER_PROF UP, SNP_METHOD MET where" +
                " PM.I_PROF = UP.I_PROF and PM.I_METH = MET.I_METH and UP.I_WUSER in (" + inClause + ") and MET.I_OBJECTS = :I_OBJECTS and PM.GENERIC_PRIV = '1' " +
                " and MET.INT_JAVA_NAME = 'consult' " +
                "union " +
                "select MET.I_METH from SNP_USER_METH UM, SNP_METHOD MET where " +
                "UM.I_METH = MET.I_METH and UM.I_WUSER in (" + inClause + ") and MET.I_OBJECTS = :I_OBJECTS and UM.GENERIC_PRIV = '1' " +
                " and MET.INT_JAVA_NAME = 'consult'";

        SnpsParam[] params = new SnpsParam[users.size() + 1];
        addInClauseParam(users, params, 0);
        params[users.size()] = new SnpsParam(pObject.getIObjectsWithoutSecurity(), Types.NUMERIC, "I_OBJECTS");

        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pSecurityConnection.getConnectConnection());
        qry.setSqlTxt(sqlStr);
        qry.addParam(params);

        try {
            ResultSet rs = qry.executeQuery();
            boolean result = true;
            // Any single row means a generic consult privilege, either through a profile or
            // granted directly. No row means false.
            if (!rs.next()) {
                return false;
            }
            return result;
        } finally {
            qry.close();
        }
    }


    /**
     * Verify the IDCS profiles have consult privileges on all objects of this type
     *
     * @param pObject             Repository object type
     * @param pSecurityConnection Security connection
     * @param sm                  actual DefaultDwgSecurityManager
     * @return true if consult is granted for all instance(s)
     * @throws Exception
     */
    public static boolean allInstancesAuthorizedForConsultForIDCS(SnpObject pObject, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection, DefaultDwgSecurityManager sm) throws Exception {
        HashSet<String> profiles = sm.getAccessProfilesForIDCS();
        String inClause = buildInClause(profiles.size());
        String sqlStr = "select MET.I_METH from SNP_PROF_METH PM, SNP_PROFILE PF, " +
                "SNP_METHOD MET where PM.I_PROF = PF.I_PROF and PF.PROF_NAME in (" + inClause + ") " +
                "and MET.I_OBJECTS = :I_OBJECTS1 " +
                " and PM.I_METH = MET.I_METH and MET.INT_JAVA_NAME = 'consult'";

        int paramSize = profiles.size() + 1;

        SnpsParam[] params = new SnpsParam[paramSize];
        addInClauseParam(profiles, params, 0);
        // This parameter is also unnamed. It is bound by position as the last slot, after every
        // profile.
        params[profiles.size()] = new SnpsParam(pObject.getIObjectsWithoutSecurity(), Types.NUMERIC);

        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pSecurityConnection.getConnectConnection());
        qry.setSqlTxt(sqlStr);
        qry.addParam(params);

        try {
            ResultSet rs = qry.executeQuery();
            boolean result = true;
            if (!rs.next()) {
                return false;
            }
            return result;
        } finally {
            qry.close();
        }
    }


    /**
     * Set session name to query as master session
     *
     * @param query
     */
    public static void setMasterSession(Query query) {
        ((QueryImpl) query).getDatabaseQueryInternal().setSessionName("master-session");
    }

    public static void setWorkSession(Query query) {
        ((QueryImpl) query).getDatabaseQueryInternal().setSessionName("work-session");
    }

    /**
     * The fetch size hint is passed as a string, as query hints are passed for EclipseLink.
     */
    public static void setJDBCFetchSize(Query query) {
        query.setHint("eclipselink.JDBC_FETCH_SIZE", "100");
    }

    /**
     * Check if this entity class is from master repository or not.
     *
     * @param clazz entity class
     * @return true if the class is a master repository entity
     */
    public static boolean isFromMasterRepository(Class<?> clazz) {
        // The entity belongs to the master repository if it implements either master interface.
        // Every other entity is treated as a work repository entity.
        return (IMasterOdiEntity.class.isAssignableFrom(clazz) || IMasterRepositoryEntity.class.isAssignableFrom(clazz)) ? true : false;
    }

    /**
     * Generate the comma separated list of :I_WUSER bind variable names
     *
     * @param numberOfPrincipals number of bind variables
     * @return the bind variable list
     */
    private static String buildInClause(int numberOfPrincipals) {
        StringBuilder builder = new StringBuilder();
        // The counter advances inside the condition so that the comma goes only between names.
        // Three principals give ":I_WUSER0,:I_WUSER1,:I_WUSER2". Zero principals give an empty
        // string, which leaves "in ()" in the SQL.
        for (int i = 0; i < numberOfPrincipals; ) {
            builder.append(":I_WUSER" + i);
            if (++i < numberOfPrincipals) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Add IN clause parameters to SnpsParam array
     *
     * @param pAccessPrincipals
     * @param params
     * @param startingIndex
     */
    private static void addInClauseParam(Set<SnpUser> pAccessPrincipals, SnpsParam[] params, int startingIndex) {
        Iterator<SnpUser> it = pAccessPrincipals.iterator();
        // The names I_WUSER0.. are numbered from 0 to match buildInClause, while the array slot
        // starts at startingIndex. The callers pass 0, so the scalar parameters go right after the
        // users, at index users.size().
        for (int i = 0; (i < pAccessPrincipals.size() && it.hasNext()); ++i) {
            params[startingIndex] = new SnpsParam(it.next().getIWuser(), Types.NUMERIC, "I_WUSER" + i);
            startingIndex++;
        }
    }

    /**
     * Add IN clause parameters to SnpsParam array
     *
     * @param pProfiles
     * @param params
     * @param startingIndex
     */
    private static void addInClauseParam(HashSet<String> pProfiles, SnpsParam[] params, int startingIndex) {
        Iterator<String> it = pProfiles.iterator();
        for (int i = 0; (i < pProfiles.size() && it.hasNext()); ++i) {
            // Profile parameters get no name, so the query binds them by position. They must
            // therefore stay first and in iterator order, ahead of the I_OBJECTS1 value.
            params[startingIndex] = new SnpsParam(it.next(), Types.VARCHAR);
            startingIndex++;
        }
    }

    /**
     * This assumes attrName is mapped as a direct-to-field mapping. Any other mapping type throws
     * ClassCastException, and an unknown attribute gives a null mapping.
     */
    private static Converter getConverterFromDescriptor(OdiInstance odiInstance, Class<? extends IRepositoryEntity> clazz, String attrName) {
        ClassDescriptor descriptor = odiInstance.getDescriptor(clazz);
        DirectToFieldMapping fieldMapping = (DirectToFieldMapping) descriptor.getMappingForAttributeName(attrName);
        return fieldMapping.getConverter();
    }

    /**
     * Unlike getDataValueFromObjectValue, this method never falls back to the stored instance, so
     * odiInstance must not be null.
     */
    public static Object getObjectValueFromDataValue(OdiInstance odiInstance, Class<? extends IRepositoryEntity> clazz, String attrName, String dataVal) {
        Converter converter = getConverterFromDescriptor(odiInstance, clazz, attrName);
        return converter.convertDataValueToObjectValue(dataVal, null);
    }

    public static Object getDataValueFromObjectValue(OdiInstance odiInstance, Class<? extends IRepositoryEntity> clazz, String attrName, Object objVal) {
        // When no instance is passed, the one stored by setOdiInstance is used. The method then
        // depends on setOdiInstance having been called first.
        odiInstance = odiInstance == null ? mOdiInstance : odiInstance;
        Converter converter = getConverterFromDescriptor(odiInstance, clazz, attrName);
        return converter.convertObjectValueToDataValue(objVal, null);
    }

    /**
     * The instance is held in a static field, so every caller of getDataValueFromObjectValue that
     * passes null shares it.
     */
    public static void setOdiInstance(OdiInstance odiInstance) {
        mOdiInstance = odiInstance;
    }

    /**
     * This method is to handle cases of list length exceeding the size limit of the database IN list,
     * especially in filtering objects based on instance list. The values are split into IN lists of
     * at most SUBLIST_LENGTH elements joined with OR.
     *
     * @param instances is a Set<Serializable> to handle number and string values
     * @return the condition text
     */
    public static String getINListFromSerilizableList(String varName, Set<? extends Serializable> instances) {
        return getINListFromSerilizableList(varName, instances, true);
    }

    public static String getINListFromSerilizableList(String varName, Set<? extends Serializable> instances, boolean isFirstCondition) {
        StringBuffer sb = new StringBuffer();
        if (isFirstCondition) {
            sb.append(" ((");
        } else {
            sb.append(" and ((");
        }
        StringBuffer sb1 = new StringBuffer();
        boolean newSubList = true;
        int i = 0;
        // Each group of SUBLIST_LENGTH values becomes one "var IN (...)" list, and the groups are
        // joined with OR. With 2500 values this gives three lists of 1000, 1000 and 500. An empty
        // set yields " (())".
        for (Iterator<? extends Serializable> iter = instances.iterator(); iter.hasNext(); ) {
            i++;
            if (newSubList) {
                sb1.setLength(0);
                sb1.append(varName);
                sb1.append(" IN (");
                newSubList = false;
            }
            Serializable instance = iter.next();
            if (instance instanceof String) {
                // Single quotes are doubled so that a string value stays inside its SQL literal.
                // Numbers are appended as they are, and any other type is rejected.
                sb1.append("'" + ((String) instance).replace("'", "''") + "'");
            } else if (instance instanceof Number) {
                sb1.append(instance);
            } else {
                throw new IllegalArgumentException("No such instance type: " + instance.getClass());
            }
            // When i reaches a multiple of SUBLIST_LENGTH, the current list is closed and flushed.
            // An OR, plus a new list header, is added only if more values remain. This keeps a set
            // of exactly 1000 values from ending in a dangling OR.
            if (i % SUBLIST_LENGTH == 0) {
                sb1.append(")");
                sb.append(sb1);
                sb1.setLength(0);
                if (i < instances.size()) {
                    sb.append(" OR ");
                    newSubList = true;
                }
            } else {
                // In a list that is not full, the closing parenthesis depends on i reaching
                // instances.size(). If the set changes size during iteration, the final list stays
                // unclosed.
                if (i < instances.size()) {
                    sb1.append(",");
                } else {
                    sb1.append(")");
                }
            }
        }
        // This flushes the last, partly filled list. A list of exactly SUBLIST_LENGTH values was
        // already flushed and cleared, so nothing is added twice.
        if (sb1.length() > 0) {
            sb.append(sb1);
        }
        sb.append("))");

        return sb.toString();
    }
}
