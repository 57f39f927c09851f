/*
 * Represents a logical schema by a single name that serves as both name and qualified name. It
 * resolves no technology, and no physical schema for any context, and returns itself as the real
 * object.
 */
package oracle.odi.domain.mapping.placeholders;

import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;

public class LogicalSchemaPlaceHolder extends ModelObjectPlaceHolder implements ILogicalSchema {

    public LogicalSchemaPlaceHolder(final String name, final String adapterName) {
        super(name, name, adapterName);
    }


    @Override
    public String getDomainInterfaceType() {
        return ILogicalSchema.class.getCanonicalName();
    }

    @Override
    public ITechnology getTechnology() {
        return null;
    }

    @Override
    public IPhysicalSchema getPhysicalSchema(IContext pContext) {
        return null;
    }

    @Override
    public ILogicalSchema getRealObject() {
        return this;
    }
}
