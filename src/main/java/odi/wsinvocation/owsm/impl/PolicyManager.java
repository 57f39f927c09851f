/*
 * Keeps one shared PolicyManager and lists OWSM client security policies as IPolicyMetadata for
 * SOAP or REST web services. The first factory call fixes the mode. A store directory path selects
 * local mode, where init creates and seeds a file-based policy repository. The user/password form
 * or the no-argument form instead reaches a central repository through BeanFactory.
 * getAllClientPolicies retrieves the documents for the client subject expression and keeps
 * read-only security policies, building each policy's config properties from the declarative
 * required and optional properties of its assertions. Each call into the OWSM libraries swaps the
 * thread's context class loader and restores it afterwards.
 */
package odi.wsinvocation.owsm.impl;

import com.torrorix.res.SnpResWSInvocation;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.xml.namespace.QName;

import odi.wsinvocation.owsm.IPolicyMetadata;

import oracle.odi.dataservers.config.IOdiTopologyObjectProperties;
import oracle.odi.dataservers.config.OdiTopologyObjectProperty;
import oracle.security.jps.util.SubjectUtil;
import oracle.wsm.audit.Auditor;
import oracle.wsm.identifier.type.SubjectResourceType;
import oracle.wsm.policy.constants.IntentConstants;
import oracle.wsm.policy.model.IAssertionBindings;
import oracle.wsm.policy.model.IConfig;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IProperty;
import oracle.wsm.policy.model.IPropertySet;
import oracle.wsm.policy.model.IProvidesIntents;
import oracle.wsm.policy.model.ISimpleAssertion;
import oracle.wsm.policy.model.PolicyModelException;
import oracle.wsm.policy.util.PolicyUtil;
import oracle.wsm.policy.util.ResourcePattern;
import oracle.wsm.policymanager.BeanFactory;
import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.policymanager.IUpgradeManager;
import oracle.wsm.policymanager.bean.DocumentManagerBean;
import oracle.wsm.policymanager.util.PolicyMgrUtil;
import oracle.wsm.repository.IRepository;
import oracle.wsm.repository.mds.Repository;
import oracle.wsm.seeding.SeedingUtil;

public  class PolicyManager
{

	/**
	 * Single shared instance, set by whichever factory method runs first; later calls return it
	 * unchanged whatever their arguments.
	 */
	private static PolicyManager _policyManager = null;
	
	/**
	 * Directory of the local file repository; null when the instance comes from the user/password
	 * factory.
	 */
	private String policyStoreLocation = null;
		
	private String owsmPMUser = null;
	
	private String owsmPMPassword = null;
	
	/**
	 * Stays true until the user/password factory creates the instance; getPoliciesForSubject reads
	 * it to choose between the local file repository and the central repository.
	 */
	private static boolean _PM_LOCAL_MODE = true;
	
	public static final String SOAP_TECHNOLOGY = "SOAP_WEB_SERVICE";
	
	public static final String REST_TECHNOLOGY = "REST_WEB_SERVICE";
	
	private PolicyManager(String policyStoreLocation)
	{
		this.policyStoreLocation = policyStoreLocation;
	}
	
	/**
	 * Runs init only when no instance exists yet. If a credentials factory ran first, its
	 * remote-mode instance is returned and the path is ignored.
	 */
	public static PolicyManager getPolicyManager(String policyStoreDirectoryPath)
	{
		if (_policyManager == null)
			PolicyManager.init(policyStoreDirectoryPath);
		return _policyManager;
	}
	

	/**
	 * Creates a remote-mode instance on the first call. A null user makes retrieval use the
	 * current security subject instead of credentials.
	 */
	public static PolicyManager getPolicyManager(String user, String password)
	{
		if (_policyManager == null)
		{
			_PM_LOCAL_MODE = false;
			_policyManager = new PolicyManager(null);
			_policyManager.setOwsmPMUser(user);
			_policyManager.setOwsmPMPassword(password);
		}
		return _policyManager;
	}	
	
	
	/**
	 * Remote mode with no credentials, so the document manager is obtained for the current
	 * subject.
	 */
	public static PolicyManager getPolicyManager()
	{
		return getPolicyManager(null, null);
	}
	
	
	/**
	 * Checks the path and creates the directory if it is absent. It seeds the store when the
	 * upgrade manager reports it unseeded, then publishes the instance. Any failure surfaces as a
	 * RuntimeException and leaves _policyManager null.
	 */
	private synchronized static void init(String policyStoreDirectoryPath)
	{
		// A null or blank path is rejected before any file system work.
		if (SnpsStringTools.isEmptyOrBlank(policyStoreDirectoryPath))
			throw new RuntimeException(SnpResWSInvocation.getString("OWSM.policystore.location.blank"));

		File storePath = new File(policyStoreDirectoryPath);
		ClassLoader storeContext = null;
		
		try
		{
			// mkdir creates only the last path element; if a parent is missing it fails, and the
			// accessibility check below then throws.
			if (!storePath.exists())
				storePath.mkdir();

			//Check that the policy store directory is accessible
			if (!storePath.exists() || !storePath.isDirectory() || !storePath.canRead() || !storePath.canWrite())
				throw new RuntimeException("OWSM.policystore.directory.notaccessible"+storePath.getAbsolutePath());
			
			// initialize PM
			URL url = storePath.toURI().toURL();
			// Saved so the finally block can put the caller's loader back.
			storeContext  = Thread.currentThread().getContextClassLoader();
			Map<String,String> beanInfo = new HashMap<String,String>();
			// The store directory reaches the bean factory as a URL string, such as the file: form
			// of the directory.
			beanInfo.put("pm.url",url.toExternalForm());
			//setting context class loader to PMBeanFactory to avoid class not found or invocation issues
			Thread.currentThread().setContextClassLoader(BeanFactory.class.getClassLoader());
			// When getBean returns null, seeding is skipped and the instance is still created.
			IUpgradeManager upgradeManager = (IUpgradeManager) BeanFactory.getBean(IUpgradeManager.class, beanInfo, null);
			if (upgradeManager != null && !upgradeManager.isSeeded())
			{
				// Seed policies into the repository
				List<String> artifactJarPaths = new ArrayList<String>();
				// The seed jar path is built from the ORACLE_HOME system property in
				// getPolicySeedJarLocation.
				artifactJarPaths.add(getPolicySeedJarLocation());
				Map<String, byte[]> artifactBytes = SeedingUtil.loadArtifactJars(artifactJarPaths);
				upgradeManager.seedWSMPolicyRepository(artifactBytes);
			}
			// Assigned only after seeding succeeds, so after a failed init a later
			// getPolicyManager(path) call runs init again.
			_policyManager = new PolicyManager(policyStoreDirectoryPath);
		} catch (Exception e)
		{
			// The message carries the localized text followed by the caught exception's toString.
			throw new RuntimeException (SnpResWSInvocation.getString("OWSM.policymanager.initialization.error")+e);
		} finally
		{
			// storeContext is null only when the failure came before the loader was read, and then
			// nothing was swapped.
			if (storeContext != null)
				Thread.currentThread().setContextClassLoader(storeContext);
		}
	}
	
	public String getPolicyStoreLocation()
	{
		return policyStoreLocation;
	}
	
	// return all client policies
    public List<IPolicyMetadata> getAllClientPolicies() throws Exception
    {
        // The no-argument form defaults to SOAP.
        return getAllClientPolicies(SOAP_TECHNOLOGY);
    }

    // Return all client policies supported
    public List<IPolicyMetadata> getAllClientPolicies(String technoType) throws Exception
    {
        // The WS_CLIENT subject type's policy expression selects which documents the repository
        // returns.
        SubjectResourceType resourceType = (SubjectResourceType) ResourcePattern.SubjectType.WS_CLIENT.getResourceType();
        String subjectExpression = resourceType.getPolicyExpression().getString();
        return getPoliciesForSubject(subjectExpression, technoType);
    }
    
    
    
    
    // Internal function
    private List<IPolicyMetadata> getPoliciesForSubject(String subjectExprStr, String webServType) throws Exception
    {
        ClassLoader storeContext = null;
        List<IPolicyMetadata> policies = new ArrayList<IPolicyMetadata>();
        
        try
        {
        	// Same swap-and-restore of the context class loader as in init; the finally block
        	// restores it even when retrieval throws.
        	storeContext  = Thread.currentThread().getContextClassLoader();
        	//setting context class loader to PMBeanFactory to avoid class not found or invocation issues
			Thread.currentThread().setContextClassLoader(BeanFactory.class.getClassLoader());
        	IDocumentManager docMgr = null;
    		Auditor auditor = Auditor.createAuditor(Auditor.ContextType.PM_LIB, null);
    		IRepository owsmLocalRepository = null;
    		IDocumentManager documentManager = null;
    		//create document manager based on local repository mode
    		if (_PM_LOCAL_MODE)
    		{
    			// Local mode opens the file repository at policyStoreLocation. Remote mode passes
    			// credentials when a user was given and otherwise uses the current subject.
    			owsmLocalRepository = new Repository(new File(this.policyStoreLocation), auditor);
    			documentManager = new DocumentManagerBean(owsmLocalRepository);
    		}else
    		{ //create document manager based on repository access to central repository
    			if (this.getOwsmPMUser() != null)
    			{
    				Map<String,String> beanInfo = new HashMap<String,String>();
    				// The password goes in as credentials exactly as stored, null included.
    				beanInfo.put(Context.SECURITY_PRINCIPAL, this.getOwsmPMUser());
    				beanInfo.put(Context.SECURITY_CREDENTIALS, this.getOwsmPMPassword());
    				documentManager = (IDocumentManager) BeanFactory.getBean(IDocumentManager.class, beanInfo, null);
    			}else
    				documentManager = (IDocumentManager) BeanFactory.getBean(IDocumentManager.class, null, SubjectUtil.getCurrentSubject());
    		}
    		Map<String, String> flagsMap = new HashMap<String, String>(); 
    		// Requests version info and subject counts along with the documents.
    		flagsMap.put("version-info", "true"); 
    		flagsMap.put("subject-count", "true"); 
    		// Maps each document name to its text. A null map or null entries simply yield fewer
    		// results, never an error here.
    		Map<String, String> docMap = documentManager.retrieveDocuments(subjectExprStr, flagsMap);
            if (docMap != null)
            {
                for (String docName : docMap.keySet())
                {
                    String docStr = docMap.get(docName);
                    if (docStr != null)
                    {
                        // Retrieving read only security policies from the document
                        IPolicy policy = PolicyMgrUtil.convertStrToPolicy(docStr, true);  
                        
                        // Only read-only policies in the "security" category are kept.
                        if (policy.getCategory() != null && policy.getCategory().equals("security") && policy.isReadOnly())
                        {
                        	// REST keeps only policies providing the REST HTTP intent, and SOAP
                        	// keeps every policy that passed the check above. Any other technoType
                        	// value leaves the list empty.
                        	if (REST_TECHNOLOGY.equals(webServType))
                        	{
                        		if (policy instanceof IProvidesIntents) 
                        		{ 
                        			 List<QName> intents = ((IProvidesIntents) policy).getProvidedIntents(); 
                        			 if (intents != null && intents.contains(IntentConstants.IntentQNames.ORAWSP_REST_HTTP)) 
                        			 { 
                        				 policies.add(constructPolicyMetadata(policy)); 
                        			 } 
                        		} 
                        	}else if (SOAP_TECHNOLOGY.equals(webServType))
                        		policies.add(constructPolicyMetadata(policy));
                        }
                    }
                }
            }

        }finally
        {
        	if (storeContext != null)
				Thread.currentThread().setContextClassLoader(storeContext);        
        	
        }
        
        return policies;
    }

    private PolicyMetadata constructPolicyMetadata(IPolicy policy)
    {
        PolicyMetadata policyMetadata = new PolicyMetadata();
        // Prefixes the id, so a policy id "wss_username_token_client_policy" becomes
        // "oracle/wss_username_token_client_policy".
        policyMetadata.setPolicyId("oracle/"+policy.getPolicyId());
        policyMetadata.setDescription(policy.getDescription());
        PolicyConfigProperties props = new PolicyConfigProperties();
        props.addProperties(getConfigProperties(policy));
        policyMetadata.setConfigProperties(props);
        return policyMetadata;

    }

	/**
	 * Walks each simple and scenario assertion, its bindings, declarative configs and property
	 * sets, keeping required and optional properties one per name. The first occurrence of a name
	 * wins, so a later same-named property with another default is dropped. Each kept property is
	 * a STRING in the WS_CLIENT_SECURITY_POLICY category, with its name in the first three
	 * arguments and its description in two, and its required flag true only for required content.
	 * PolicyModelException is rethrown unchecked.
	 */
	private List<OdiTopologyObjectProperty> getConfigProperties(IPolicy iPolicy)
	{
	    List<OdiTopologyObjectProperty> propInfoList = new ArrayList<OdiTopologyObjectProperty> () ;
	    try
	    {
	        List<ISimpleAssertion> isaList = PolicyUtil.getAllSimpleAndScenarioAssertions(iPolicy);
	        for (ISimpleAssertion isa : isaList)
	        {
	            IAssertionBindings bnd = isa.getBindings();
	            // Assertions without bindings contribute no properties.
	            if (bnd != null)
	            {
	                List<IConfig> configs = bnd.getConfigs();
	                for (IConfig cfg : configs)
	                {
	                    if (cfg.getConfigType().equals(IConfig.CONFIG_TYPE_ENUM.declarative))
	                    {
	                        List<IPropertySet> propSets = cfg.getPropertySets();
	                        for (IPropertySet prSet : propSets)
	                        {
	                            List<IProperty> iprops = prSet.getProperties();
	                            for (IProperty ipr : iprops)
	                            {
	                                if (ipr.getContentType().equals(IProperty.CONTENT_TYPE_ENUM.required)
	                                        || ipr.getContentType().equals(IProperty.CONTENT_TYPE_ENUM.optional))
	                                {
	                                    String propName = ipr.getName();
	                                    if (propName != null)
	                                    {
	                                        if (!hasPropertiesDuplicate(propInfoList, ipr.getName()))
	                                            propInfoList.add(new OdiTopologyObjectProperty(ipr.getName(), 
	                                                                                    ipr.getName(), 
	                                                                                    ipr.getName(), 
	                                                                                    null,
	                                                                                    ipr.getDefaultValue(), 
	                                                                                    ipr.getContentType().equals(IProperty.CONTENT_TYPE_ENUM.required), 
	                                                                                    null,
	                                                                                    true, 
	                                                                                    ipr.getDescription(), 
	                                                                                    ipr.getDescription(), 
	                                                                                    PolicyConfigProperties.WS_CLIENT_SECURITY_POLICY, 
	                                                                                    IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
	                                    }
	                                    
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	        }
	    }catch (PolicyModelException pme)
	    {
	        throw new RuntimeException (pme);
	    }
	    return propInfoList;
	}
	
	
	
	/*
	 *  internal function
	 */
	private static String getPolicySeedJarLocation() 
	{
		// An unset ORACLE_HOME makes getProperty return null, so the path starts with the text
		// "null".
		return System.getProperty("ORACLE_HOME") + File.separator + "oracle_common" + File.separator
						+ "owsm" + File.separator + "artifacts" + File.separator + "wsm"
						+ File.separator + "wsm-seed-policies.jar";
	}
	
    /**
     * Linear scan by name. Stored names are never null, because only properties with non-null
     * names are added.
     */
    private boolean hasPropertiesDuplicate(List<OdiTopologyObjectProperty> propsList, String newName)
    {
        for (OdiTopologyObjectProperty prop : propsList)
        {
            if (prop.getPropertyName().equals(newName))
                return true;
        }
        return false;
    }
    

	private String getOwsmPMUser()
	{
		return owsmPMUser;
	}

	private void setOwsmPMUser(String owsmPMUser)
	{
		this.owsmPMUser = owsmPMUser;
	}

	private String getOwsmPMPassword()
	{
		return owsmPMPassword;
	}

	private void setOwsmPMPassword(String owsmPMPassword)
	{
		this.owsmPMPassword = owsmPMPassword;
	}

	/**
	 * Initializes a local store under ./owsm_policy_store/, relative to the working directory, and
	 * lists SOAP client policies, discarding the result; any error is printed.
	 */
	public static void main (String [] args)
	{
		try 
		{
			PolicyManager polMgr = PolicyManager.getPolicyManager("./owsm_policy_store/");
			polMgr.getAllClientPolicies();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
