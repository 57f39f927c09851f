package com.torrorix.ldap.model.factories;

import com.torrorix.ldap.connection.SnpsLdapDriverPropertyException;
import com.torrorix.ldap.connection.SnpsLdapResourceBundleReader;
import com.torrorix.ldap.ldapmanager.SnpsLdapContextIterator;
import com.torrorix.ldap.ldapmanager.SnpsLdapContextIteratorSearching;
import com.torrorix.ldap.ldapmanager.SnpsLdapNavigationException;
import com.torrorix.ldap.model.SnpsLdapModel;
import com.torrorix.tools.core.exception.SnpsInvalidPropertyException;

import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Builds an LDAP model from the directory context described by a resource bundle.
 */
public class SnpsLdapModelFactoryFromBundle 
{


	/**
	 * Logger passed to the model builder.
	 */
	private Logger mLogger;
	/**
	 * One iterator is reused by every call to getModelFromBundle on this factory.
	 */
	private SnpsLdapContextIterator  mLdapIterator;
	private boolean mCS;
	private boolean mHasdn;
	
	/**
	 * Factory where the model iterator and the logger need to be injected.
	 * @param pLogger Logger.
	 * @param pLdapIterator Iterator used to walk the directory.
	 * @param pCs Is the model case sensitive.
	 * @param pHasdn Does the model have a dn.
	 */
	public SnpsLdapModelFactoryFromBundle(Logger pLogger, SnpsLdapContextIterator pLdapIterator, boolean pCs, boolean pHasdn)
	{
		// All settings are fixed at construction and apply to every model this factory builds.
		super();
		mLogger = pLogger;
		mLdapIterator = pLdapIterator;
		mCS = pCs;
		mHasdn = pHasdn;
	}
	
	
	/**
	 * Just a quick and dirty constructor.
	 * Instantiate a SearchingIterator and pass it together with the set logger.
	 * @param pLogger Logger.
	 * @param pCs Is the model case sensitive.
	 * @param pHasdn Does the model have a dn.
	 */
	public SnpsLdapModelFactoryFromBundle(Logger pLogger, boolean pCs, boolean pHasdn)
	{
		// The searching iterator receives the same case flag as the model, so navigation and model
		// keys agree on case.
		this(pLogger, new SnpsLdapContextIteratorSearching(pCs), pCs, pHasdn);
	}


	
	//
	//
	//		FACTORY METHODS
	//
	//
	
	
	/**
	 * Builds a model from the directory context defined in the bundle, and in the root defined
	 * by the second parameter.
	 * @param pSrcBundle Bundle name.
	 * @param pBaseSrc Base root
	 * @return Model built from the directory context.
	 * @throws SnpsInvalidPropertyException
	 * @throws NamingException
	 * @throws SnpsLdapModelFactoryBadEntryException
	 * @throws SnpsLdapNavigationException
	 * @throws SnpsLdapDriverPropertyException
	 */
	public SnpsLdapModel getModelFromBundle
		(String pSrcBundle,
		String pBaseSrc) 
		throws
		SnpsInvalidPropertyException,
		NamingException,
		SnpsLdapModelFactoryBadEntryException,
		SnpsLdapNavigationException,
		SnpsLdapDriverPropertyException
	{
		
		// Extract source root from the source bundle
		
		DirContext SrcDirRoot = SnpsLdapResourceBundleReader.getContextFromResourceBundle(pSrcBundle, pBaseSrc);
		
		// Use the iterator which was passed at construction time
		
		SnpsLdapModel model = SnpsLdapModelFactoryUsingIterator.buildModel(SrcDirRoot, mLdapIterator, mCS, mHasdn, mLogger);

		// The model is built from the context the bundle opened, rooted at pBaseSrc. Connection or
		// property errors propagate to the caller unchanged.
		return model;

	}

	
}
