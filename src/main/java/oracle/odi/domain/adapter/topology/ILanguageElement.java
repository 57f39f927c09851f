/*
 * Names one element of a language, its expression and its sub-language. getImplementation returns
 * the form that the given technology provides for it.
 */
package oracle.odi.domain.adapter.topology;

import oracle.odi.domain.adapter.IModelObject;

/**
 * ILanguageElement.
 *
 */

public interface ILanguageElement extends IModelObject
{
    @Override
    String getName();
    
    String getExpression();
    
    ISubLanguage getSubLanguage();
    
    ILanguageElementImpl getImplementation(ITechnology technology);
}
