/*
 * Names a logical schema of one technology and maps it, for each context, to a physical schema.
 */
package oracle.odi.domain.adapter.topology;

import oracle.odi.domain.adapter.IModelObject;

/**
 * ILogicalSchema
 *
 */
public interface ILogicalSchema extends IModelObject
{
    @Override
    String getName();
    
    ITechnology getTechnology();
    
    IPhysicalSchema getPhysicalSchema(IContext context);
}
