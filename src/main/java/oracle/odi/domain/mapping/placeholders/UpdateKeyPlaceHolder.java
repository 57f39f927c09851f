/*
 * Represents a key by name and qualified name only, with no location in any context. getColumns
 * yields null rather than an empty list, and getRealObject returns the instance itself.
 */
package oracle.odi.domain.mapping.placeholders;

import java.util.List;

import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;

public class UpdateKeyPlaceHolder extends ModelObjectPlaceHolder implements IKey {

    public UpdateKeyPlaceHolder(String name, String qualifiedName, String adapterName) {
        super(name, qualifiedName, adapterName);
    }

    @Override
    public ILocation getObjectLocation(IContext context) {
        return null;
    }

    @Override
    public String getDomainInterfaceType() {
        return IKey.class.getCanonicalName();
    }

    @Override
    public List getColumns() {
        return null;
    }

    /**
     * None of the kind flags holds, so the key is reported as neither an alternate, primary nor
     * index key, and both flow and static checks read as disabled.
     */
    @Override
    public boolean isAK() {
        return false;
    }

    @Override
    public boolean isPK() {
        return false;
    }

    @Override
    public boolean isIndex() {
        return false;
    }

    @Override
    public boolean isFlowCheckEnabled() {
        return false;
    }

    @Override
    public boolean isStaticCheckEnabled() {
        return false;
    }

    @Override
    public IKey getRealObject() {
        return this;
    }
}
