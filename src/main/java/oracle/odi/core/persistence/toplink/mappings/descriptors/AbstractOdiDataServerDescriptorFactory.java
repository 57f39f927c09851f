/*
 * Builds the EclipseLink descriptor for AbstractOdiDataServer on SNP_CONNECT, the root of a
 * hierarchy whose concrete class is chosen by the CONNECT_TYPE column. createClassDescriptor
 * registers one class indicator for each entry of the inherited sDataServerClassIndicators map. It
 * sets up caching, a filter that hides the row with key 0, and a change listener. It then maps
 * connection, JNDI, on-connect and on-disconnect settings, URL texts, technology, authentication
 * method, data sources and properties.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.Iterator;
import java.util.Map;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.texts.MasterText;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiDataServerProperty;
import oracle.odi.domain.topology.OdiPhysicalAgentDataSource;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class AbstractOdiDataServerDescriptorFactory extends
		AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor lJdbcDataServerDescriptor = new RelationalDescriptor();
		lJdbcDataServerDescriptor.setJavaClass(AbstractOdiDataServer.class);
		lJdbcDataServerDescriptor.addTableName("SNP_CONNECT");
		lJdbcDataServerDescriptor
				.addPrimaryKeyFieldName("SNP_CONNECT.I_CONNECT");

		// CONNECT_TYPE holds the code that decides which subclass a row becomes when read; on
		// insert, it is written from the object's class.
		lJdbcDataServerDescriptor.getInheritancePolicy()
				.setClassIndicatorFieldName("SNP_CONNECT.CONNECT_TYPE");

		// Each map entry pairs a subclass with its CONNECT_TYPE code; a row whose code has no
		// entry cannot be mapped to a class, and an empty map leaves no subclass selectable.
		Iterator<Map.Entry<Class<?>, String>> iter = sDataServerClassIndicators
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Class<?>, String> entry = iter.next();
			lJdbcDataServerDescriptor.getInheritancePolicy()
					.addClassIndicator(entry.getKey(), entry.getValue());
		}

		// Keeps up to 100 recently used data servers softly reachable; the rest stay cached only
		// while referenced elsewhere.
		lJdbcDataServerDescriptor.useSoftCacheWeakIdentityMap();
		lJdbcDataServerDescriptor.setIdentityMapSize(100);
		lJdbcDataServerDescriptor.setAlias("AbstractOdiDataServer");
		// Names the technology attribute mapped below, for code that reads this descriptor
		// property.
		lJdbcDataServerDescriptor.setProperty("parentName", "technology");
		lJdbcDataServerDescriptor.getQueryManager().checkCacheForDoesExist();
		// The expression is added to every query on this descriptor, so a SNP_CONNECT row with
		// I_CONNECT equal to 0 is never returned.
		lJdbcDataServerDescriptor.getQueryManager()
				.setAdditionalJoinExpression(
						new ExpressionBuilder().getField("I_CONNECT")
								.notEqual(0));
		lJdbcDataServerDescriptor.getDescriptorEventManager()
				.addListener(new InsertUpdateDeleteHandler());
		addFirstClassMappings(lJdbcDataServerDescriptor);
		// dataServerId repeats the primary key column I_CONNECT as an ordinary attribute.
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"dataServerId", "SNP_CONNECT.I_CONNECT"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"initialContextFactory", "SNP_CONNECT.JNDI_FACTORY"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"isJndiConnection", "SNP_CONNECT.IND_JNDI"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"jdbcDriverName", "SNP_CONNECT.JAVA_DRIVER"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"jndiAuthentication", "SNP_CONNECT.JNDI_AUTHENT"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"jndiCredentials", "SNP_CONNECT.JNDI_PWD"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"jndiPrincipal", "SNP_CONNECT.JNDI_USER"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"jndiResourceName", "SNP_CONNECT.JNDI_RESSOURCE"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"onConnectApplyCond", "SNP_CONNECT.ON_CON_APPLY_COND"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"onConnectCmd", "SNP_CONNECT.ON_CON_CMD"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"onConnectLogLevel", "SNP_CONNECT.ON_CON_LOG_LEVEL"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"onDisconnectApplyCond", "SNP_CONNECT.ON_DCN_APPLY_COND"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"onDisconnectCmd", "SNP_CONNECT.ON_DCN_CMD"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"onDisconnectLogLevel", "SNP_CONNECT.ON_DCN_LOG_LEVEL"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"password", "SNP_CONNECT.PASS"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"username", "SNP_CONNECT.USER_NAME"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"wsDeployMode", "SNP_CONNECT.WS_DEPLOY_MODE"));
		lJdbcDataServerDescriptor.addMapping(createOneToOneMapping(
				"technology", OdiTechnology.class, false, new String[][] { {
						"SNP_CONNECT.I_TECHNO", "SNP_TECHNO.I_TECHNO" } },
				false, false, null, null));
		// The three URL texts are separate SNP_MTXT rows, each reached through its own I_TXT_*
		// column, so each URL loads as its own MasterText object.
		lJdbcDataServerDescriptor.addMapping(createOneToOneMapping(
				"jdbcUrl", MasterText.class, true, new String[][] { {
						"SNP_CONNECT.I_TXT_JAVA_URL", "SNP_MTXT.I_TXT" } },
				false, false, null, null));
		lJdbcDataServerDescriptor.addMapping(createOneToOneMapping(
				"jndiProviderUrl", MasterText.class, true, new String[][] { {
						"SNP_CONNECT.I_TXT_JNDI_URL", "SNP_MTXT.I_TXT" } },
				false, false, null, null));
		lJdbcDataServerDescriptor.addMapping(createOneToOneMapping(
				"wsBaseUrl", MasterText.class, true, new String[][] { {
						"SNP_CONNECT.I_TXT_WS_BASE_URL", "SNP_MTXT.I_TXT" } },
				false, false, null, null));
		// The four flags use bare column names; SNP_CONNECT is the only table of this descriptor.
		lJdbcDataServerDescriptor.addMapping(createBooleanMapping(
				"onConnectCommit", "ON_CON_IND_COMMIT"));
		lJdbcDataServerDescriptor.addMapping(createBooleanMapping(
				"onConnectIgnorError", "ON_CON_IND_ERR"));
		lJdbcDataServerDescriptor.addMapping(createBooleanMapping(
				"onDisconnectCommit", "ON_DCN_IND_COMMIT"));
		lJdbcDataServerDescriptor.addMapping(createBooleanMapping(
				"onDisconnectIgnorError", "ON_DCN_IND_ERR"));
		lJdbcDataServerDescriptor.addMapping(createDirectToFieldMapping(
				"identityDomainName", "SNP_CONNECT.IDENTITY_DOMAIN_NAME"));

		// Codes are two letters: AUTHEN_METHOD "KP" reads as KERBEROS_PRINCIPAL, and BDC_IDCS is
		// stored as "IA". Where the KM enum mappings pass a NONE constant, this one passes null.
		lJdbcDataServerDescriptor.addMapping(createEnumMapping(
				"authenMethod", "SNP_CONNECT.AUTHEN_METHOD", null, new Object[][] {
						{
								AbstractOdiDataServer.AuthenticationMethod.SIMPLE_AUTH,
								"SA" },
						{
								AbstractOdiDataServer.AuthenticationMethod.KERBEROS_PRINCIPAL,
								"KP" },
						{
								AbstractOdiDataServer.AuthenticationMethod.KERBEROS_CACHE,
								"KC" },
						{
								AbstractOdiDataServer.AuthenticationMethod.BDC_BASIC,
								"BA" },
						{
								AbstractOdiDataServer.AuthenticationMethod.BDC_IDCS,
								"IA" } }));
		
		// Data sources are the SNP_DATASOURCE rows whose I_CONNECT equals this server's key. The
		// properties below use the same key in SNP_CONNECT_PROP but go through the owned variant
		// of the helper.
		addOneToManyNonOwnedMapping(
				lJdbcDataServerDescriptor,
				"datasources",
				OdiPhysicalAgentDataSource.class,
				new String[][] { { "SNP_DATASOURCE.I_CONNECT",
						"SNP_CONNECT.I_CONNECT" } });
		
		addOneToManyOwnedMapping(lJdbcDataServerDescriptor,
				"dataServerProperties", OdiDataServerProperty.class,
				new String[][] { { "SNP_CONNECT_PROP.I_CONNECT",
						"SNP_CONNECT.I_CONNECT" } });

		return lJdbcDataServerDescriptor;
	}

}
