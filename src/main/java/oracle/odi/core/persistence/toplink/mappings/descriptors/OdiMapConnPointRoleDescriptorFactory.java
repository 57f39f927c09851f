/*
 * Builds the EclipseLink relational descriptor that persists MapConnectorPointRole objects in
 * table SNP_MAP_CP_ROLE, keyed by I_MAP_CP_ROLE. createClassDescriptor sets up caching and
 * deletion listeners first. It then adds the base-class mappings, the owner link to
 * MapComponentType, two child lists, and the count, name, flag and direction columns. Each call
 * returns a newly built descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.mapping.MapAttributeInfo;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.properties.PropertyDefinition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiMapConnPointRoleDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(MapConnectorPointRole.class);
    descriptor.addTableName("SNP_MAP_CP_ROLE");

    descriptor.addPrimaryKeyFieldName("SNP_MAP_CP_ROLE.I_MAP_CP_ROLE");

    descriptor.setProperty("useL2Cache", true);

    // Non-isolated means role objects are kept in the shared session cache rather than in each
    // client session.
    descriptor.setIsIsolated(false);

    // A full identity map keeps every loaded role cached with no size limit. The data type and
    // physical descriptors instead use size-100 soft/weak maps.
    descriptor.useFullIdentityMap();

    descriptor.setAlias("OdiMapConnPointRole");
    // Existence checks are answered from the identity map without querying the database. A role
    // absent from the cache is therefore treated as new.
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Listeners are added in this order, so MissingRefDeletionHandler is notified before
    // ShortcutableDeletionHandler for the same event.
    descriptor.getDescriptorEventManager().addListener(
      new MissingRefDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(
      new ShortcutableDeletionHandler());

    addSecondClassMappings(descriptor);

    // Join pairs are written as {source column, target column}: a role's I_OWNER_COMP_TYPE is
    // matched against the MapComponentType key I_MAP_COMP_TYPE.
    addOneToOneNonOwnedMapping(
      descriptor,
      "mOwner",
      MapComponentType.class,
      new String[][]{{"SNP_MAP_CP_ROLE.I_OWNER_COMP_TYPE", "SNP_MAP_COMP_TYPE.I_MAP_COMP_TYPE"}});

    // Child lists join the other way round. For example, role 7 loads every SNP_MAP_ATTR_INFO row
    // whose I_OWNER_CP_ROLE is 7, and SNP_MAP_PROP_DEF is read the same way.
    descriptor.addMapping(createOneToManyMapping(
      "mDefaultAttributes",
      MapAttributeInfo.class,
      true,
      true,
      OdiIndirectList.class,
      new String[][]{{"SNP_MAP_ATTR_INFO.I_OWNER_CP_ROLE", "SNP_MAP_CP_ROLE.I_MAP_CP_ROLE"}},
      new String[]{"mInternalId"},
      false));
    descriptor.addMapping(createOneToManyMapping(
      "mPropertyDefs",
      PropertyDefinition.class,
      true,
      true,
      OdiIndirectList.class,
      new String[][]{{"SNP_MAP_PROP_DEF.I_OWNER_CP_ROLE", "SNP_MAP_CP_ROLE.I_MAP_CP_ROLE"}},
      new String[]{"mInternalId"},
      false));

    descriptor.addMapping(createDirectToFieldMapping(
      "mMaxConnectorCount",
      "SNP_MAP_CP_ROLE.MAX_CONN_COUNT"));
    descriptor.addMapping(createDirectToFieldMapping(
      "mDefaultConnectorCount",
      "SNP_MAP_CP_ROLE.DEFAULT_CONN_COUNT"));
    descriptor.addMapping(createDirectToFieldMapping(
      "mMaxAttributeCount",
      "SNP_MAP_CP_ROLE.MAX_ATTR_COUNT"));
    descriptor.addMapping(createDirectToFieldMapping(
      "mDefaultAttributeCount",
      "SNP_MAP_CP_ROLE.DEFAULT_ATTR_COUNT"));
    descriptor.addMapping(createDirectToFieldMapping(
      "mDefaultConnectorPointName",
      "SNP_MAP_CP_ROLE.DEFAULT_CP_NAME"));
    descriptor.addMapping(createDirectToFieldMapping(
      "mMaxExpressionCount",
      "SNP_MAP_CP_ROLE.MAX_EXPR_COUNT"));
    descriptor.addMapping(createBooleanMapping(
      "mConnectorPointBindingSupported",
      "SNP_MAP_CP_ROLE.IS_CP_BIND_SUPD"));

    descriptor.addMapping(createBooleanMapping(
      "mAttributeBindingSupported",
      "SNP_MAP_CP_ROLE.IS_ATTR_BIND_SUPD"));
    descriptor.addMapping(createBooleanMapping(
      "mCreateUnboundAttributeAllowed",
      "SNP_MAP_CP_ROLE.IS_UNBND_ATTR"));
    descriptor.addMapping(createBooleanMapping(
      "mIsDefaultRole",
      "SNP_MAP_CP_ROLE.IS_DEFAULT_ROLE"));
    descriptor.addMapping(createBooleanMapping(
      "mIsPassiveCP",
      "SNP_MAP_CP_ROLE.IS_PASSIVE_CP"));
    descriptor
      .addMapping(createEnumMapping(
        "mDirection",
        "SNP_MAP_CP_ROLE.DIRECTION",
        MapConnectorPoint.Direction.INPUT,
        new Object[][]{
          {MapConnectorPoint.Direction.INPUT, "I"},
          {MapConnectorPoint.Direction.OUTPUT, "O"}}));

    // The primary key column is mapped to mInternalId too, so the object carries the same key
    // value that the two child lists join on.
    descriptor.addMapping(createDirectToFieldMapping("mInternalId",
      "SNP_MAP_CP_ROLE.I_MAP_CP_ROLE"));

    return descriptor;
  }
}
