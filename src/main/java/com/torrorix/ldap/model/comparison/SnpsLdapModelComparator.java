package com.torrorix.ldap.model.comparison;

import com.torrorix.ldap.connection.SnpsLdapDriverPropertyException;
import com.torrorix.ldap.ldapmanager.SnpsLdapNavigationException;
import com.torrorix.ldap.model.SnpsLdapModel;
import com.torrorix.ldap.model.SnpsLdapModelAttr;
import com.torrorix.ldap.model.SnpsLdapModelElt;
import com.torrorix.ldap.model.factories.SnpsLdapModelFactoryBadEntryException;
import com.torrorix.ldap.model.factories.SnpsLdapModelFactoryFromBundle;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsInvalidPropertyException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.naming.NamingException;

import oracle.odi.jdbc.driver.ldap.logging.SnpsLDAPMessageLevel;

/**
 * 
 * Compare two models.
 */
public class SnpsLdapModelComparator 
{
	/**
	 * Run a comparison of two models using their resource bundle keys.
	 * @param pLogger logger
	 * @param pSrcBundle Source bundle.
	 * @param pBaseSrc Source base.
	 * @param pDestBundle Destination bundle. 
	 * @param pBaseDest Destination base.
	 * @param pCS Case sensitive or insensitive.
	 * @return Results of comparison.
	 * @throws SnpsInvalidPropertyException
	 * @throws NamingException
	 * @throws SnpsLdapModelFactoryBadEntryException
	 * @throws SnpsLdapNavigationException
	 * @throws SnpsLdapDriverPropertyException
	 */
	public SnpsLdapModelComparisonResults compareModels
		(Logger pLogger,
		String pSrcBundle,
		String pBaseSrc,
		String pDestBundle,
		String pBaseDest,
		boolean pCS)
		throws 
		SnpsInvalidPropertyException,
		NamingException,
		SnpsLdapModelFactoryBadEntryException,
		SnpsLdapNavigationException,
		SnpsLdapDriverPropertyException
	{
		// One factory reads both models, so both share the same case mode and both keep a dn.
		SnpsLdapModelFactoryFromBundle mf = new SnpsLdapModelFactoryFromBundle(pLogger, pCS, true);
		
		pLogger.log(SnpsLDAPMessageLevel.LEVEL_INNER_DETAIL, "Reading first model...");
		
		SnpsLdapModel model = mf.getModelFromBundle(pSrcBundle, pBaseSrc);

		pLogger.log(SnpsLDAPMessageLevel.LEVEL_RDB_SHOW_MODELS, model.toString());
		pLogger.log(SnpsLDAPMessageLevel.LEVEL_INNER_DETAIL, "Reading second model...");

		SnpsLdapModel verifyingModel = mf.getModelFromBundle(pDestBundle, pBaseDest);
		
		pLogger.log(SnpsLDAPMessageLevel.LEVEL_RDB_SHOW_MODELS, verifyingModel.toString());
		pLogger.log(SnpsLDAPMessageLevel.LEVEL_INNER_IMPORTANT, "Comparing models...");
		
		// Returning the model-to-model comparison keeps a single rule set for bundle-based and
		// in-memory comparisons.
		return compareModels(model, verifyingModel, pCS);
		
	}
	
	
	/**
	 * Runs a thorough comparison of two models.
	 * @param pModel1 The source model.
	 * @param pModel2 The model we're verifying against.
	 * @param pCS Case sensitive or insensitive.
	 * @return Results of comparison.
	 */
	public SnpsLdapModelComparisonResults compareModels
		(SnpsLdapModel pModel1,
		SnpsLdapModel pModel2,
		boolean pCS)
	{
		
		// Results keep both models so each difference can be reported against its source and
		// target.
		SnpsLdapModelComparisonResults Differences = new SnpsLdapModelComparisonResults(pModel1, pModel2);

		// A set to hold the names of the elts encountered
		
		Set EltNames = new HashSet();
		
		// Compare the root elements
		
		String Root2 = pModel2.Root;
		
		// Without case sensitivity, both roots are lowercased before the equality test, so
		// "DC=Com" and "dc=com" match.
		if(! pCS)
			Root2 = Root2.toLowerCase();

		String Root1 = pModel1.Root;
		
		if(! pCS)
			Root1 = Root1.toLowerCase();
		
		if(! Root1.equals(Root2))
			Differences.addResult(new SnpsLdapModelCRDifferentRootElements());
		
		// Iterate on the elts of the model 1 
		
		for(Iterator it = pModel1.Elements.values().iterator(); it.hasNext(); )
		{
			// Get elt
			
			SnpsLdapModelElt Elt = (SnpsLdapModelElt) it.next();
			
			String EltName = Elt.EltName;

			// Lookups in model 2 use the lowercased name, so in case-insensitive mode this only
			// finds elements whose keys in model 2 are stored lowercased.
			if(! pCS)
				EltName = EltName.toLowerCase();
			
			// Get associated elt in model 2
			
			SnpsLdapModelElt Elt2 = (SnpsLdapModelElt) pModel2.Elements.get(EltName);

			// Only elements present in both models get attribute, link and name-attribute checks;
			// the others are reported once as missing.
			if(Elt2 != null)
			{
			
				// Key was found in model 2, record it
				
				EltNames.add(EltName);
				
				// Collect attribute names
				
				Set AttrNames = new HashSet();
				
				// Iterate on the attributes of the elt in model 1
				
				for(Iterator it2 = Elt.EltAttrs.values().iterator(); it2.hasNext(); )
				{
					SnpsLdapModelAttr Attr = (SnpsLdapModelAttr) it2.next();
					
					String AttrName = Attr.AttrName;
					
					if(! pCS)
						AttrName = AttrName.toLowerCase();
					
					// The name is recorded even when model 2 lacks the attribute, so the reverse
					// pass below does not report it a second time.
					AttrNames.add(AttrName);
					
					// Get attribute in model 2
					
					SnpsLdapModelAttr Attr2 = (SnpsLdapModelAttr) Elt2.EltAttrs.get(AttrName);
					
					if (Attr2 != null)
					{
						// A list/single mismatch is reported with model 2's ListOf value.
						if (Attr.ListOf != Attr2.ListOf)
						{	
							Differences.addResult(new SnpsLdapModelCRDifferentAttribute(EltName, AttrName, Attr2.ListOf));
						}
					}
					else
					{
						Differences.addResult(new SnpsLdapModelCRMissingAttribute(EltName, AttrName, false));
					}
					
				}
				
				// Iterate on the attributes of the elt in model 2 (the model we're verifying against)
				
				for(Iterator it2 = Elt2.EltAttrs.values().iterator(); it2.hasNext(); )
				{
					// Get attribute
					
					SnpsLdapModelAttr Attr = (SnpsLdapModelAttr) it2.next();
					
					String AttrName = Attr.AttrName;
					
					if(! pCS)
						AttrName = AttrName.toLowerCase();
					
					// Only attributes found in model 2 and never seen in model 1 are reported,
					// with the flag true marking them as missing from model 1.
					if(! AttrNames.contains(AttrName))
						Differences.addResult(new SnpsLdapModelCRMissingAttribute(EltName, AttrName, true));
					
				}
				
				// Build sets of links for comparisons
				
				Set TempLinks = new HashSet();
				
				// This is a set difference, computed one way and then the other. Link keys are
				// compared as stored, without lowercasing, whatever pCS says.
				TempLinks.addAll(Elt.Links.keySet());
				
				TempLinks.removeAll(Elt2.Links.keySet());
				
				// Iterate on the links of the model 1 
				
				for(Iterator it3 = TempLinks.iterator(); it3.hasNext(); )
				{
					// Get link
					
					Differences.addResult(new SnpsLdapModelCRMissingLink(EltName, (String) it3.next(), false));
					
				}

				// Build set the other way round
				
				TempLinks.clear();
				
				TempLinks.addAll(Elt2.Links.keySet());
				
				TempLinks.removeAll(Elt.Links.keySet());
				
				// Iterate on the links of the model 2
				
				for(Iterator it3 = TempLinks.iterator(); it3.hasNext(); )
				{
					// Get link
					
					Differences.addResult(new SnpsLdapModelCRMissingLink(EltName, (String) it3.next(), true));
					
				}
		
				// A null name attribute is normalised first, so null and its replacement value
				// compare equal instead of failing on equals.
				String NameAttr1 = SnpsStringTools.replaceNVL(Elt.NameAttribute);
				
				if(! pCS)
					NameAttr1 = NameAttr1.toLowerCase();
						
				String NameAttr2 = SnpsStringTools.replaceNVL(Elt2.NameAttribute);
				
				if(! pCS)
					NameAttr2 = NameAttr2.toLowerCase();
						
				if(! NameAttr1.equals(NameAttr2))
					Differences.addResult(new SnpsLdapModelCRDifferentElementNames(EltName));
			
			}
			else
			{
				// The flag false marks an element of model 1 that is absent from model 2.
				Differences.addResult(new SnpsLdapModelCRMissingElement(EltName, false));
					
			}
		
			
			
		}
		
		// Now iterate on the model 2 to find the elts missing in model 1
		
		for(Iterator it = pModel2.Elements.values().iterator(); it.hasNext(); )
		{
	
			// Get elt
			SnpsLdapModelElt Elt = (SnpsLdapModelElt) it.next();
	
			// The second pass only reports elements that model 1 never matched. Common elements
			// were already fully compared in the first pass.
			String EltName = Elt.EltName;
			
			if(! pCS)
				EltName = EltName.toLowerCase();
						
			// Check whether the elt was found in model 1
			
			if (EltNames.contains(EltName) == false)
				Differences.addResult(new SnpsLdapModelCRMissingElement(EltName, true));
	
		}
		return Differences;
	}
	

}
