/*
 * Adds to a language the element implementations it provides and a compatibility flag.
 * ITechnology.getImplementedLanguages returns this type.
 */
package oracle.odi.domain.adapter.topology;

import java.util.Collection;

/**
 * ILanguageImpl.
 * 
 * 
 */

public interface ILanguageImpl extends ILanguage
{
    Collection<? extends ILanguageElementImpl> getImplementedElements();
    
    @Override
    ILanguage getOverriddenLanguage();
    
    boolean isCompatible();
}
