/*
 * Builds the EclipseLink descriptor for OdiEnterpriseScheduler on SNP_ESS, keyed by I_ESS. It maps
 * the name, the JNDI names, the initial context factory, the provider and callback URLs and two
 * principal/credential pairs as plain direct-to-field columns. Two listeners are attached, and the
 * second needs the master repository's data source at the moment the descriptor is built.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.ContextualRepositorySessionBrokerFactoryBean;
import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.JpsEventHandler;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiEnterpriseSchedulerDescriptorFactory extends AbstractClassDescriptorFactory
{


  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiEnterpriseScheduler.class);
    descriptor.addTableName("SNP_ESS");
    // I_ESS is both the primary key and the enterpriseSchedulerId attribute, so that attribute
    // carries the row's identity.
    descriptor.addPrimaryKeyFieldName("SNP_ESS.I_ESS");

    // Caching strategy
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);

    // Alias by which queries refer to this descriptor.
    descriptor.setAlias("OdiEnterpriseScheduler");

    //By default this tells to get object only from the cache and not to hit the database for an exists check.
    descriptor.getQueryManager().checkCacheForDoesExist();

    //Event listeners.
    descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
    // The data source is fetched here, once per descriptor build, from the config-time master
    // repository. That repository must be available before createClassDescriptor is called; if
    // getConfigTimeMasterRepository returns null, the chained call throws NullPointerException.
    descriptor.getDescriptorEventManager().addListener(new JpsEventHandler(ContextualRepositorySessionBrokerFactoryBean.getConfigTimeMasterRepository().getDataSource()));

    // Common first-class object mappings.
    addFirstClassMappings(descriptor);

    //asyncJndiName
    descriptor.addMapping(createDirectToFieldMapping("asyncJndiName",  "SNP_ESS.ASYNC_JNDI_NAME"));
    // enterpriseSchedulerId
    descriptor.addMapping(createDirectToFieldMapping("enterpriseSchedulerId", "SNP_ESS.I_ESS"));
    // initialContextFactory
    descriptor.addMapping(createDirectToFieldMapping("initialContextFactory", "SNP_ESS.INITIAL_CTX_FACTORY"));
    // metadataServiceJndiName
    descriptor.addMapping(createDirectToFieldMapping("metadataServiceJndiName", "SNP_ESS.MDS_JNDI_NAME"));
    //name
    descriptor.addMapping(createDirectToFieldMapping("name",  "SNP_ESS.ESS_NAME"));
    //providerUrl
    descriptor.addMapping(createDirectToFieldMapping("providerUrl",  "SNP_ESS.PROVIDER_URL"));
    //runtimeServiceJndiName
    descriptor.addMapping(createDirectToFieldMapping("runtimeServiceJndiName",  "SNP_ESS.RTS_JNDI_NAME"));
    //securityCredentials
    descriptor.addMapping(createDirectToFieldMapping("securityCredentials",  "SNP_ESS.SECU_CREDENTIALS"));
    //securityPrincipal
    descriptor.addMapping(createDirectToFieldMapping("securityPrincipal",  "SNP_ESS.SECU_PRINCIPAL"));
    //securityRuntimeCredentials
    descriptor.addMapping(createDirectToFieldMapping("securityRuntimeCredentials",  "SNP_ESS.SECU_RUNTIME_CREDENTIALS"));
    //securityRuntimePrincipal
    descriptor.addMapping(createDirectToFieldMapping("securityRuntimePrincipal",  "SNP_ESS.SECU_RUNTIME_PRINCIPAL"));
    //wsCallbackUrl
    descriptor.addMapping(createDirectToFieldMapping("wsCallbackUrl",  "SNP_ESS.WS_CALLBACK_URL"));
    // Apart from the common first-class mappings, the descriptor holds only direct-to-field
    // mappings and no relationships.
    return descriptor;
  }


}
