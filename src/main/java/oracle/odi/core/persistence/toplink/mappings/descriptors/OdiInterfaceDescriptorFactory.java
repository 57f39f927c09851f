/*
 * Builds the EclipseLink descriptor for OdiInterface, stored in SNP_POP and keyed by I_POP.
 * createClassDescriptor sets up the cache, the properties and four event listeners, and adds the
 * inherited common mappings. It then adds direct columns, to-one references, one-to-many child
 * collections, boolean and enum columns, and two inherited helper mappings. Several to-one
 * references share their foreign key column with a plain direct mapping of the same column. Two of
 * the collections are looked up again by attribute name and adjusted after they are added, so
 * those adjustments depend on the mappings already being present.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.OdiInterfaceDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.project.OdiInterface;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiInterfaceDescriptorFactory extends AbstractClassDescriptorFactory {
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(oracle.odi.domain.project.OdiInterface.class);
        descriptor.addTableName("SNP_POP");
        descriptor.addPrimaryKeyFieldName("SNP_POP.I_POP");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiInterface");
        descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
        // The value is kept equal to the attribute name of the folder reference mapped below, so
        // renaming that mapping means changing this string as well.
        descriptor.setProperty("parentName", "folder");
        descriptor.getQueryManager().checkCacheForDoesExist();
        // Each listener added here is registered with the descriptor's event manager and is called
        // for the persistence events EclipseLink raises for OdiInterface objects, such as inserts,
        // updates and deletes.
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new OdiInterfaceDeletionHandler());

        // Called before any type-specific mapping is added.
        addFirstClassMappings(descriptor);

        descriptor.addMapping(createDirectToFieldMapping("interfaceId", "SNP_POP.I_POP"));
        descriptor.addMapping(createDirectToFieldMapping("keyName", "SNP_POP.KEY_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("maxIntegrationErrors", "SNP_POP.MAX_ERR"));
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_POP.POP_NAME"));
        descriptor.addMapping(createDirectToFieldMapping("tableName", "SNP_POP.TABLE_NAME"));
        descriptor.addMapping(createOneToOneMapping("ckm", oracle.odi.domain.project.OdiCKM.class, false, new String[][] { { "SNP_POP.I_TRT_KCM", "SNP_TRT.I_TRT"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("description", oracle.odi.domain.texts.WorkText.class, true, new String[][] { { "SNP_POP.I_TXT_POP_LIB", "SNP_TXT_HEADER.I_TXT"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("folder", oracle.odi.domain.project.OdiFolder.class, false, new String[][] { { "SNP_POP.I_FOLDER", "SNP_FOLDER.I_FOLDER"} }, false, false, (String[][])null, null));
        // TARG_CTX_COD is mapped twice: as the forcedTargetContext reference, joined by context
        // code rather than by an id column, and on the next line as the raw targCtxCode value.
        // LSCHEMA_NAME, OPT_CTX_CODE and I_PARTITION below are paired the same way.
        descriptor.addMapping(createOneToOneMapping("forcedTargetContext", oracle.odi.domain.topology.OdiContext.class, false, new String[][] { { "SNP_POP.TARG_CTX_COD", "SNP_CONTEXT.CONTEXT_CODE"} }, false, true, (String[][])null, null));
        descriptor.addMapping(createDirectToFieldMapping("targCtxCode", "SNP_POP.TARG_CTX_COD"));
        descriptor.addMapping(createOneToOneMapping("ikm", oracle.odi.domain.project.OdiIKM.class, false, new String[][] { { "SNP_POP.I_TRT_KIM", "SNP_TRT.I_TRT"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("lkm", oracle.odi.domain.project.OdiLKM.class, false, new String[][] { { "SNP_POP.I_TRT_KLM", "SNP_TRT.I_TRT"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("logicalSchema", oracle.odi.domain.topology.OdiLogicalSchema.class, false, new String[][] { { "SNP_POP.LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME"} }, false, true, (String[][])null, null));
        descriptor.addMapping(createDirectToFieldMapping("lschemaName", "SNP_POP.LSCHEMA_NAME"));
        descriptor.addMapping(createOneToOneMapping("optimizationContext", oracle.odi.domain.topology.OdiContext.class, false, new String[][] { { "SNP_POP.OPT_CTX_CODE", "SNP_CONTEXT.CONTEXT_CODE"} }, false, true, (String[][])null, null));
        descriptor.addMapping(createDirectToFieldMapping("optCtxCode", "SNP_POP.OPT_CTX_CODE"));
        descriptor.addMapping(createOneToOneMapping("partition", oracle.odi.domain.model.OdiPartition.class, false, new String[][] { { "SNP_POP.I_PARTITION", "SNP_PARTITION.I_PARTITION"} }, false, true, (String[][])null, null));
        descriptor.addMapping(createDirectToFieldMapping("partitionId", "SNP_POP.I_PARTITION"));
        // The three shortcut references join back into SNP_POP itself, each through a different
        // column, so each one resolves to another OdiInterface row.
        descriptor.addMapping(createOneToOneMapping("shortcutBase", oracle.odi.domain.project.OdiInterface.class, false, new String[][] { { "SNP_POP.I_SC_BASE_POP", "SNP_POP.I_POP"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("shortcutOrig", oracle.odi.domain.project.OdiInterface.class, false, new String[][] { { "SNP_POP.I_SC_ORIG_POP", "SNP_POP.I_POP"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("shortcutReference", oracle.odi.domain.project.OdiInterface.class, false, new String[][] { { "SNP_POP.I_SC_POP", "SNP_POP.I_POP"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("underlyingScTable", oracle.odi.domain.model.OdiDataStore.class, false, new String[][] { { "SNP_POP.I_SC_TABLE", "SNP_TABLE.I_TABLE"} }, false, false, (String[][])null, null));
        descriptor.addMapping(createOneToOneMapping("underlyingTable", oracle.odi.domain.model.OdiDataStore.class, false, new String[][] { { "SNP_POP.I_TABLE", "SNP_TABLE.I_TABLE"} }, false, false, (String[][])null, null));
        // The element class is a nested class loaded by its binary name; if it cannot be found,
        // ClassNotFoundException leaves this method through its throws clause. Each child row
        // points back to this interface through SNP_POP_CONSTRAINT.I_POP.
        descriptor.addMapping(createOneToManyMapping("constraints", Class.forName("oracle.odi.domain.project.OdiInterface$OverridenConstraint"), true, true, OdiIndirectList.class, new String[][] { { "SNP_POP_CONSTRAINT.I_POP", "SNP_POP.I_POP"} }, null, false));
        descriptor.addMapping(createOneToManyMapping("dataSets", oracle.odi.domain.project.interfaces.DataSet.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_DATA_SET.I_POP", "SNP_POP.I_POP"} }, null, false));
        // Unlike the other three collections, object traces use the plain IndirectList container,
        // and their foreign key column is I_INSTANCE in SNP_OBJ_TRACE.
        descriptor.addMapping(createOneToManyMapping("objTraces", oracle.odi.domain.project.interfaces.ObjTrace.class, true, true, IndirectList.class, new String[][] { { "SNP_OBJ_TRACE.I_INSTANCE", "SNP_POP.I_POP"} }, null, false));
        descriptor.addMapping(createOneToManyMapping("targetColumns", oracle.odi.domain.project.interfaces.TargetColumn.class, true, true, OdiIndirectList.class, new String[][] { { "SNP_POP_COL.I_POP", "SNP_POP.I_POP"} }, null, false));
        // Boolean mappings are given bare column names, without the SNP_POP prefix used by the
        // other mappings.
        descriptor.addMapping(createBooleanMapping("commitOnWork", "COMMIT_WORK"));
        descriptor.addMapping(createBooleanMapping("distinctRows", "DISTINCT_ROWS"));
        descriptor.addMapping(createBooleanMapping("isOnTarget", "IND_WORK_TARG"));
        descriptor.addMapping(createBooleanMapping("maxIntegrationErrorsAsPercentage", "MAX_ERR_PRCT"));

        // Each pair links an enum constant to the one-letter code stored in WSTAGE. For example,
        // TEMPORARY_SCHEMA is written as W, and a stored E reads back as EXISTING. USER_SCHEMA is
        // also passed as the default argument.
        Object[][] conv1 = new Object[3][];
        conv1[0] = new Object[] { OdiInterface.DatabaseSchema.USER_SCHEMA, "Z" };
        conv1[1] = new Object[] { OdiInterface.DatabaseSchema.TEMPORARY_SCHEMA, "W" };
        conv1[2] = new Object[] { OdiInterface.DatabaseSchema.EXISTING, "E" };
        descriptor.addMapping(createEnumMapping("databaseSchema", "WSTAGE", OdiInterface.DatabaseSchema.USER_SCHEMA, conv1));

        // Everything from here runs after the mappings above are in place. The two lookups by
        // attribute name that follow need targetColumns and dataSets already added; otherwise
        // getMappingForAttributeName returns null and the call on it throws NullPointerException.
        // targetColumns then cascades persist to its TargetColumn objects, and dataSets gets
        // weight 2, which EclipseLink uses when ordering how it processes mappings.
        addOverridenOptionsMapping(descriptor, "overridenOptionList");

        ((OneToManyMapping)descriptor.getMappingForAttributeName("targetColumns")).setCascadePersist(true);

        ((OneToManyMapping)descriptor.getMappingForAttributeName("dataSets")).setWeight(2);

        addWorkOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");

        return descriptor;
    }
}
