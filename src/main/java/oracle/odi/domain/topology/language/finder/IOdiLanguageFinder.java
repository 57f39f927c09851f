package oracle.odi.domain.topology.language.finder;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.language.OdiLanguage;

/**
 *
 * Finder for {@link OdiLanguage} Entities. 
 * <BR>
 *
 */
public interface IOdiLanguageFinder extends IFinder {
    
    /**
     * Find a OdiLanguage by its name
     * @param pName Language Name
     * @return OdiLanguage or null if not found
     */
    public OdiLanguage findByName(String pName);
}
