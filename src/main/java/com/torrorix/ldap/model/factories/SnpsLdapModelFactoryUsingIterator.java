package com.torrorix.ldap.model.factories;

import com.torrorix.ldap.ldapmanager.SnpsLdapContextIterator;
import com.torrorix.ldap.ldapmanager.SnpsLdapNavigationException;
import com.torrorix.ldap.model.SnpsLdapModel;
import com.torrorix.ldap.model.SnpsLdapModelAttr;
import com.torrorix.ldap.model.SnpsLdapModelElt;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * Builds an LDAP model from the entries of a directory. An entry belongs to the element named by
 * the last value of its objectClass; the element takes the attributes of its entries (a list
 * when an entry has several values), the attribute naming them, and links to the elements of
 * the entries found right under them.
 */
public class SnpsLdapModelFactoryUsingIterator
{
    private static final String OBJECT_CLASS = "objectClass";

    /**
     * @param pRoot root context
     * @param pIterator walks the entries
     * @param pCs names are case sensitive
     * @param pHasdn each element gets a "dn" attribute
     * @param pLogger logger
     */
    public static SnpsLdapModel buildModel(DirContext pRoot, SnpsLdapContextIterator pIterator, boolean pCs, boolean pHasdn, Logger pLogger)
            throws NamingException, SnpsLdapModelFactoryBadEntryException, SnpsLdapNavigationException
    {
        // Element keys follow pCs, while entry names follow the iterator's own case setting.
        SnpsLdapModel model = new SnpsLdapModel(pRoot.getNameInNamespace());
        // entry name -> element, then entry name -> parent entry name
        Map<String, SnpsLdapModelElt> entryElts = new HashMap<String, SnpsLdapModelElt>();
        Map<String, String> entryParents = new HashMap<String, String>();
        // Entries may come in any order, so links are made only after all entries are read.
        NamingEnumeration<SearchResult> entries = pIterator.getEntries(pRoot);
        while (entries.hasMore())
        {
            SearchResult entry = entries.next();
            Attributes attrs = entry.getAttributes();
            Attribute objectClass = attrs.get(OBJECT_CLASS);
            // Every entry needs at least one objectClass value; the exception message is the
            // entry's name.
            if (objectClass == null || objectClass.size() == 0)
            {
                throw new SnpsLdapModelFactoryBadEntryException(entry.getName());
            }
            // The last value, in the order the directory returns them, picks the element.
            String eltName = String.valueOf(objectClass.get(objectClass.size() - 1));
            String eltKey = pCs ? eltName : eltName.toLowerCase();
            SnpsLdapModelElt elt = (SnpsLdapModelElt) model.Elements.get(eltKey);
            if (elt == null)
            {
                elt = new SnpsLdapModelElt(eltKey);
                model.Elements.put(eltKey, elt);
                // The "dn" attribute is added only once, when the element is created.
                if (pHasdn)
                {
                    elt.EltAttrs.put("dn", new SnpsLdapModelAttr("dn", false));
                }
            }
            LdapName name = new LdapName(entry.getName());
            // The root has an empty name, so it gets no name attribute and no parent, but it is
            // still recorded below under the empty name.
            if (name.size() > 0)
            {
                // Example: for "cn=a,ou=b", index 0 of LdapName is "ou=b", so the last RDN is
                // "cn=a". The name attribute is "cn" and the parent is "ou=b". Each entry
                // overwrites the name attribute of its element, so the last entry's wins.
                elt.NameAttribute = name.getRdn(name.size() - 1).getType();
                entryParents.put(pIterator.normalize(name.toString()), pIterator.normalize(name.getPrefix(name.size() - 1).toString()));
            }
            // Every name put in entryParents is also put here, so a child lookup below never
            // misses.
            entryElts.put(pIterator.normalize(name.toString()), elt);
            for (NamingEnumeration<? extends Attribute> it = attrs.getAll(); it.hasMore(); )
            {
                Attribute attr = it.next();
                // objectClass is left out of the attributes whatever the case setting.
                if (OBJECT_CLASS.equalsIgnoreCase(attr.getID()))
                {
                    continue;
                }
                String attrKey = pCs ? attr.getID() : attr.getID().toLowerCase();
                SnpsLdapModelAttr modelAttr = (SnpsLdapModelAttr) elt.EltAttrs.get(attrKey);
                if (modelAttr == null)
                {
                    elt.EltAttrs.put(attrKey, new SnpsLdapModelAttr(attrKey, attr.size() > 1));
                }
                else if (attr.size() > 1)
                {
                    modelAttr.ListOf = true;
                }
            }
            pLogger.log(Level.FINEST, entry.getName() + " -> " + eltKey);
        }
        // A direct child of the root has the empty name as parent, which maps to the root's
        // element.
        for (Map.Entry<String, String> child : entryParents.entrySet())
        {
            SnpsLdapModelElt parentElt = entryElts.get(child.getValue());
            // A parent that is not among the entries gives no link.
            if (parentElt != null)
            {
                SnpsLdapModelElt childElt = entryElts.get(child.getKey());
                // Links are keyed by element name, so many entries of the same two kinds give a
                // single link.
                parentElt.Links.put(childElt.EltName, childElt);
            }
        }
        return model;
    }
}
