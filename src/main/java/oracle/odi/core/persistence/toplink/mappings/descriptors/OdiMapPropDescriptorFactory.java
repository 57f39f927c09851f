/*
 * Builds the EclipseLink relational descriptor that maps Property objects to SNP_MAP_PROP rows. A
 * property row has a foreign key column for each kind of owner: physical design, execution unit,
 * physical node, attribute, connector point, component, root container or parent property. Each of
 * these is mapped as a non-owned one-to-one. The PropertyDefinition is joined forward through
 * I_PROP_DEF. The expression value is joined the other way, from SNP_MAP_EXPR.I_OWNER_MAP_PROP
 * back to this row's key. Scalar value, naming and order columns are mapped last.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;

import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.queries.ObjectLevelReadQuery;

/**
 * Partial descriptor for the class Property.
 * 
 **/
public class OdiMapPropDescriptorFactory extends AbstractClassDescriptorFactory {

    /**
     * Creates a new descriptor per call. Cache settings, listeners and the inherited second-class
     * mappings are set before any relationship or field mapping is added.
     */
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(Property.class);
        descriptor.addTableName("SNP_MAP_PROP");
        descriptor.addPrimaryKeyFieldName("SNP_MAP_PROP.I_MAP_PROP");
        // Soft-cache weak identity map of size 100: the 100 most recently used properties are held
        // by soft references and the rest only weakly. The garbage collector may drop the others,
        // and a later read reloads them from the table.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiMapProp");
        // An existence check trusts the cache: a property not held in the identity map is treated
        // as new.
        descriptor.getQueryManager().checkCacheForDoesExist();
        // The same three listeners as MapReference; ReferencePathPoint registers only the two
        // deletion handlers.
        descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
        this.addSecondClassMappings(descriptor);
        this.addOneToOneNonOwnedMapping(descriptor, "mDSPropertyOwner", MapPhysicalDesign.class, new String[][] {
                { "SNP_MAP_PROP.I_DEPLOY_SPEC", "SNP_DEPLOY_SPEC.I_DEPLOY_SPEC" } });
        this.addOneToOneNonOwnedMapping(descriptor, "mEUPropertyOwner", ExecutionUnit.class, new String[][] {
                { "SNP_MAP_PROP.I_EXEC_UNIT", "SNP_EXEC_UNIT.I_EXEC_UNIT" } });
        this.addOneToOneNonOwnedMapping(descriptor, "mPNPropertyOwner", MapPhysicalNode.class, new String[][] {
                { "SNP_MAP_PROP.I_PHY_NODE", "SNP_PHY_NODE.I_PHY_NODE" } });
        this.addOneToOneNonOwnedMapping(descriptor, "mMAPropertyOwner", MapAttribute.class, new String[][] {
                { "SNP_MAP_PROP.I_MAP_ATTR", "SNP_MAP_ATTR.I_MAP_ATTR" } });
        this.addOneToOneNonOwnedMapping(descriptor, "mCPPropertyOwner", MapConnectorPoint.class, new String[][] {
                { "SNP_MAP_PROP.I_MAP_CP", "SNP_MAP_CP.I_MAP_CP" } });
        this.addOneToOneNonOwnedMapping(descriptor, "mMCPropertyOwner", MapComponent.class, new String[][] {
                { "SNP_MAP_PROP.I_MAP_COMP", "SNP_MAP_COMP.I_MAP_COMP" } });
        this.addOneToOneNonOwnedMapping(descriptor, "mRCPropertyOwner", MapRootContainer.class, new String[][] {
                { "SNP_MAP_PROP.I_MAPPING", "SNP_MAPPING.I_MAPPING" } });
        // The parent-property link is a self-join within SNP_MAP_PROP, from I_MAP_PROP_PARENT to
        // I_MAP_PROP.
        this.addOneToOneNonOwnedMapping(descriptor, "mPROPPropertyOwner", Property.class, new String[][] {
                { "SNP_MAP_PROP.I_MAP_PROP_PARENT", "SNP_MAP_PROP.I_MAP_PROP" } });
        // Source-side foreign key: this row's I_PROP_DEF points at the definition's key. With
        // batch fetch type IN, reading many properties loads their definitions in one query keyed
        // by an IN list.
        OneToOneMapping propDefMapping = this.createOneToOneMapping("mPropertyDefinition", PropertyDefinition.class,
                false, new String[][] { { "SNP_MAP_PROP.I_PROP_DEF", "SNP_MAP_PROP_DEF.I_MAP_PROP_DEF" } }, true, false,
                (String[][]) null, null);
        propDefMapping.setBatchFetchType(BatchFetchType.IN);
        descriptor.addMapping(propDefMapping);

        // mReferenceValue points into SNP_MAP_REF. mOwnerMapping below targets the same
        // SNP_MAPPING table as mRCPropertyOwner but through its own column, I_OWNER_MAPPING.
        this.addOneToOneNonOwnedMapping(descriptor, "mReferenceValue", MapReference.class, new String[][] {
                { "SNP_MAP_PROP.I_PROP_XREF_VALUE", "SNP_MAP_REF.I_MAP_REF" } });
        this.addOneToOneNonOwnedMapping(descriptor, "mOwnerMapping", MapRootContainer.class, new String[][] {
                { "SNP_MAP_PROP.I_OWNER_MAPPING", "SNP_MAPPING.I_MAPPING" } });
        // Target-side key: the expression row holds I_OWNER_MAP_PROP, which equals this property's
        // I_MAP_PROP, so the link is stored in SNP_MAP_EXPR rather than in this table.
        OneToOneMapping propToExprMapping = this.createOneToOneMapping("mExpressionValue", MapExpression.class, true,
                (String[][]) null, true, false, new String[][] { { "SNP_MAP_EXPR.I_OWNER_MAP_PROP",
                        "SNP_MAP_PROP.I_MAP_PROP" } }, null);
        propToExprMapping.setBatchFetchType(BatchFetchType.IN);
        // Flags this target-foreign-key mapping as a true one-to-one relationship rather than a
        // many-to-one, and the following line tells its selection query not to add DISTINCT.
        propToExprMapping.setIsOneToOneRelationship(true);
        ((ObjectLevelReadQuery) propToExprMapping.getSelectionQuery()).dontUseDistinct();
        descriptor.addMapping(propToExprMapping);
        // I_MAP_PROP feeds mInternalId below, the same column as the primary key, so the object's
        // id matches its row.
        descriptor.addMapping(this.createDirectToFieldMapping("mName", "SNP_MAP_PROP.NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("mBusinessName", "SNP_MAP_PROP.BUSINESS_NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("mDescription", "SNP_MAP_PROP.DESCRIPT"));
        descriptor.addMapping(this.createDirectToFieldMapping("mInternalId", "SNP_MAP_PROP.I_MAP_PROP"));
        descriptor.addMapping(this.createDirectToFieldMapping("mDisplayNameKey", "SNP_MAP_PROP.DISP_NAME_KEY"));
        // Uses the same letter codes as the definition's type column; for example, a PROP_TYPE of
        // E loads as EXPRESSION. The third argument is null here, where the definition descriptor
        // passes STRING.
        descriptor.addMapping(this.createEnumMapping(
                "mType",
                "SNP_MAP_PROP.PROP_TYPE",
                null,
                new Object[][] { { PropertyDefinition.PropertyType.STRING, "S" }, { PropertyDefinition.PropertyType.EXPRESSION, "E" },
                        { PropertyDefinition.PropertyType.OBJECT, "O" }, { PropertyDefinition.PropertyType.XREF, "R" }, { PropertyDefinition.PropertyType.BOOLEAN, "B" },
                        { PropertyDefinition.PropertyType.INTEGER, "I" } }));
        descriptor.addMapping(this.createDirectToFieldMapping("mStringValue", "SNP_MAP_PROP.PROP_VALUE"));
        descriptor.addMapping(this.createBooleanMapping("mIsHidden", "SNP_MAP_PROP.IS_HIDDEN"));
        descriptor.addMapping(this.createDirectToFieldMapping("mPropOrder", "SNP_MAP_PROP.PROP_ORDER"));
        return descriptor;
    }
}
