/*
 * Builds the descriptor that maps DatastoreOverridenConstraint objects to table SNP_MC_CONSTRAINT.
 * A row is identified by constraint name, constraint type and owning map component taken together.
 * Besides caching and two deletion listeners, it maps the name, the type, a boolean forced-value
 * flag and the owning MapComponent, which is reached through I_MAP_COMP.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.DatastoreOverridenConstraint;
import oracle.odi.domain.mapping.MapComponent;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class DatastoreOverridenConstraintDescriptorFactory extends
    AbstractClassDescriptorFactory
{

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor datastoreOverridenConstraintDescriptor = new RelationalDescriptor();
    datastoreOverridenConstraintDescriptor
        .setJavaClass(DatastoreOverridenConstraint.class);
    datastoreOverridenConstraintDescriptor.addTableName("SNP_MC_CONSTRAINT");

    // The key has three columns, so two constraints with the same name and type are separate rows
    // when they belong to different map components.
    datastoreOverridenConstraintDescriptor
        .addPrimaryKeyFieldName("SNP_MC_CONSTRAINT.CONST_NAME");
    datastoreOverridenConstraintDescriptor
        .addPrimaryKeyFieldName("SNP_MC_CONSTRAINT.CONST_TYPE");
    datastoreOverridenConstraintDescriptor
        .addPrimaryKeyFieldName("SNP_MC_CONSTRAINT.I_MAP_COMP");

    datastoreOverridenConstraintDescriptor.useSoftCacheWeakIdentityMap();
    datastoreOverridenConstraintDescriptor.setIdentityMapSize(100);

    datastoreOverridenConstraintDescriptor
        .setAlias("DatastoreOverridenConstraint");

    datastoreOverridenConstraintDescriptor.getQueryManager()
        .checkCacheForDoesExist();

    datastoreOverridenConstraintDescriptor.getDescriptorEventManager()
        .addListener(new MissingRefDeletionHandler());

    datastoreOverridenConstraintDescriptor.getDescriptorEventManager()
        .addListener(new ShortcutableDeletionHandler());

    // Shared mappings from the base factory are added before this class's own mappings.
    addSecondClassMappings(datastoreOverridenConstraintDescriptor);

    datastoreOverridenConstraintDescriptor.addMapping(createDirectToFieldMapping(
        "mConstName", "SNP_MC_CONSTRAINT.CONST_NAME"));

    datastoreOverridenConstraintDescriptor.addMapping(createDirectToFieldMapping(
        "mConstType", "SNP_MC_CONSTRAINT.CONST_TYPE"));

    // Unlike the other fields, this column name carries no table prefix; the descriptor has only
    // the one table.
    datastoreOverridenConstraintDescriptor.addMapping(createBooleanMapping(
        "mForcedValue", "FORCED_VALUE"));

    // I_MAP_COMP is part of the primary key but has no direct mapping of its own, so its value
    // comes from the mOwner relationship rather than from a plain field on the constraint.
    addOneToOneNonOwnedMapping(datastoreOverridenConstraintDescriptor,
        "mOwner", MapComponent.class, new String[][] { { "SNP_MC_CONSTRAINT.I_MAP_COMP", "SNP_MAP_COMP.I_MAP_COMP" } });

    return datastoreOverridenConstraintDescriptor;
  }

}
