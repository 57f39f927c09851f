/*
 * Builds the EclipseLink relational descriptor that maps PropertyDefinition objects to rows of
 * SNP_MAP_PROP_DEF. createClassDescriptor first sets up caching and event listeners, then applies
 * the inherited first-class mappings, then adds one mapping per persisted field and relationship.
 * Definitions form a tree inside the same table: a child row's I_PAR_MAP_PROP_DEF holds its
 * parent's I_MAP_PROP_DEF. That link is read from the parent side as mChildDefList and from the
 * child side as mPDOwner. A definition can also point to an owning connector point role or
 * component type.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.properties.PropertyDefinition;

import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * Partial descriptor for the class PropertyDefinition.
 * 
 **/
public class OdiMapPropDefDescriptorFactory extends
                AbstractClassDescriptorFactory {

    /**
     * Builds and returns a new descriptor on every call, so each caller gets its own configured
     * instance and the factory keeps no state.
     */
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(PropertyDefinition.class);
        descriptor.addTableName("SNP_MAP_PROP_DEF");
        // The primary key column is also mapped to mInternalId below, so the id loaded into the
        // object is the row's key.
        descriptor.addPrimaryKeyFieldName("SNP_MAP_PROP_DEF.I_MAP_PROP_DEF");
        // useL2Cache and hasIndChange are entries in the descriptor's free-form property map,
        // stored under these exact key names; they are not typed EclipseLink settings.
        descriptor.setProperty("useL2Cache", true);
        // Not isolated, so definitions live in the shared session cache. The full identity map
        // keeps every loaded definition with no size limit or eviction, unlike the 100-entry
        // soft/weak caches of the other mapping descriptors.
        descriptor.setIsIsolated(false);
        descriptor.useFullIdentityMap();
        descriptor.setAlias("OdiMapPropDef");
        descriptor.setProperty("hasIndChange", true);
        // Existence checks consult only the identity map: a definition found there counts as
        // existing, and one not found is treated as new without querying the database.
        descriptor.getQueryManager().checkCacheForDoesExist();
        // All three listeners go on this descriptor's event manager and receive its persistence
        // events.
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
        // The inherited first-class mappings come before the field mappings; the Property,
        // MapReference and ReferencePathPoint descriptors use the second-class variant instead.
        this.addFirstClassMappings(descriptor);
        descriptor.addMapping(this.createDirectToFieldMapping("mName", "SNP_MAP_PROP_DEF.PROP_NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("mInternalId", "SNP_MAP_PROP_DEF.I_MAP_PROP_DEF"));
        // Stores the enum as a one-letter code in PROP_TYPE. For example, BOOLEAN is written as B,
        // and a B read back becomes BOOLEAN. STRING is passed as the third argument here, where
        // the Property descriptor passes null.
        descriptor.addMapping(this.createEnumMapping("mPropertyType", "SNP_MAP_PROP_DEF.PROP_TYPE",
                PropertyDefinition.PropertyType.STRING,
                new Object[][] { { PropertyDefinition.PropertyType.STRING, "S" }, { PropertyDefinition.PropertyType.EXPRESSION, "E" },
                        { PropertyDefinition.PropertyType.OBJECT, "O" }, { PropertyDefinition.PropertyType.XREF, "R" }, { PropertyDefinition.PropertyType.BOOLEAN, "B" },
                        { PropertyDefinition.PropertyType.INTEGER, "I" } }));
        descriptor.addMapping(this.createDirectToFieldMapping("mDisplayNameKey", "SNP_MAP_PROP_DEF.DISP_NAME_KEY"));
        descriptor.addMapping(this.createDirectToFieldMapping("mValueDisplayTypeKey", "SNP_MAP_PROP_DEF.VALUE_TYPE_KEY"));
        descriptor.addMapping(this.createDirectToFieldMapping("mDefaultValue", "SNP_MAP_PROP_DEF.DEFAULT_VALUE"));
        descriptor.addMapping(this.createDirectToFieldMapping("mValueClassName", "SNP_MAP_PROP_DEF.VALUE_CLASS_NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("mDomainValueList", "SNP_MAP_PROP_DEF.DOMAIN_VALUE"));
        descriptor.addMapping(this.createDirectToFieldMapping("mOwnerClassName", "SNP_MAP_PROP_DEF.OWNER_CLASS_NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("mFieldSetterMethodName", "SNP_MAP_PROP_DEF.SETTER_METHOD"));
        descriptor.addMapping(this.createDirectToFieldMapping("mFieldGetterMethodName", "SNP_MAP_PROP_DEF.GETTER_METHOD"));
        descriptor.addMapping(this.createDirectToFieldMapping("mIsReadOnlyMethodName", "SNP_MAP_PROP_DEF.DYN_IS_HIDDEN_METH"));
        descriptor.addMapping(this.createDirectToFieldMapping("mIsHiddenMethodName", "SNP_MAP_PROP_DEF.DYN_READ_ONLY_METH"));
        descriptor.addMapping(this.createBooleanMapping("mIsHidden", "SNP_MAP_PROP_DEF.IS_HIDDEN"));
        descriptor.addMapping(this.createBooleanMapping("mIsSeeded", "SNP_MAP_PROP_DEF.IS_SEEDED"));
        descriptor.addMapping(this.createBooleanMapping("mValueIsList", "SNP_MAP_PROP_DEF.IS_LIST"));
        descriptor.addMapping(this.createBooleanMapping("mValueIsCollection", "SNP_MAP_PROP_DEF.IS_COLLECTION"));
        descriptor.addMapping(this.createBooleanMapping("mIsExpressionTextRequired", "SNP_MAP_PROP_DEF.IS_EXPR_REQD"));

        // Self-join on SNP_MAP_PROP_DEF: a row's children are the rows whose I_PAR_MAP_PROP_DEF
        // equals its I_MAP_PROP_DEF. Batch fetch type IN loads the children of many parents with
        // one query that uses an IN list of their keys, not one query per parent.
        OneToManyMapping childDefMapping = this.createOneToManyMapping("mChildDefList", PropertyDefinition.class, true,
                false, null, new String[][] { { "SNP_MAP_PROP_DEF.I_PAR_MAP_PROP_DEF", "SNP_MAP_PROP_DEF.I_MAP_PROP_DEF" } }, null, true);
        childDefMapping.setBatchFetchType(BatchFetchType.IN);
        descriptor.addMapping(childDefMapping);
        // Inverse of mChildDefList over the same column pair, so a child's mPDOwner and its
        // parent's mChildDefList describe the same link.
        this.addOneToOneNonOwnedMapping(descriptor, "mPDOwner", PropertyDefinition.class, new String[][] {
                { "SNP_MAP_PROP_DEF.I_PAR_MAP_PROP_DEF", "SNP_MAP_PROP_DEF.I_MAP_PROP_DEF" } });
        this.addOneToOneNonOwnedMapping(descriptor, "mCPROwner", MapConnectorPointRole.class, new String[][] {
                { "SNP_MAP_PROP_DEF.I_OWNER_CP_ROLE", "SNP_MAP_CP_ROLE.I_MAP_CP_ROLE" } });
        // Like the role owner above, the component type owner joins from a column of this table to
        // the target table's key.
        this.addOneToOneNonOwnedMapping(descriptor, "mCTOwner", MapComponentType.class, new String[][] {
                { "SNP_MAP_PROP_DEF.I_OWNER_COMP_TYPE", "SNP_MAP_COMP_TYPE.I_MAP_COMP_TYPE" } });
        descriptor.addMapping(this.createDirectToFieldMapping("mEditType", "SNP_MAP_PROP_DEF.EDIT_TYPE"));
        descriptor.addMapping(this.createDirectToFieldMapping("mDynamicDefaultValueMethod",
                "SNP_MAP_PROP_DEF.DYN_DEFAULT_VALUE_METH"));
        descriptor.addMapping(this.createDirectToFieldMapping("mMaxLength", "SNP_MAP_PROP_DEF.MAX_LEN"));
        descriptor.addMapping(this.createDirectToFieldMapping("mDynamicMaxLengthMethod", "SNP_MAP_PROP_DEF.DYN_MAX_LEN_METH"));
        return descriptor;
    }
}
