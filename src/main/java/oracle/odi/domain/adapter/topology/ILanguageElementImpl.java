/*
 * Holds a language element's implementation string and links back to that element.
 * ILanguageElement.getImplementation returns this type for each technology.
 */
package oracle.odi.domain.adapter.topology;

import oracle.odi.domain.adapter.IModelObject;

/**
 * ILanguageElementImpl.
 * 
 */

public interface ILanguageElementImpl extends IModelObject
{
    @Override
    String getName();
    
    String getImplementationString();
    
    ILanguageElement getLanguageElement();
    
    boolean isException();
}
