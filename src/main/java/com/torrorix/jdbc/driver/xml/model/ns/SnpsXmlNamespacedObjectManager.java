package com.torrorix.jdbc.driver.xml.model.ns;

import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlMalformedQNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlUnknownNSPrefixException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Namespace manager over prefix/URI maps, with the helpers that split and build the raw names
 * ("prefix:localName") of namespaced objects.
 */
public class SnpsXmlNamespacedObjectManager implements ISnpsXmlNamespaceManager
{
    /**
     * Linked maps keep the declaration order. getAllURIs, and so the xmlns declarations on the
     * root, follow it.
     */
    private Map<String, String> mPrefixToURI = new LinkedHashMap<String, String>();
    private Map<String, String> mURIToPrefix = new LinkedHashMap<String, String>();

    public void declarePrefix(String pPrefix, String pURI)
    {
        mPrefixToURI.put(pPrefix, pURI);
        // The first prefix of a URI stays its alias. Declaring p1 then p2 for u gives the alias
        // p1, while both prefixes resolve to u.
        if (!mURIToPrefix.containsKey(pURI))
        {
            mURIToPrefix.put(pURI, pPrefix);
        }
    }

    public String getURI(String pPrefix) throws SnpsXmlUnknownNSPrefixException
    {
        String uri = mPrefixToURI.get(pPrefix);
        if (uri == null)
        {
            throw new SnpsXmlUnknownNSPrefixException(pPrefix);
        }
        return uri;
    }

    public String getAlias(String pURI)
    {
        return mURIToPrefix.get(pURI);
    }

    public Set<String> getAllURIs()
    {
        // This is the live key set of the map, so later declarations show up in it.
        return mURIToPrefix.keySet();
    }

    /**
     * Splits a raw name: "ns1:item" gives {"ns1", "item"}, "item" gives {"", "item"}.
     *
     * @throws SnpsXmlMalformedQNameException for a null name, an empty part or more than one colon
     */
    public static String[] splitToPrefixAndLocalName(String pRawName) throws SnpsXmlMalformedQNameException
    {
        if (pRawName == null)
        {
            throw new SnpsXmlMalformedQNameException(pRawName);
        }
        int colon = pRawName.indexOf(':');
        if (colon < 0)
        {
            if (pRawName.length() == 0)
            {
                throw new SnpsXmlMalformedQNameException(pRawName);
            }
            return new String[] {"", pRawName};
        }
        // ":x", "x:" and "a:b:c" are all rejected. Only a single colon with text on both sides
        // splits.
        if (colon == 0 || colon == pRawName.length() - 1 || pRawName.indexOf(':', colon + 1) >= 0)
        {
            throw new SnpsXmlMalformedQNameException(pRawName);
        }
        return new String[] {pRawName.substring(0, colon), pRawName.substring(colon + 1)};
    }

    /**
     * Builds "prefix:localName", or the local name alone for a null or empty prefix.
     */
    public static String createQName(String pPrefix, String pLocalName)
    {
        // A null or empty prefix means no namespace, or the default one. createQName(null, "item")
        // gives "item".
        if (pPrefix == null || pPrefix.length() == 0)
        {
            return pLocalName;
        }
        return pPrefix + ":" + pLocalName;
    }
}
