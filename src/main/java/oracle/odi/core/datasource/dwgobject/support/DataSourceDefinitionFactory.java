/*
 * Produces the DataSourceDefinition for a repository connection. It prefers a data source
 * registered for the instance's configured selector and otherwise derives one from the
 * connection's own fields. getDataSourceDefinition first checks that the connection can act as a
 * provider, loads the instance's cipher parameters into the shared mProps field, and tries the
 * SnpDatasource lookup before falling back to mapping the SnpConnect. The mapping helpers read
 * mProps as loaded by that call, and the finally block empties it again. Failures after the
 * provider check leave as UncategorizedRepositoryAccessException.
 */
package oracle.odi.core.datasource.dwgobject.support;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.dwg.dbobj.SnpDatasource;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.dwgobject.ConnectionDefinitionException;
import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.cryptography.CipherFactory;

import org.springframework.util.Assert;

/**
 * Factory to detect available DataSources. Available DataSources are loaded using the information
 * of {@link SnpDatasource} or from a {@link SnpConnect}<br>
 */
public final class DataSourceDefinitionFactory
{
	/**
	 * Set once in the constructor. It is used for the selector lookup, loading cipher parameters
	 * and decoding passwords.
	 */
	private OdiInstance mOdiInstance;
	// Any parameters used to decrypt ODI secure data (i.e. passwords)
	private Map<String, String> mProps = null;

	/**
	 * Spring's Assert rejects a null instance with IllegalArgumentException, so later code can
	 * dereference mOdiInstance without checks.
	 */
	public DataSourceDefinitionFactory(OdiInstance pOdiInstance)
	{
		Assert.notNull(pOdiInstance, "pOdiInstance must not be null");
		mOdiInstance = pOdiInstance;
	}

	/**
	 * A connection qualifies if it reports itself as a connection provider; if it does not,
	 * channels B and C still qualify. Example: a non-provider with channel Q is rejected, while
	 * one with channel C is accepted. The channel is not upper-cased here, so a lower-case 'c'
	 * does not qualify.
	 */
	private boolean isValidConnectionProvider(final SnpConnect pSnpConnect)
	{
		boolean validProvider = pSnpConnect.isConnectionProvider();
		if(!validProvider)
		{
			try
			{
				String exeChannel =
				    ((SnpTechno)pSnpConnect.getLinkConnectTechno().getInstance()).getExeChanel();
				validProvider = "B".equals(exeChannel) || "C".equals(exeChannel);
			}
			catch(Exception e)
			{
				// This runs before the try block in getDataSourceDefinition, so this exception
				// reaches that method's caller unwrapped.
				throw new UncategorizedRepositoryAccessException(e);
			}
		}
		return validProvider;
	}

	/**
	 * Builds the DataSourceDefinition from the {@link SnpDatasource} registered for the configured
	 * data source selector, or from the {@link SnpConnect} otherwise.
	 * 
	 * @param pSnpConnect Configuration details ( {@link SnpConnect)} to load the shared DataSource
	 * @return DataSourceDefinition of the DataSource
	 * @exception ConnectionDefinitionException if the connection is not a valid connection
	 *              provider.
	 */
	public DataSourceDefinition getDataSourceDefinition(final SnpConnect pSnpConnect)
	    throws ConnectionDefinitionException
	{
		// The provider check sits outside the try, so a rejected connection surfaces as
		// ConnectionDefinitionException rather than being wrapped.
		if(!isValidConnectionProvider(pSnpConnect))
		{
			throw new ConnectionDefinitionException(Messages.ERR_CONNECTION_CANNOT_CREATE_DATA_SOURCE);
		}
		try
		{
			SnpDatasource snpDatasource = null;
			// get properties
			mProps = CipherFactory.getOdiCipherParameters(mOdiInstance);

			// The registered-datasource lookup is attempted only when a selector is configured.
			// With no selector, the connection's own fields are always used.
			if(mOdiInstance.getConfig().getDataSourceSelector() != null)
			{
				snpDatasource =
				    SnpDatasource.getSnpDatasourceByIConnectAndAgentName(pSnpConnect.getIConnect(),
				                                                         mOdiInstance.getConfig().getDataSourceSelector(),
				                                                         pSnpConnect.getSecurityConnection(),
				                                                         pSnpConnect.getSecurityToken());
			}
			// A null lookup result, like an absent selector, falls through to mapping the
			// SnpConnect.
			if(null != snpDatasource)
			{
				return mapSnpDatasourceToDataSourceDefinition(snpDatasource);
			}
			return mapSnpConnectToDataSourceDefinition(pSnpConnect);
		}
		catch(Exception e)
		{
			// Every exception from cipher loading, lookup or mapping, runtime ones included, is
			// wrapped here.
			throw new UncategorizedRepositoryAccessException(e);
		}
		finally
		{
			// cipher parameters are only kept for the duration of this call
			if(mProps != null)
			{
				// Properties objects built with putAll hold their own copies of the entries, so
				// clearing here does not empty the config passed to the JMS builders.
				mProps.clear();
			}
		}
	}

	/**
	 * mProps is handed over as loaded by getDataSourceDefinition during the current call.
	 */
	private DataSourceDefinition mapSnpDatasourceToDataSourceDefinition(final SnpDatasource pSnpDatasource)
	{
		return DataSourceDefinitionUtils.createJndiDataSourceDefinition(pSnpDatasource, mProps);
	}

	/**
	 * The channel decides first: B and C return their definitions before the JNDI flag is read,
	 * which is the reverse of DataSourceDefinitionBuilderSnpConnectImpl, where JNDI takes
	 * precedence. With JNDI set, Q, T, R and U pick JMS builders and any other channel gets a
	 * generic JNDI definition. Without JNDI, every remaining channel gets a driver-manager
	 * definition with the cipher parameters.
	 */
	private DataSourceDefinition mapSnpConnectToDataSourceDefinition(final SnpConnect pSnpConnect)
	    throws SecurityAccessException,
	           Exception
	{
		final SnpTechno snpTechno = (SnpTechno)pSnpConnect.getLinkConnectTechno().getInstance();
		String exeChannel =
		    null != snpTechno.getExeChanel() ? snpTechno.getExeChanel().toUpperCase() : null;
		if("B".equals(exeChannel))
		{
			// Channel B yields its definition without reading any connection field.
			return DataSourceDefinitionUtils.createBsfDataSourceDefinition();
		}
		if("C".equals(exeChannel))
		{
			return DataSourceDefinitionUtils.createJavaDataSourceDefinition(pSnpConnect.getDservName());
		}
		// Goto check if plainOldJDBC
		boolean isJndi = SnpsStringTools.booleanValue(pSnpConnect.getIndJndi());
		if(isJndi)
		{
			// config first collects the data server properties, then the cipher parameters.
			// Because putAll runs after the loop, a cipher parameter overrides a data server
			// property with the same key. Example: a property X=1 followed by a cipher entry X=2
			// leaves X=2.
			Properties config = new Properties();
			// Load the data server properties
			Iterator<SnpConnectProp> i = pSnpConnect.getDataServerProperties().iterator();
			while(i.hasNext())
			{
				SnpConnectProp prop = i.next();
				config.setProperty(prop.getPropKey(), SnpsStringTools.replaceNVL(prop.getPropValue()));
			}
			config.putAll(mProps);
			// JMS queue / topic channels
			if("Q".equals(exeChannel))
			{
				return DataSourceDefinitionUtils.createJmsQueueDataSourceDefinition(pSnpConnect.getJndiRessource(),
				                                                                    pSnpConnect.getUserName(),
				                                                                    decodeNullSafe(pSnpConnect.getPass()),
				                                                                    pSnpConnect.getJndiUrl(),
				                                                                    pSnpConnect.getJndiFactory(),
				                                                                    pSnpConnect.getJndiAuthent(),
				                                                                    pSnpConnect.getJndiUser(),
				                                                                    decodeNullSafe(pSnpConnect.getJndiPwd()),
				                                                                    config);
			}
			else if("T".equals(exeChannel))
			{
				return DataSourceDefinitionUtils.createJmsTopicDataSourceDefinition(pSnpConnect.getJndiRessource(),
				                                                                    pSnpConnect.getUserName(),
				                                                                    decodeNullSafe(pSnpConnect.getPass()),
				                                                                    pSnpConnect.getJndiUrl(),
				                                                                    pSnpConnect.getJndiFactory(),
				                                                                    pSnpConnect.getJndiAuthent(),
				                                                                    pSnpConnect.getJndiUser(),
				                                                                    decodeNullSafe(pSnpConnect.getJndiPwd()),
				                                                                    config);
			}
			else if("R".equals(exeChannel))
			{
				return DataSourceDefinitionUtils.createJmsXmlQueueDataSourceDefinition(pSnpConnect.getJndiRessource(),
				                                                                       pSnpConnect.getUserName(),
				                                                                       decodeNullSafe(pSnpConnect.getPass()),
				                                                                       pSnpConnect.getJndiUrl(),
				                                                                       pSnpConnect.getJndiFactory(),
				                                                                       pSnpConnect.getJndiAuthent(),
				                                                                       pSnpConnect.getJndiUser(),
				                                                                       decodeNullSafe(pSnpConnect.getJndiPwd()),
				                                                                       config);
			}
			else if("U".equals(exeChannel))
			{
				return DataSourceDefinitionUtils.createJmsXmlTopicDataSourceDefinition(pSnpConnect.getJndiRessource(),
				                                                                       pSnpConnect.getUserName(),
				                                                                       decodeNullSafe(pSnpConnect.getPass()),
				                                                                       pSnpConnect.getJndiUrl(),
				                                                                       pSnpConnect.getJndiFactory(),
				                                                                       pSnpConnect.getJndiAuthent(),
				                                                                       pSnpConnect.getJndiUser(),
				                                                                       decodeNullSafe(pSnpConnect.getJndiPwd()),
				                                                                       config);
			}
			// This is the JNDI path for non-JMS channels. The factory comes before the URL here,
			// the reverse of the JMS builders, and config is not passed.
			return DataSourceDefinitionUtils.createJndiDataSourceDefinition(pSnpConnect.getJndiRessource(),
			                                                                pSnpConnect.getUserName(),
			                                                                decodeNullSafe(pSnpConnect.getPass()),
			                                                                pSnpConnect.getJndiFactory(),
			                                                                pSnpConnect.getJndiUrl(),
			                                                                pSnpConnect.getJndiAuthent(),
			                                                                pSnpConnect.getJndiUser(),
			                                                                decodeNullSafe(pSnpConnect.getJndiPwd()));
		}
		// On the non-JNDI path, the cipher parameters go straight to the builder rather than
		// through a Properties copy.
		return DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(pSnpConnect, mProps);
	}

	/**
	 * Null passes through unchanged. Otherwise the value is decoded with this factory's instance,
	 * and the result is wrapped in a new String.
	 */
	private String decodeNullSafe(final String pString)
	{
		if(pString == null)
		{
			return pString;
		}
		return new String(DwgObject.snpsDecode(pString, mOdiInstance));
	}
}
