/*
 * Turns an SnpConnect into a DataSourceDefinition by reading the execution channel of its linked
 * technology and the connection's JNDI flag, then calling the matching DataSourceDefinitionUtils
 * builder. The public build method forwards to a protected mapper, which chooses among JMS, JNDI,
 * Java and plain JDBC builders. JMS building first copies the data server properties into a
 * Properties object. Stored passwords go through decodeNullSafe, which deciphers them with the
 * connection's OdiInstance and leaves null as null. Checked failures during mapping surface as a
 * RuntimeException that wraps the cause.
 */
package oracle.odi.core.datasource.dwgobject.support;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.Iterator;
import java.util.Properties;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.dwgobject.IDataSourceDefinitionBuilder;

/**
 * Declares no fields, so one instance can be reused for any number of SnpConnect objects.
 */
public class DataSourceDefinitionBuilderSnpConnectImpl
    implements IDataSourceDefinitionBuilder
{

	/**
	 * @see oracle.odi.core.datasource.dwgobject.IDataSourceDefinitionBuilder#buildDataSourceDefinition(com.torrorix.dwg.dbobj.SnpConnect)
	 */
	@Override
	public DataSourceDefinition buildDataSourceDefinition(SnpConnect pSnpConnect)
	{
		// The result comes entirely from the protected mapper, so a subclass that overrides it
		// changes what this method returns.
		return mapSnpConnectToDataSourceDefinition(pSnpConnect);
	}

	/**
	 * Dispatch order matters. JNDI combined with a JMS channel (Q, T, R or U) goes to the JMS
	 * builder, and JNDI alone goes to the JNDI builder. Channel C without JNDI goes to the Java
	 * builder, and everything else goes to plain JDBC. Example: channel 'c' with the JNDI flag set
	 * is upper-cased to C, but because JNDI is tested first, it yields a JNDI definition, not a
	 * Java one.
	 */
	protected DataSourceDefinition mapSnpConnectToDataSourceDefinition(SnpConnect pSnpConnect)
	{
		try
		{
			// The technology is reached through the connection's link. The cast assumes the linked
			// instance is an SnpTechno; a ClassCastException would be wrapped by the catch below.
			final SnpTechno lGSnpTechno = (SnpTechno)pSnpConnect.getLinkConnectTechno().getInstance();
			// Upper-casing lets lower-case channel codes match the literal comparisons below. A
			// null channel throws here and ends up as a RuntimeException.
			final String strExeChannel = lGSnpTechno.getExeChanel().toUpperCase();
			// Exception for BSF
			if(pSnpConnect != null && "B".equals(strExeChannel))
			{//Dummy data in protection and JDBC
				// For channel B, the URL and driver are written onto the caller's SnpConnect
				// itself, before any builder is chosen, so whichever builder runs sees these
				// values.
				pSnpConnect.setJavaUrl("JDBC:SNPS:BSF");
				pSnpConnect.setJavaDriver("com.torrorix.jdbc.driver.BSFDriver");
			}

			// Check if plainOldJDBC
			boolean isJndi = SnpsStringTools.booleanValue(pSnpConnect.getIndJndi());
			// These four codes are exactly the ones mapToJmsDefinition handles. A code added here
			// but not there would reach its IllegalArgumentException.
			boolean isJms =
			    strExeChannel.equals("Q") || strExeChannel.equals("T")
			        || strExeChannel.equals("R")
			        || strExeChannel.equals("U");
			boolean isJava = strExeChannel.equals("C");
			if(isJndi && isJms)
			{
				return mapToJmsDefinition(pSnpConnect, strExeChannel);
			}
			else if(isJndi)
			{
				return mapToJndiDefinition(pSnpConnect);
			}
			else if(isJava)
			{
				return mapToJavaDefinition(pSnpConnect);
			}
			// This is the fallback for every channel not handled above when the JNDI flag is off,
			// including B and unknown codes.
			return mapToPlainOldJdbcDefinition(pSnpConnect);
		}
		catch(Exception e)
		{
			// Checked exceptions from repository access or the builders are rethrown unchecked,
			// because the interface method declares none.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates a plain JDBC (driver manager) definition.
	 * 
	 * @param pSnpConnect
	 * @return
	 */
	private DataSourceDefinition mapToPlainOldJdbcDefinition(SnpConnect pSnpConnect)
	{
		// Only the SnpConnect is passed here. Unlike DataSourceDefinitionFactory, no cipher
		// parameters are supplied to the driver-manager builder.
		return DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(pSnpConnect);
	}

	private DataSourceDefinition mapToJavaDefinition(SnpConnect pSnpConnect)
	{
		// Only the data server name is read for this channel; credentials, URL and JNDI fields are
		// ignored.
		return DataSourceDefinitionUtils.createJavaDataSourceDefinition(pSnpConnect.getDservName());
	}

	private DataSourceDefinition mapToJndiDefinition(SnpConnect pSnpConnect)
	{
		// Argument order is resource, user, decoded password, factory, URL, authentication, JNDI
		// user, decoded JNDI password. The JMS builders below take the URL before the factory
		// instead.
		return DataSourceDefinitionUtils.createJndiDataSourceDefinition(pSnpConnect.getJndiRessource(),
		                                                                pSnpConnect.getUserName(),
		                                                                decodeNullSafe(pSnpConnect.getPass(),
		                                                                               pSnpConnect.getOdiInstance()),
		                                                                pSnpConnect.getJndiFactory(),
		                                                                pSnpConnect.getJndiUrl(),
		                                                                pSnpConnect.getJndiAuthent(),
		                                                                pSnpConnect.getJndiUser(),
		                                                                decodeNullSafe(pSnpConnect.getJndiPwd(),
		                                                                               pSnpConnect.getOdiInstance()));
	}

	/**
	 * The data server properties are loaded once and passed unchanged to whichever of the four JMS
	 * variants matches the channel.
	 */
	private DataSourceDefinition mapToJmsDefinition(SnpConnect pSnpConnect, String pExeChannel)
	{
		// Load properties
		Properties properties = new Properties();
		try
		{
			Iterator<SnpConnectProp> i = pSnpConnect.getDataServerProperties().iterator();
			while(i.hasNext())
			{
				SnpConnectProp prop = i.next();
				// If two properties share a key, the one iterated last wins, because setProperty
				// replaces the earlier value.
				properties.setProperty(prop.getPropKey(), SnpsStringTools.replaceNVL(prop.getPropValue()));
			}
		}
		catch(Exception e)
		{
			// The mapper's outer catch wraps this again, so a property-loading failure reaches the
			// caller as a RuntimeException whose cause is another RuntimeException.
			throw new RuntimeException(e);
		}

		if(pExeChannel.equals("T"))
		{
			return DataSourceDefinitionUtils.createJmsTopicDataSourceDefinition(pSnpConnect.getJndiRessource(),
			                                                                    pSnpConnect.getUserName(),
			                                                                    decodeNullSafe(pSnpConnect.getPass(),
			                                                                                   pSnpConnect.getOdiInstance()),
			                                                                    pSnpConnect.getJndiUrl(),
			                                                                    pSnpConnect.getJndiFactory(),
			                                                                    pSnpConnect.getJndiAuthent(),
			                                                                    pSnpConnect.getJndiUser(),
			                                                                    decodeNullSafe(pSnpConnect.getJndiPwd(),
			                                                                                   pSnpConnect.getOdiInstance()),
			                                                                    properties);
		}
		if(pExeChannel.equals("Q"))
		{
			return DataSourceDefinitionUtils.createJmsQueueDataSourceDefinition(pSnpConnect.getJndiRessource(),
			                                                                    pSnpConnect.getUserName(),
			                                                                    decodeNullSafe(pSnpConnect.getPass(),
			                                                                                   pSnpConnect.getOdiInstance()),
			                                                                    pSnpConnect.getJndiUrl(),
			                                                                    pSnpConnect.getJndiFactory(),
			                                                                    pSnpConnect.getJndiAuthent(),
			                                                                    pSnpConnect.getJndiUser(),
			                                                                    decodeNullSafe(pSnpConnect.getJndiPwd(),
			                                                                                   pSnpConnect.getOdiInstance()),
			                                                                    properties);
		}
		// R and U use the XML queue and XML topic builders, with the same argument list as Q and
		// T.
		if(pExeChannel.equals("R"))
		{
			return DataSourceDefinitionUtils.createJmsXmlQueueDataSourceDefinition(pSnpConnect.getJndiRessource(),
			                                                                       pSnpConnect.getUserName(),
			                                                                       decodeNullSafe(pSnpConnect.getPass(),
			                                                                                      pSnpConnect.getOdiInstance()),
			                                                                       pSnpConnect.getJndiUrl(),
			                                                                       pSnpConnect.getJndiFactory(),
			                                                                       pSnpConnect.getJndiAuthent(),
			                                                                       pSnpConnect.getJndiUser(),
			                                                                       decodeNullSafe(pSnpConnect.getJndiPwd(),
			                                                                                      pSnpConnect.getOdiInstance()),
			                                                                       properties);
		}
		if(pExeChannel.equals("U"))
		{
			return DataSourceDefinitionUtils.createJmsXmlTopicDataSourceDefinition(pSnpConnect.getJndiRessource(),
			                                                                       pSnpConnect.getUserName(),
			                                                                       decodeNullSafe(pSnpConnect.getPass(),
			                                                                                      pSnpConnect.getSecurityToken().getOdiInstance()),
			                                                                       pSnpConnect.getJndiUrl(),
			                                                                       pSnpConnect.getJndiFactory(),
			                                                                       pSnpConnect.getJndiAuthent(),
			                                                                       pSnpConnect.getJndiUser(),
			                                                                       decodeNullSafe(pSnpConnect.getJndiPwd(),
			                                                                                      pSnpConnect.getOdiInstance()),
			                                                                       properties);
		}

		// This is reached only for a channel outside Q, T, R and U. The mapper calls this method
		// only for those four codes.
		throw new IllegalArgumentException("Unable to create DataSourceDefinition for execution channel '" + pExeChannel + "'");
	}

	/**
	 * Null is returned unchanged, so an absent password stays absent. Any other value, including
	 * an empty string, is passed to snpsDecypher with the given instance.
	 */
	private String decodeNullSafe(final String pString, final OdiInstance pOdiInstance)
	{
		if(pString == null)
		{
			return pString;
		}
		return DwgObject.snpsDecypher(pString, pOdiInstance);
	}

}
