package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.model.AbstractXmlModel;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelElt;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlAmbiguousNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlConflictingNamespacesException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateElementException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.xml.model.exceptions.IllegalMethodUseException;

/**
 * XML Model with additional ODI specific XPath information.
 */
public class OdiXmlModel extends AbstractXmlModel implements IOdiXmlModel {

	/**
	 * Every model element is keyed by its XPath, in insertion order. addElement keeps each XPath
	 * unique.
	 */
	private Map<OdiXPath, OdiXmlModelElt> mXPathToEltMap = new LinkedHashMap<OdiXPath, OdiXmlModelElt>();
	/**
	 * A table name chosen by the user for an XPath. It is filled only through
	 * setUserSpecifiedTableName, which also updates the reverse index below.
	 */
	private Map<OdiXPath, String> mXPathToUserTablename = new LinkedHashMap<OdiXPath, String>();
	/**
	 * A reverse index from table name to XPaths, in the order they were added. Several XPaths may
	 * share one table name, and duplicates are not filtered.
	 */
	private Map<String, List<OdiXPath>> mTableNameToXPaths = new LinkedHashMap<String, List<OdiXPath>>();

	/**
	 * Map of XPath to Namespace for namespaces used locally by elements.
	 */
	private Map<OdiXPath, ISnpsXmlNamespace> mLocalNamespaces = new LinkedHashMap<OdiXPath, ISnpsXmlNamespace>();

	/** {@inheritDoc} */
	@Override
	public void addNamespace(ISnpsXmlNamespace pNamespace)
	        throws SnpsXmlConflictingNamespacesException {
		super.addNamespace(pNamespace);
	}

	/** {@inheritDoc} */
	@Override
	public void setRoot(SnpsXmlModelElt pRoot) throws SnpsXmlElementNotFoundException,
	        SnpsXmlNamespaceNotFoundException, SnpsXmlAmbiguousNameException {
		// This stores the root directly and skips any checks the base class may perform on it.
		this.mRoot = pRoot;
	}

	/**
	 * {@inheritDoc} This method is not allowed for this class, use the other
	 * one
	 */
	@Override
	public void addElement(SnpsXmlModelElt pElt) throws SnpsXmlDuplicateElementException,
	        SnpsXmlNamespaceNotFoundException {
		// Every element must be registered with its XPath, so the inherited single-argument form
		// is blocked. Use addElement(OdiXmlModelElt, boolean).
		throw new IllegalMethodUseException("addElement", new Throwable());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param pIsGlobal
	 *            if true then register in global Qname list
	 */
	@Override
	public void addElement(OdiXmlModelElt pElt, boolean pIsGlobal)
	        throws SnpsXmlNamespaceNotFoundException {
		if (pIsGlobal) {
			try {
				super.addElement(pElt);
			} catch (SnpsXmlDuplicateElementException e) {
				// Suppress the exception here: elements sharing a global name
				// are still tracked by their XPath below.
			}
		}

		// *** Add the element to the list of XPaths ***
		// First check if it is already included

		OdiXmlModelElt alreadySeen = mXPathToEltMap.get(pElt.getXPath());
		
		// The same XPath must not be used by two different model elements.
		if (alreadySeen == null) {
			// Registration by XPath happens whether or not the element is global. A duplicate
			// global name is tolerated, but a duplicate XPath is not.
			mXPathToEltMap.put(pElt.getXPath(), pElt);
			
		}
		else
		{
			// This exception is unchecked, so a second element with an XPath already in use aborts
			// model building. The message names the XPath in abbreviated form.
			throw new RuntimeException(ErrorMessageUtils.buildErrorMessage(
			        "com.torrorix.jdbc.driver.resources.xmldrivermessages",
			        "OdiXmlModel.XPathAlreadySeen", alreadySeen.getXPath().toAbbrString(),alreadySeen));
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getUserSpecifiedTableName(OdiXPath xpath) {
		return mXPathToUserTablename.get(xpath);
	}

	/** {@inheritDoc} */
	@Override
	public Set<OdiXPath> getAllElementXPaths() {
		return Collections.unmodifiableSet(mXPathToEltMap.keySet());
	}

	/** {@inheritDoc} */
	@Override
	public OdiXmlModelElt getElement(OdiXPath xpath) throws SnpsXmlElementNotFoundException {
		OdiXmlModelElt result = mXPathToEltMap.get(xpath);
		if (result != null) {
			return result;
		} else {
			throw new SnpsXmlElementNotFoundException(xpath.toString());
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<OdiXPath> getXPathsForUserSpecifiedTableName(String pTablename) {
		// Returns null, not an empty list, for a table name that was never registered.
		return mTableNameToXPaths.get(pTablename);
	}

	void addTableInfo(String pTableName, OdiXPath pXPath) {
		// The list for a table name is created on first use, and later XPaths are appended to it.
		if (mTableNameToXPaths.get(pTableName) == null) {
			mTableNameToXPaths.put(pTableName, new ArrayList<OdiXPath>());
		}
		mTableNameToXPaths.get(pTableName).add(pXPath);
	}

	void setUserSpecifiedTableName(OdiXPath xpath, String tableName) {
		mXPathToUserTablename.put(xpath, tableName);
		addTableInfo(tableName, xpath);
	}

	Map<OdiXPath, String> getUserSpecifiedTableNames() {
		return Collections.unmodifiableMap(mXPathToUserTablename);
	}

}
