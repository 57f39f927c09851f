/*
 * Creates DwgConnectConnection objects backed by an OnConnectOnDisconnectDataSourceAdapter around
 * the DataSource that the OdiInstance looks up for the connection's definition. The overloads
 * without a variable list first collect global variables from the work repository and the current
 * session, then delegate to the overloads that take a list. Those build the adapter through
 * getDataSourceAdapter, wrap it in a DwgConnectConnection, and hand that connection back to the
 * adapter when it is IDwgConnectConnectionAware. Session and session task given to the
 * three-argument constructor are set on every adapter built.
 */
package oracle.odi.core.datasource.dwgobject.support;

import com.torrorix.core.SnpsUtils;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringPairComparator;

import java.util.Iterator;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.dwgobject.ConnectionDefinitionException;
import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.repository.support.RepositoryUtils;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.agent.execution.connection.IDwgConnectConnectionAware;

import org.springframework.util.Assert;

/**
 * Factory to create {@link DwgConnectConnection}. Create instances of available DataSources/<br>
 * Available DataSources are loaded using the information of {@link SnpDatasource} or from a
 * {@link SnpConnect}<br>
 */
public class DwgConnectConnectionCreatorImpl
    implements IDwgConnectConnectionCreator
{
	private OdiInstance mOdiInstance;
	/**
	 * One definition factory is created per creator, from the same instance, and reused for every
	 * connection.
	 */
	private DataSourceDefinitionFactory mDataSourceDefinitionFactory;
	// support for global variable
	protected ISessionContext mSession;
	/**
	 * Passed to every adapter. It is null when the one-argument constructor was used.
	 */
	private ISessionTaskContext mSessTask;
	private static final OdiLogger LOGGER =
	    OdiLogger.getLogger("oracle.odi");

	/**
	 * This leaves mSession and mSessTask null, so global variables come only from the work
	 * repository.
	 */
	public DwgConnectConnectionCreatorImpl(OdiInstance pOdiInstance)
	{
		Assert.notNull(pOdiInstance, "pOdiInstance must not be null");
		mOdiInstance = pOdiInstance;
		mDataSourceDefinitionFactory = new DataSourceDefinitionFactory(pOdiInstance);
	}

	public DwgConnectConnectionCreatorImpl(final OdiInstance pOdiInstance,
	                                       final ISessionContext pSession,
	                                       final ISessionTaskContext pSessTask)
	{
		Assert.notNull(pOdiInstance, "pOdiInstance must not be null");
		mOdiInstance = pOdiInstance;
		mSession = pSession;
		mSessTask = pSessTask;
		mDataSourceDefinitionFactory = new DataSourceDefinitionFactory(pOdiInstance);
	}

	/**
	 * @see oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator#createDwgConnectConnection(com.torrorix.dwg.dbobj.SnpConnect)
	 */
	@Override
	public DwgConnectConnection createDwgConnectConnection(SnpConnect pConnectDef)
	    throws ConnectionDefinitionException
	{
		// This is null when collecting variables failed; the next overload then skips binding.
		SnpsSortedVector<SnpsStringPair> variables = getGlobalVariables(pConnectDef);
		return createDwgConnectConnection(pConnectDef, variables);
	}

	/**
	 * @see oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator#createDwgConnectConnection(com.torrorix.dwg.dbobj.SnpConnect,
	 *      com.torrorix.tools.core.SnpsSortedVector)
	 */
	@Override
	public DwgConnectConnection createDwgConnectConnection(SnpConnect pConnectDef,
	                                                       SnpsSortedVector<SnpsStringPair> pVariables)
	    throws ConnectionDefinitionException
	{
		// A null transaction id means no current transaction is set on the adapter.
		DataSource ds = getDataSourceAdapter(pConnectDef, null, pVariables);
		DwgConnectConnection dwgConn =
		    new DwgConnectConnection(ds, pConnectDef, false);
		// The adapter exists before the connection, so its back-reference can only be set
		// afterwards. Adapters without the interface are used without it.
		if(ds instanceof IDwgConnectConnectionAware)
		{
			((IDwgConnectConnectionAware)ds).setDwgConnectConnection(dwgConn);
		}
		return dwgConn;
	}

	/**
	 * @see oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator#createDwgConnectConnection(com.torrorix.dwg.dbobj.SnpConnect,
	 *      java.lang.String)
	 */
	@Override
	public DwgConnectConnection createDwgConnectConnection(SnpConnect pConnectDef,
	                                                       String pTransactionId)
	    throws ConnectionDefinitionException
	{
		SnpsSortedVector<SnpsStringPair> variables = getGlobalVariables(pConnectDef);
		return createDwgConnectConnection(pConnectDef, variables, pTransactionId);
	}

	/**
	 * @see oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator#createDwgConnectConnection(com.torrorix.dwg.dbobj.SnpConnect,
	 *      com.torrorix.tools.core.SnpsSortedVector, java.lang.String)
	 */
	@Override
	public DwgConnectConnection createDwgConnectConnection(SnpConnect pConnectDef,
	                                                       SnpsSortedVector<SnpsStringPair> pVariables,
	                                                       String pTransactionId)
	    throws ConnectionDefinitionException
	{
		DataSource ds = getDataSourceAdapter(pConnectDef, pTransactionId, pVariables);
		DwgConnectConnection dwgConn =
		    new DwgConnectConnection(ds, pConnectDef, false, pTransactionId);
		if(ds instanceof IDwgConnectConnectionAware)
		{
			((IDwgConnectConnectionAware)ds).setDwgConnectConnection(dwgConn);
		}
		return dwgConn;
	}

	/**
	 * Wraps the looked-up DataSource in an adapter handling the on-connect / on-disconnect
	 * events of the connection.
	 */
	protected DataSource getDataSourceAdapter(SnpConnect pConnectDef, String pTransactionId,
	                                          SnpsSortedVector<SnpsStringPair> pVariables)
	    throws ConnectionDefinitionException
	{
		// Throws ConnectionDefinitionException for a connection that is not a valid provider;
		// other failures surface unchecked from the factory.
		DataSourceDefinition definition =
		    mDataSourceDefinitionFactory.getDataSourceDefinition(pConnectDef);
		// If variables passed, bind variables in DataSourceDefinition
		if(pVariables != null)
		{
			// Variables are bound into the definition before lookupDataSource reads it.
			DataSourceDefinitionUtils.doBindDataSourceDefinition(definition, pVariables);
		}

		// Init OnConnect OnDisconnect DataSource Adapters;
		OnConnectOnDisconnectDataSourceAdapter ds =
		    new OnConnectOnDisconnectDataSourceAdapter(mOdiInstance.lookupDataSource(definition),
		                                               pConnectDef, mOdiInstance);
		// Only a non-null id is set; otherwise the adapter's own default stays.
		if(pTransactionId != null)
		{
			ds.setCurrentTransaction(pTransactionId);
		}
		ds.setSession(mSession);
		ds.setSessionTask(mSessTask);

		// A null list leaves the adapter's variables unset.
		if(pVariables != null)
		{
			ds.setVariables(pVariables);
		}

		return ds;
	}

	/* get list of variables declared in work repository for global context and current session context */
	private SnpsSortedVector<SnpsStringPair> getGlobalVariables(SnpConnect pConnect)
	{
		// This stays null unless the work repository yields variables. It is then replaced by an
		// empty sorted vector so the session loop can add to it.
		SnpsSortedVector<SnpsStringPair> variables = null;
		DwgConnectConnection workRepoConnection = null;

		try
		{
			WorkRepository workRepo = pConnect.getOdiInstance().getWorkRepository();
			// Repository variables are read only when a work repository exists and its data source
			// is a development repository; otherwise the list starts empty.
			if(null != workRepo && RepositoryUtils.isWorkDevelopmentRepository(workRepo.getDataSource()))
			{
				// get the global variables in the work repository
				workRepoConnection =
				    DwgConnectConnection.createWorkDwgConnectConnection(pConnect.getSecurityConnection(),
				                                                        workRepo.getDataSource(),
				                                                        false);
				variables =
				    (SnpsUtils.getGlobalVariablesAsSnpsSortedVector(workRepoConnection,
				                                                    pConnect.getSecurityConnection(),
				                                                    pConnect.getSecurityToken()));
			}
			//create an empty object so that it is not null
			if(variables == null)
			{
				// The comparator keeps the vector ordered as session pairs are added below.
				variables = new SnpsSortedVector<SnpsStringPair>(new SnpsStringPairComparator());
			}
			//support for global variable
			if(mSession != null)
			{  //get the global variable list of current session
				SnpsSortedVector<SnpVarSess> sessionVariables = mSession.getVarLst();
				String sessVarName = null;

				for(final SnpVarSess currSessVar : sessionVariables)
				{
					sessVarName = currSessVar.getVarName();
					// Only session variables whose name begins with GLOBAL. are merged. Example:
					// session variable GLOBAL.X with value 5 removes a pair already named
					// #GLOBAL.X and adds ('#GLOBAL.X', '5'), so the session value replaces any
					// repository value.
					if(sessVarName.startsWith("GLOBAL."))
					{
						//remove existing variable pair with same name
						this.removeExistingGlobalVarPair(variables, sessVarName);

						//then add this new global variable pair stored in the current session context
						String sessVarValue = null;
						try
						{
							sessVarValue = currSessVar.getValueAsString();
						}
						catch(Exception e)
						{
							//ignore the exception while getting value and set it to null
							LOGGER.debug("Exception while getValueAsString() ignored... " +e.getMessage());
						}
						// A value that could not be read is stored as null rather than skipping
						// the variable. The '#' prefix is the same one removeExistingGlobalVarPair
						// searches for.
						variables.add(new SnpsStringPair("#" + sessVarName, sessVarValue));
					}//end if startsWith("GLOBAL.")
				}//end for
			}//end if mSession
		}
		catch(Exception e)
		{
			//ignore the exception if cannot get the global variables
			LOGGER.debug("Exception while getting the global variable  " +e.getMessage());
			// Any failure discards the partial list and returns null, which the callers treat as
			// no variables to bind.
			return null;
		}
		finally
		{
			// The temporary work repository connection is disconnected on every exit, including
			// the null return.
			if(workRepoConnection != null)
			{
				workRepoConnection.getConnectConnection().disconnect();
			}
		}
		return variables;
	}

	/**
	 * Removes at most one pair, because the loop stops at the first name match. Any later pair
	 * with the same name would remain.
	 */
	private void removeExistingGlobalVarPair(SnpsSortedVector<SnpsStringPair> variables,
	                                         String currSessionVarName)
	{

		String currSessGlobalVarName = "#" + currSessionVarName;
		Iterator<SnpsStringPair> itr = variables.iterator();
		while(itr.hasNext())
		{
			if(itr.next().getName().equals(currSessGlobalVarName))
			{
				itr.remove();
				break;
			}
		}
	}
}
