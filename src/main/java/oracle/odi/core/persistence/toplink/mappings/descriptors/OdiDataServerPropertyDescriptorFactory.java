/*
 * Builds the EclipseLink descriptor for OdiDataServerProperty, one key/value row in
 * SNP_CONNECT_PROP that belongs to a data server. The composite primary key of I_CONNECT and
 * PROP_KEY allows at most one row per key for each server. Both key columns are also mapped to
 * attributes, and the value and undefined flag are mapped from their own columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiDataServerProperty;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorQueryManager;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p>
 * Mapping Object for {@link oracle.odi.domain.topology.OdiDataServerProperty} type.
 * </p>
 * <p>
 * Database Table: SNP_CONNECT_PROP
 * </p>
 * 
 */
public class OdiDataServerPropertyDescriptorFactory extends AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiDataServerProperty.class);

		descriptor.addTableName("SNP_CONNECT_PROP");
		// I_CONNECT is both part of the key and the foreign key behind dataServer below, so
		// changing a property's owner also changes its identity.
		descriptor.addPrimaryKeyFieldName("SNP_CONNECT_PROP.I_CONNECT");
		descriptor.addPrimaryKeyFieldName("SNP_CONNECT_PROP.PROP_KEY");

		descriptor.setAlias("OdiDataServerProperty");

		// Configure object caching
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);

		// verify existence against the cache
		final DescriptorQueryManager doesExistQueryHolder = descriptor.getQueryManager();
		doesExistQueryHolder.checkCacheForDoesExist(); // also available with check database

		addSecondClassMappings(descriptor);

		descriptor.addMapping(createDirectToFieldMapping("propertyKey", "SNP_CONNECT_PROP.PROP_KEY"));
		// The value is kept in a CLOB column, so it is not limited to a short string.
		descriptor.addMapping(createDirectToFieldMapping("propertyValue",  "SNP_CONNECT_PROP.PROP_VALUE_CLOB"));
		// The target is AbstractOdiDataServer rather than OdiDataServer, so a property can refer
		// to a server of any subclass mapped under that parent.
		addOneToOneNonOwnedMapping(descriptor, "dataServer", AbstractOdiDataServer.class,
												new String[][]{{"SNP_CONNECT_PROP.I_CONNECT","SNP_CONNECT.I_CONNECT"}});
		
		descriptor.addMapping(createBooleanMapping("isUndefined",  "SNP_CONNECT_PROP.IND_UNDEFINED"));

		return descriptor;
	}
}
