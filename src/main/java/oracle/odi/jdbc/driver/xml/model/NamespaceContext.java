package oracle.odi.jdbc.driver.xml.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.xml.model.exceptions.PrefixExistsInContextException;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXPath;

/**
 * Represents a namespace context - this encapsulates mapping of prefixes to namespaces which may exist for painting a single node
 * Also includes a reference to the root of the node which owns this namespace context.
 * This namespace context is used for resolution of namespaces and for resolution of XPaths which include prefixed namespaces
 */
public class NamespaceContext {
    
    // Static context contains mappings of built-in namespaces such as xdt, xsd, xml, xshema-instance -
    // this will be the root of all namespace contexts
    public static final NamespaceContext staticContext = new NamespaceContext();

    static {
        // Put the list of built-in prefixes/namespace mappings here. More as required.
        registerBuiltInNamespaces();
    }

    // Prefix to URI mapping - an internal inverse mapping also exists to speed up look up setup
    private final Map<String, String> mPrefixToNamespaceURIMap = new LinkedHashMap<String, String>();

    /**
     * Reverse of the prefix map. A URI may have several prefixes, which are kept in the order they
     * were added; the first one is what the lookups return.
     */
    private final Map<String, ArrayList<String>> mNamespaceToPrefixMap = new LinkedHashMap<String, ArrayList<String>>();

    // XPath whose namespace context is this for, null if unknown
    protected OdiXPath mXPathForContext;

    // Parent namespace context for nested xpaths
    protected NamespaceContext mParentCtx;

    /**
     * Creates a new namespace context with an unknown xpath, within the static context
     */
    public NamespaceContext() { this(null, null); }
    public NamespaceContext(OdiXPath pXPath) { this(null, pXPath); }

    /**
     * Creates a new namespace context within the parent context for the specified xpath
     * @param parent
     * if null defaults to staticContext
     */
    public NamespaceContext(final NamespaceContext parent, final OdiXPath pXPath) {
        // Every context other than staticContext has a parent, so walking the chain always ends at
        // staticContext, whose own parent is null.
        mParentCtx = (parent != null ? parent : staticContext);
        mXPathForContext = pXPath;
    }

    /**
     * Adds a namespace
     * @param prefix
     * prefix which maps to the namespace. May be null or empty.
     * @param uri
     * the namespace URI
     * @throws PrefixExistsInContextException
     * if a prefix already exists in context
     */
    public void addNamespace(final String prefix, final String uri) throws PrefixExistsInContextException {
        // Only a non-null existing value counts as a clash, so a prefix already mapped to a null
        // uri can be added again; in that case the prefix is listed twice under null in the
        // reverse map.
        if (mPrefixToNamespaceURIMap.get(prefix) != null) {
            throw new PrefixExistsInContextException(ErrorMessageUtils.buildErrorMessage(
                "com.torrorix.jdbc.driver.resources.xmldrivermessages", "NamespaceContext.PrefixExists", prefix,
                mPrefixToNamespaceURIMap.get(prefix), uri));
        }

        mPrefixToNamespaceURIMap.put(prefix, uri);
        if (mNamespaceToPrefixMap.get(uri) == null) {
            mNamespaceToPrefixMap.put(uri, new ArrayList<String>());
        }

        mNamespaceToPrefixMap.get(uri).add(prefix);
    }

    /**
     * Returns a map of all prefixes to namespace URIs painted within this context - this is a combination of all namespaces painted higher in the hierarchy.
     * @return
     * a map of prefix to namespace map entries. May be empty but not null.
     */
    public Map<String, String> getAllNamespaceToPrefixMappings() {
        // build map from top-down so that mappings of nested contexts override those of their parents
        final Map<String, String> result = new LinkedHashMap<String, String>();
        // Maps are collected from the nearest context up to the root and then applied root first,
        // so nearer contexts win. For example, if the root maps p to A and the child maps p to B,
        // the result maps p to B.
        final List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        
        NamespaceContext c = this;
        while (c != null) {            
            // Contexts that are keyed on an XPath are skipped, so only contexts with an unknown
            // owner contribute. staticContext is one of these, so the built-in prefixes are always
            // included.
            if (!c.isKeyedOnXPath(null)) {
                maps.add(c.mPrefixToNamespaceURIMap);
            }            
            c = c.mParentCtx;            
        }
        
        final ListIterator<Map<String, String>> li = maps.listIterator(maps.size());
        while(li.hasPrevious()) {
            result.putAll(li.previous());
        }
        
        return result;
    }

    /**
     * Retrieves a namespace URI with the specified prefix painted in this context or higher-level containing context
     * @param prefix
     * a prefix which may or may not exist in the namespace map for the node which this context is associated with.
     * @return
     * null if namespace prefix does not exist in this context and any parent contexts
     */
    public String getNamespace(final String prefix) {
        String uri = null;

        NamespaceContext c = this;
        // Lookup stops at the nearest context that maps the prefix, even if an ancestor maps it
        // differently.
        while (uri == null && c != null) {
            uri = c.mPrefixToNamespaceURIMap.get(prefix);
            c = c.mParentCtx;
        }

        return uri;
    }

    /**
     * Searches for a prefix for the given namespace URI painted in this context or higher-level containing context
     * @param uri
     * a namespace URI which may or may not exist in the namespace map for the node which this context is associated with.
     * @return
     * any prefixes existing in the painted context(s) for this node which point to it.
     */
    public String[] getPrefix(final String uri) {
        // Prefixes are gathered from every level, nearest first, so the same prefix can appear
        // more than once.
        final List<String> foundPrefixes= new ArrayList<String>();
        
        NamespaceContext c = this;
        while (c != null) {            
            if (c.mNamespaceToPrefixMap.containsKey(uri)) {
                foundPrefixes.addAll(c.mNamespaceToPrefixMap.get(uri));
            }          
            c = c.mParentCtx;            
        }

        return foundPrefixes.toArray(new String[foundPrefixes.size()]);
    }


    /**
     * @param uri
     * namespace URI to look up
     * @return
     * the first prefix registered for the specified namespace within this context.
     * Returns null if prefix does not exist within this context & may or may not be painted within higher-level containing context(s).
     */
    public String getPrefixInCurrentContext(String uri) {
        final ArrayList<String> result = mNamespaceToPrefixMap.get(uri);
        
        return (result == null || result.isEmpty()) ? null : result.get(0);
    }
    
    /**
     * Searches for the closest prefix for the given namespace URI within this context and any higher-level containing context(s)
     * @param uri
     * namespace URI to find the closest prefix to, may exist in the namespace map for the node which this context is associated with.
     * @return
     * the closest prefix to which one of the parent namespaces is painted. If none of the contexts in the hierarchy have the specified namespace painted in, returns null.
     */
    public String getClosestPrefix(String uri) {
        NamespaceContext c = this;
        while (c != null) {            
            if (c.mNamespaceToPrefixMap.containsKey(uri)) {
                // Safe to call get(0) here: a key is only ever created together with its first
                // prefix.
                return c.mNamespaceToPrefixMap.get(uri).get(0);
            }
            c = c.mParentCtx;            
        }        
        
        return null;
    }

    /**
     * @return
     * returns the parent node containing this namespace context
     */
    public NamespaceContext getParent() {
        return mParentCtx;
    }

    /**
     * Checks if a namespace context is owned by a particular XPath.
     * This can be useful when deciding the most suitable place to paint a namespace into.
     * No namespace may be owned by nodes which may get deleted without falling-back to a valid parent namespace context.
     * There is no facility in the class to update namespace contexts which may become obsolete
     * Checking ownership of the namespace context may not always be possible.
     *
     * @param pXPath
     * may be null, in which case we check if the context owner is unknown
     * @return
     * true if owner of namespace context matches specified XPath, otherwise false.
     * Returns true if both the specified xpath & the XPath which owns the namespace context is null.
     */
    public boolean isKeyedOnXPath(final OdiXPath pXPath) {
        // Ownership uses OdiXPath.equals. A null argument matches only a context whose owner is
        // unknown.
        return (pXPath == null) ? mXPathForContext == null : pXPath.equals(mXPathForContext);
    }

    /**
     * Populate static context with registered namespaces
     */
    private static void registerBuiltInNamespaces() {
        try {
            staticContext.addNamespace("xml", "http://www.w3.org/XML/1998/namespace");
            staticContext.addNamespace("xs", "http://www.w3.org/2001/XMLSchema");
            // xs and xsd both map to the same schema URI, so getPrefix for that URI returns both,
            // with xs first.
            staticContext.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
            staticContext.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            staticContext.addNamespace("xdt", "http://www.w3.org/2004/07/xpath-datatypes");
        } catch (PrefixExistsInContextException e) {
            // Ignore - it would be an error if any exceptions occurred here
        }
    }
}
