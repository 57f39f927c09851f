/*
 * Identifies a context by name and code, which locations use to resolve physical schemas.
 */
package oracle.odi.domain.adapter.topology;

import oracle.odi.domain.adapter.IModelObject;

/**
 * IContext
 *
 */
public interface IContext extends IModelObject
{
    @Override
    String getName();
    
    String getCode();
}
