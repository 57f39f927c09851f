/*
 * Groups part of a language's elements under a name, display name and type. It flags whether they
 * may be used in filters, from clauses, tasks and mappings.
 */
package oracle.odi.domain.adapter.topology;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.IModelObject;

/**
 * ISubLanguage.
 *
 */

public interface ISubLanguage extends IModelObject
{

    @Override
    String getName();
    
    String getDisplayName();
    
    String getType();
    
    boolean canBeUsedInFilter();
    
    boolean canBeUsedInFrom();
    
    boolean canBeUsedInTask();
    
    boolean canBeUsedInMapping();
       
    ILanguage getLanguage();
    
    Collection<? extends ILanguageElement> getLanguageElements();

    List<ILanguageElement> getLanguageElementsForTechnology(ITechnology technology);
}
