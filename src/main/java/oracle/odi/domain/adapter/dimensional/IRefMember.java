package oracle.odi.domain.adapter.dimensional;

import oracle.odi.domain.adapter.IModelObjectBase;
import oracle.odi.domain.adapter.relational.IColumn;

/**
 * Describes an attribute used as a component in a Parent Reference.
 * <p>
 * To form a valid Level Attribute, the referenced natural key members and referencing parent key
 * attributes should have the same number of columns.
 * </p>
 * 
 * 
 * @see IParentRef
 */
public interface IRefMember<C extends IColumn>
                extends
                IModelObjectBase {

    public IParentRef getParentRef();

    public INaturalKeyMember getNaturalKeyMember();

    /**
     * The parent key attribute sits on the child level and holds the value matching
     * getNaturalKeyMember on the parent.
     */
    public ILevelAttribute getParentKeyAttribute();

    /**
     * Getters return the raw IColumn while setters take C, so a wrong column subtype is caught at
     * compile time only when setting.
     */
    public IColumn getBoundColumn();

    public void setBoundColumn(C funcColumn);

    public IColumn getBoundErrorColumn();

    public void setBoundErrorColumn(C funcColumn);

    public IColumn getBoundStagingColumn();

    public void setBoundStagingColumn(C funcColumn);
}
