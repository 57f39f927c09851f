/*
 * Represents a topology context by its names alone; the code is the qualified name, and
 * getRealObject yields the instance itself.
 */
package oracle.odi.domain.mapping.placeholders;

import oracle.odi.domain.adapter.topology.IContext;

public class ContextPlaceHolder extends ModelObjectPlaceHolder implements IContext {

    public ContextPlaceHolder(final String name, final String qualifiedName, final String adapterName) {
        super(name, qualifiedName, adapterName);
    }


    @Override
    public String getDomainInterfaceType() {
        return IContext.class.getCanonicalName();
    }

    @Override
    public String getCode() {
        // The qualified name doubles as the context code, so the short name plays no part in it.
        return getQualifiedName();
    }

    @Override
    public IContext getRealObject() {
        return this;
    }
}
