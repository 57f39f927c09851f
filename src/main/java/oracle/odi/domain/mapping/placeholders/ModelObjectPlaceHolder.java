/*
 * Base type holding the name, qualified name and adapter name fixed at construction, while
 * reporting no global or numeric identifiers. Subclasses override the package-private
 * getRealObject with a public, narrower return type.
 */
package oracle.odi.domain.mapping.placeholders;

import oracle.odi.domain.adapter.IModelObject;

public abstract class ModelObjectPlaceHolder implements IModelObject {
    /* (non-Javadoc)
     * @see oracle.odi.domain.adapter.IModelObject#getGlobalId()
     */
    @Override
    public String getGlobalId() {
        return null;
    }

    @Override
    @Deprecated
    public Integer getNumericId() {
        return null;
    }

    @Override
    public Number getBigNumericId() {
        return null;
    }

    
    private String mAdapterName;
    private String mName;
    private String mQualifiedName;

    /**
     * The fields are assigned only here and have no setters, so the names stay fixed for the
     * object's lifetime.
     */
    public ModelObjectPlaceHolder(final String name, final String qualifiedName, final String adapterName) {
        mAdapterName = adapterName;
        mName = name;
        mQualifiedName = qualifiedName;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getQualifiedName() {
        return mQualifiedName;
    }

    /**
     * Returns the real object behind this placeholder.
     */
    abstract IModelObject getRealObject();
}
