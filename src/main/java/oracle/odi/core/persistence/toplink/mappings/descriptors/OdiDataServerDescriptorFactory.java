/*
 * Builds the EclipseLink descriptor for OdiDataServer, which is stored in SNP_CONNECT and declared
 * as a subclass of AbstractOdiDataServer through the inheritance policy. Besides scalar columns,
 * it maps the physical schemas found through SNP_PSCHEMA.I_CONNECT and a parent/child hierarchy of
 * data servers within the same table. Three event listeners are attached, and one of them needs
 * the master repository's data source at the moment the descriptor is built.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.ContextualRepositorySessionBrokerFactoryBean;
import oracle.odi.core.persistence.toplink.handlers.DataServerDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.DataServerInsertUpdateHandler;
import oracle.odi.core.persistence.toplink.handlers.JpsEventHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiPhysicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorQueryManager;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p>
 * Mapping Object for {@link oracle.odi.domain.topology.OdiDataServer} type.
 * </p>
 * <p>
 * Database Table: SNP_CONNECT
 * </p>
 * 
 */
public class OdiDataServerDescriptorFactory extends AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiDataServer.class);

		descriptor.addTableName("SNP_CONNECT");
		descriptor.addPrimaryKeyFieldName("SNP_CONNECT.I_CONNECT");

		// Under the inheritance policy this descriptor takes the parent class's mappings, so the
		// parent's descriptor must be registered in the same project.
		descriptor.getInheritancePolicy().setParentClass(AbstractOdiDataServer.class);

		descriptor.setAlias("OdiDataServer");

		// verify existence against the cache
		final DescriptorQueryManager doesExistQueryHolder = descriptor.getQueryManager();
		doesExistQueryHolder.checkCacheForDoesExist(); // also available with check database

		// The data source is fetched once from the statically held master repository when the
		// descriptor is built, not for each event, so that repository has to be configured before
		// this runs.
		final JpsEventHandler jpsHandler = new JpsEventHandler(ContextualRepositorySessionBrokerFactoryBean.getConfigTimeMasterRepository().getDataSource());
		descriptor.getDescriptorEventManager().addListener(jpsHandler);
		descriptor.getDescriptorEventManager().addListener(new DataServerInsertUpdateHandler());
		descriptor.getDescriptorEventManager().addListener(new DataServerDeletionHandler());

		// Data attributes
		descriptor.addMapping(createDirectToFieldMapping("name", "SNP_CONNECT.CON_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("serverInstanceName", "SNP_CONNECT.DSERV_NAME"));
		
		// Physical schema rows whose I_CONNECT equals this server's key are loaded into an
		// OdiIndirectList.
		descriptor.addMapping(createOneToManyMapping(
				"physicalSchemas", OdiPhysicalSchema.class, true, true, OdiIndirectList.class,
				new String[][] { { "SNP_PSCHEMA.I_CONNECT", "SNP_CONNECT.I_CONNECT" } }, null, false));

		// Integer 0 is given as the value that stands for a database NULL in this column;
		// fetchArraySize below uses the same rule.
		descriptor.addMapping(createDefaultNullValueMapping("batchUpdateSize", "BATCH_UPDATE_SIZE", new Integer(0)));
		descriptor.addMapping(createDefaultNullValueMapping("fetchArraySize",  "FETCH_ARRAY_SERV", new Integer(0)));

		descriptor.addMapping(createDirectToFieldMapping("jagentHost",         "SNP_CONNECT.JAGENT_HOST"));
		descriptor.addMapping(createDirectToFieldMapping("jagentPort",         "SNP_CONNECT.JAGENT_PORT"));
		descriptor.addMapping(createDirectToFieldMapping("jagentManagerPort",  "SNP_CONNECT.JAGENT_MGR_PORT"));        
		descriptor.addMapping(createDirectToFieldMapping("oggInstallPath",     "SNP_CONNECT.OGG_INSTALL_PATH"));
		descriptor.addMapping(createDirectToFieldMapping("targetDOP",          "SNP_CONNECT.TGT_PARALLEL_CONFIG"));
		descriptor.addMapping(createDirectToFieldMapping("classpath",          "SNP_CONNECT.CLASSPATH"));

		// PAR_I_CONNECT points back into SNP_CONNECT, so a data server can name another data
		// server as its parent.
		descriptor.addMapping(createOneToOneMapping("parentDataServer", OdiDataServer.class, false, new String[][]{{"SNP_CONNECT.PAR_I_CONNECT","SNP_CONNECT.I_CONNECT"}}, false, false, (String[][]) null, null));
		// This is the inverse of parentDataServer over the same column pair: the children are the
		// rows whose PAR_I_CONNECT equals this row's I_CONNECT. This overload also takes
		// JPACascade.NO and an extra trailing flag.
		descriptor.addMapping(createOneToManyMapping("childDataServers", OdiDataServer.class, false, true, JPACascade.NO, OdiIndirectList.class, new String[][]{{"SNP_CONNECT.PAR_I_CONNECT", "SNP_CONNECT.I_CONNECT"}}, null, false, true));
		// Add the flextfields values mapping.
		addMasterOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");

		return descriptor;
	}
}
