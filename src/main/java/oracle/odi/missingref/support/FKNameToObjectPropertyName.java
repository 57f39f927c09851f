/*
 * Turns a pair made of a foreign-key name and an entity class into the name of the matching SDK
 * property, using a static lookup table filled once when the class is initialized. A private
 * nested key type wraps the pair and gives it value-based equality and hashing, so a key built at
 * lookup time finds the entry put in the static block. The single public method builds such a key
 * and returns either the mapped name or a fixed fallback text when the pair is absent. Being
 * abstract with only static members, the class is used through its static method, not through
 * instances.
 */
package oracle.odi.missingref.support;

import java.util.HashMap;
import java.util.LinkedHashMap;

import oracle.odi.domain.model.KeyColumn;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiCKMLine;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiJKMLine;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiLKMLine;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiRKMLine;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiUserProcedureLine;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepDataStore;
import oracle.odi.domain.project.StepInterface;
import oracle.odi.domain.project.StepModel;
import oracle.odi.domain.project.StepOdiCommand;
import oracle.odi.domain.project.StepOsCommand;
import oracle.odi.domain.project.StepProcedure;
import oracle.odi.domain.project.StepSubModel;
import oracle.odi.domain.project.StepVariable;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Maps foreign key names, together with the class defining them,
 * to the corresponding ODI SDK property names.
 */
abstract class FKNameToObjectPropertyName {
    /**
     * Wraps the foreign key name/class arguments and provides the
     * hashCode() and equals() methods used as map key.
     */
    private static class ForeignKey {
        /**
         * Name half of the lookup key; it is compared with String equality, so spelling and case
         * must match the table exactly.
         */
        private String fKName;
        /**
         * Class half of the key; Class equality is identity, so a subclass or interface of a
         * mapped class never matches that class's entry, which is why each step type below has its
         * own rows instead of inheriting the Step rows.
         */
        private Class clazz;

        /**
         * Wraps the foreign key name and the class it is constraint to be used in hashCode and
         * equals methods.
         * @param pName the Name of Foreign Key
         * @param pClazz the Class that contains Foreign Key constraint
         */
        public ForeignKey(String pName, Class pClazz) {
            super();
            // Either argument may be null; HashCodeBuilder and EqualsBuilder both accept nulls, so
            // such a key is legal but only equals another key with the same nulls.
            fKName = pName;
            clazz = pClazz;
        }

        @Override
        public int hashCode() {
            // Hashes the class and then the name, the same two fields equals compares; the two
            // methods must stay in step, or equal keys would land in different buckets and lookups
            // would miss.
            return new HashCodeBuilder().append(clazz).append(fKName).toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Identity shortcut before the field comparison; the result is the same as the full
            // comparison for the same instance.
            if (obj == this) {
                return true;
            }
            // An exact runtime-class check instead of instanceof keeps equals symmetric, so an
            // instance of any subclass never equals a plain ForeignKey.
            if (obj.getClass() != getClass()) {
                return false;
            }
            // Equal only when both class and name are equal: ("FK_I_TABLE", OdiColumn.class)
            // equals a fresh ("FK_I_TABLE", OdiColumn.class) but not ("FK_I_TABLE", OdiKey.class).
            return new EqualsBuilder().append(this.clazz, ((ForeignKey)obj).clazz).
                            append(this.fKName, ((ForeignKey)obj).fKName).
                            isEquals();
        }

        public Class getClazz() {
            return clazz;
        }

        /**
         * Changes a field used by hashCode; doing this to a key already stored in sMap leaves it
         * in a bucket that no longer matches its hash, and that entry can then no longer be found.
         */
        public void setClazz(Class pClazz) {
            clazz = pClazz;
        }

        public String getFKName() {
            return fKName;
        }

        /**
         * Same rule as setClazz: the name feeds hashCode, so a stored key must not be renamed.
         */
        public void setFKName(String pName) {
            this.fKName = pName;
        }
    }

    /**
     * Map between ODI SDK foreign Key names/classes in which they are defined and corresponding ODI SDK property names.
     */
    protected static HashMap<ForeignKey, String> sMap = new LinkedHashMap<ForeignKey, String>();

    static {
        // Runs once during class initialization, before any call to getPropertyName can read the
        // map; a put with a key equal to an earlier one replaces that value, while LinkedHashMap
        // keeps the position of the first insertion, so iteration follows the order in which each
        // pair first appears here.
        sMap.put(new ForeignKey("FK_I_TABLE", OdiColumn.class), "dataStore");
        sMap.put(new ForeignKey("FK_I_SRC_COL", OdiColumn.class), "sourceColumn");
        sMap.put(new ForeignKey("FK_I_TXT_COL_DESC", OdiColumn.class), "description");
        sMap.put(new ForeignKey("FK_I_TABLE", OdiCondition.class), "dataStore");
        sMap.put(new ForeignKey("FK_I_MOD", OdiCondition.class), "model");
        sMap.put(new ForeignKey("FK_I_TXT_COND_SQL", OdiCondition.class),
                 "sqlText");
        sMap.put(new ForeignKey("FK_I_TXT_COND_MESS", OdiCondition.class),
                 "message");

        sMap.put(new ForeignKey("FK_I_TECHNO", OdiDataServer.class),
                 "technology");
        sMap.put(new ForeignKey("FK_I_TECHNO", OdiDataServer.class),
                 "technology");
        sMap.put(new ForeignKey("FK_I_PROJECT", OdiFolder.class), "project");
        sMap.put(new ForeignKey("FK_PAR_I_FOLDER", OdiFolder.class),
                 "parentFolder");
        sMap.put(new ForeignKey("FK_I_TABLE_FK", OdiReference.class),
                 "foreignDataStore");
        sMap.put(new ForeignKey("FK_I_TABLE_PK", OdiReference.class),
                 "primaryDataStore");
        sMap.put(new ForeignKey("FK_I_TXT_COMPLEX", OdiReference.class),
                 "complexSqlText");
        sMap.put(new ForeignKey("FK_PK_TABLE_NAME", OdiReference.class),
                 "primaryDataStoreName");
        sMap.put(new ForeignKey("FK_I_COL_FK", ReferenceColumn.class),
                 "foreignKeyColumn");
        sMap.put(new ForeignKey("FK_I_COL_PK", ReferenceColumn.class),
                 "primaryKeyColumn");
        sMap.put(new ForeignKey("FK_I_JOIN", ReferenceColumn.class),
                 "reference");
        sMap.put(new ForeignKey("FK_I_TABLE", OdiKey.class), "dataStore");
        sMap.put(new ForeignKey("FK_I_COL", KeyColumn.class), "column");
        sMap.put(new ForeignKey("FK_I_KEY", KeyColumn.class), "key");

        // The same I_TXT name maps to "procedure" for each line class; one row per class is needed
        // because keys match by exact class only.
        sMap.put(new ForeignKey("I_TXT", OdiProcedureLine.class),
                 "procedure");
        sMap.put(new ForeignKey("I_TXT", OdiUserProcedureLine.class),
                 "procedure");
        sMap.put(new ForeignKey("I_TXT", OdiCKMLine.class), "procedure");
        sMap.put(new ForeignKey("I_TXT", OdiIKMLine.class), "procedure");
        sMap.put(new ForeignKey("I_TXT", OdiLKMLine.class), "procedure");
        sMap.put(new ForeignKey("I_TXT", OdiJKMLine.class), "procedure");
        sMap.put(new ForeignKey("I_TXT", OdiRKMLine.class), "procedure");

        sMap.put(new ForeignKey("FK_I_TECHNO", OdiLogicalSchema.class),
                 "technology");
        // This value is the same text getPropertyName returns for an unknown pair, so a caller
        // gets an identical result for this entry and for a pair that is not in the map.
        sMap.put(new ForeignKey("FK_I_FOLDER", OdiModel.class),
                 "property not mapped yet in ODI SDK");
        sMap.put(new ForeignKey("FK_I_TRT_KCM", OdiModel.class),
                 "ckm");
        sMap.put(new ForeignKey("FK_I_TRT_KJM", OdiModel.class),
                 "jkm");
        sMap.put(new ForeignKey("FK_I_TRT_KDM", OdiModel.class),
                 "rkm");
        sMap.put(new ForeignKey("FK_I_TRT_SKM", OdiModel.class),
                 "skm");
        sMap.put(new ForeignKey("FK_I_MOD_FOLDER", OdiModel.class),
                 "parentModelFolder");
        sMap.put(new ForeignKey("FK_I_TXT_MOD", OdiModel.class),
                 "description");

        sMap.put(new ForeignKey("FK_I_TXT_DESCRIPTION", OdiModelFolder.class),
                 "description");
        sMap.put(new ForeignKey("FK_MOD_FOLDER", OdiModelFolder.class),
                 "parentModelFolder");
        sMap.put(new ForeignKey("FK_I_FOLDER", OdiPackage.class),
                 "folder");
        sMap.put(new ForeignKey("FK_I_TXT_PACK", OdiPackage.class),
                 "description");


        sMap.put(new ForeignKey("FK_I_FOLDER", OdiInterface.class),
                 "folder");
        sMap.put(new ForeignKey("FK_I_CONNECT", OdiPhysicalSchema.class),
                 "dataServer");
        sMap.put(new ForeignKey("FK_I_CONTEXT", OdiContextualSchemaMapping.class),
                 "context");
        sMap.put(new ForeignKey("FK_I_LSCHEMA", OdiContextualSchemaMapping.class),
                 "logicalSchema");
        sMap.put(new ForeignKey("FK_I_PSCHEMA", OdiContextualSchemaMapping.class),
                 "physicalSchema");
        sMap.put(new ForeignKey("PK_I_PROJECT", OdiSequence.class),
                 "project");



        // Each step class repeats the four rows shared by the step types (next step after failure
        // and after success, parent package, action), followed by zero to two rows of its own.
        sMap.put(new ForeignKey("FK_I_KO_NEXT_STEP", Step.class),
                 "nextStepAfterFailure");
        sMap.put(new ForeignKey("FK_I_OK_NEXT_STEP", Step.class),
                 "nextStepAfterSuccess");
        sMap.put(new ForeignKey("FK_I_PACKAGE", Step.class),
                 "parentPackage");
        sMap.put(new ForeignKey("FK_I_TXT_ACTION", Step.class),
                 "action");
        sMap.put(new ForeignKey("FK_I_KO_NEXT_STEP", StepDataStore.class),
                 "nextStepAfterFailure");
        sMap.put(new ForeignKey("FK_I_OK_NEXT_STEP", StepDataStore.class),
                 "nextStepAfterSuccess");
        sMap.put(new ForeignKey("FK_I_PACKAGE", StepDataStore.class),
                 "parentPackage");
        sMap.put(new ForeignKey("FK_I_TXT_ACTION", StepDataStore.class),
                 "action");
        sMap.put(new ForeignKey("FK_I_TABLE", StepDataStore.class),
                 "action");
        sMap.put(new ForeignKey("FK_I_KO_NEXT_STEP", StepInterface.class),
                 "nextStepAfterFailure");
        sMap.put(new ForeignKey("FK_I_OK_NEXT_STEP", StepInterface.class),
                 "nextStepAfterSuccess");
        sMap.put(new ForeignKey("FK_I_PACKAGE", StepInterface.class),
                 "parentPackage");
        sMap.put(new ForeignKey("FK_I_TXT_ACTION", StepInterface.class),
                 "action");
        sMap.put(new ForeignKey("FK_I_POP", StepInterface.class), "action");
        sMap.put(new ForeignKey("FK_I_KO_NEXT_STEP", StepModel.class),
                 "nextStepAfterFailure");
        sMap.put(new ForeignKey("FK_I_OK_NEXT_STEP", StepModel.class),
                 "nextStepAfterSuccess");
        sMap.put(new ForeignKey("FK_I_PACKAGE", StepModel.class),
                 "parentPackage");
        sMap.put(new ForeignKey("FK_I_TXT_ACTION", StepModel.class),
                 "action");
        sMap.put(new ForeignKey("FK_I_MOD", StepModel.class), "action");
        sMap.put(new ForeignKey("FK_I_KO_NEXT_STEP", StepOdiCommand.class),
                 "nextStepAfterFailure");
        sMap.put(new ForeignKey("FK_I_OK_NEXT_STEP", StepOdiCommand.class),
                 "nextStepAfterSuccess");
        sMap.put(new ForeignKey("FK_I_PACKAGE", StepOdiCommand.class),
                 "parentPackage");
        sMap.put(new ForeignKey("FK_I_TXT_ACTION", StepOdiCommand.class),
                 "action");
        sMap.put(new ForeignKey("FK_I_KO_NEXT_STEP", StepOsCommand.class),
                 "nextStepAfterFailure");
        sMap.put(new ForeignKey("FK_I_OK_NEXT_STEP", StepOsCommand.class),
                 "nextStepAfterSuccess");
        sMap.put(new ForeignKey("FK_I_PACKAGE", StepOsCommand.class),
                 "parentPackage");
        sMap.put(new ForeignKey("FK_I_TXT_ACTION", StepOsCommand.class),
                 "action");
        sMap.put(new ForeignKey("FK_I_KO_NEXT_STEP", StepProcedure.class),
                 "nextStepAfterFailure");
        sMap.put(new ForeignKey("FK_I_OK_NEXT_STEP", StepProcedure.class),
                 "nextStepAfterSuccess");
        sMap.put(new ForeignKey("FK_I_PACKAGE", StepProcedure.class),
                 "parentPackage");
        sMap.put(new ForeignKey("FK_I_TXT_ACTION", StepProcedure.class),
                 "action");
        sMap.put(new ForeignKey("FK_I_TRT", StepProcedure.class),
                 "procedure");
        sMap.put(new ForeignKey("FK_I_KO_NEXT_STEP", StepSubModel.class),
                 "nextStepAfterFailure");
        sMap.put(new ForeignKey("FK_I_OK_NEXT_STEP", StepSubModel.class),
                 "nextStepAfterSuccess");
        sMap.put(new ForeignKey("FK_I_PACKAGE", StepSubModel.class),
                 "parentPackage");
        sMap.put(new ForeignKey("FK_I_TXT_ACTION", StepSubModel.class),
                 "action");
        // Here FK_I_SMOD gives "subModel", while the same name for OdiSubModel a few rows below
        // gives "parentSubModel": the class, not the name alone, decides the result.
        sMap.put(new ForeignKey("FK_I_SMOD", StepSubModel.class),
                 "subModel");
        sMap.put(new ForeignKey("FK_I_KO_NEXT_STEP", StepVariable.class),
                 "nextStepAfterFailure");
        sMap.put(new ForeignKey("FK_I_OK_NEXT_STEP", StepVariable.class),
                 "nextStepAfterSuccess");
        sMap.put(new ForeignKey("FK_I_PACKAGE", StepVariable.class),
                 "parentPackage");
        sMap.put(new ForeignKey("FK_I_TXT_ACTION", StepVariable.class),
                 "action");
        sMap.put(new ForeignKey("FK_I_VAR", StepVariable.class),
                 "variable");
        sMap.put(new ForeignKey("FK_I_TXT_VAR_VALUE", StepVariable.class),
                 "value");

        sMap.put(new ForeignKey("FK_I_SMOD", OdiSubModel.class),
                 "parentSubModel");
        sMap.put(new ForeignKey("FK_I_SUB_MODEL", OdiDataStore.class),
                 "subModel");
        sMap.put(new ForeignKey("FK_TXT_DESC", OdiDataStore.class),
                 "description");

        // I_PROJECT is listed for the CKM, IKM, JKM, KM, LKM, procedure and user-procedure
        // classes; OdiRKM and OdiSKM appear only in the I_TXT_TRT_TXT rows, so an I_PROJECT lookup
        // for them gets the fallback text.
        sMap.put(new ForeignKey("I_PROJECT", OdiCKM.class), "project");
        sMap.put(new ForeignKey("I_PROJECT", OdiIKM.class), "project");
        sMap.put(new ForeignKey("I_PROJECT", OdiJKM.class), "project");
        sMap.put(new ForeignKey("I_PROJECT", OdiKM.class), "project");
        sMap.put(new ForeignKey("I_PROJECT", OdiLKM.class), "project");
        sMap.put(new ForeignKey("I_PROJECT", OdiProcedure.class), "project");
        sMap.put(new ForeignKey("I_PROJECT", OdiUserProcedure.class),
                 "project");
        sMap.put(new ForeignKey("I_TXT_TRT_TXT", OdiRKM.class),
                 "description");
        sMap.put(new ForeignKey("I_TXT_TRT_TXT", OdiSKM.class),
                 "description");
        sMap.put(new ForeignKey("I_TXT_TRT_TXT", OdiCKM.class),
                 "description");
        sMap.put(new ForeignKey("I_TXT_TRT_TXT", OdiIKM.class),
                 "description");
        sMap.put(new ForeignKey("I_TXT_TRT_TXT", OdiKM.class),
                 "description");
        sMap.put(new ForeignKey("I_TXT_TRT_TXT", OdiLKM.class),
                 "description");
        sMap.put(new ForeignKey("I_TXT_TRT_TXT", OdiJKM.class),
                 "description");
        sMap.put(new ForeignKey("I_TXT_TRT_TXT", OdiProcedure.class),
                 "description");
        sMap.put(new ForeignKey("I_TXT_TRT_TXT", OdiUserProcedure.class),
                 "description");
        sMap.put(new ForeignKey("I_FOLDER", OdiFolder.class), "folder");
        sMap.put(new ForeignKey("FK_I_PROJECT", OdiUserFunction.class),
                 "project");
        sMap.put(new ForeignKey("I_TRT", ProcedureOption.class),
                 "procedure");
        sMap.put(new ForeignKey("FK_I_PROJECT", OdiVariable.class),
                 "project");
        // Three text foreign keys on OdiVariable map to three different properties;
        // FK_I_TXT_VAR_VALUE also appears for StepVariable above, where it maps to "value" instead
        // of "defaultLongTextValue".
        sMap.put(new ForeignKey("FK_I_TXT_VAR", OdiVariable.class),
                 "defaultShortTextValue");
        sMap.put(new ForeignKey("FK_I_TXT_VAR_IN", OdiVariable.class),
                 "refreshQuery");
        sMap.put(new ForeignKey("FK_I_TXT_VAR_VALUE", OdiVariable.class),
                 "defaultLongTextValue");
    }

    /**
     * This method will return the ODI ODI SDK property name by given foreign key name and the class
     * which defines that foreign key constraint.
     * @param pForeignKeyName the Name of the Foreign Key
     * @param pClass the Class that the FOREIGN Key is defined in it.
     * @return if no mapping exists the string "property not mapped yet in ODI SDK" will be returned,
     * else  the corresponding ODICSDK property name will be returned.
     */
    public static String getPropertyName(String pForeignKeyName, Class pClass) {
        // Builds a fresh key from the arguments on every call, so the lookup depends only on
        // ForeignKey equality and never on the instances created in the static block; null
        // arguments are accepted and, since no entry has a null part, lead to the fallback.
        ForeignKey foreignKey = new ForeignKey(pForeignKeyName, pClass);
        // Decides between the mapped name and the fallback; for example ("FK_I_TABLE",
        // OdiKey.class) is present and yields "dataStore", while ("FK_I_TABLE", StepModel.class)
        // has no row and falls through to the fallback text.
        if (sMap.containsKey(foreignKey)) {
            return sMap.get(foreignKey);
        }
        // Fixed fallback for unmapped pairs, equal to the value stored for OdiModel with
        // FK_I_FOLDER; the method therefore never returns null, and callers need no null check on
        // its result.
        return "property not mapped yet in ODI SDK";
    }
}
