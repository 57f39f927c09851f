package oracle.odi.domain.adapter.dimensional;

import oracle.odi.domain.adapter.relational.IColumn;

/**
 * ICubeUsesDimension.setLevel removes and re-creates key part uses, so references to an instance
 * do not survive a level change.
 */
public interface IKeyPartUse<U extends ICubeUsesDimension, K extends INaturalKeyMember, C extends IColumn, LA extends ILevelAttribute> {

    /**
     * <p>
     * Gets the position of the key part use.
     * </p>
     * 
     * @return the position of the key part use.
     */
    public int getPosition();

    public ICubeUsesDimension getCubeUsesDimension();

    public ILevelAttribute getSurrogateKeyUse();

    public INaturalKeyMember getNaturalKeyUse();

    public IColumn getBoundColumn();

    public IColumn getBoundErrorColumn();

    public void setBoundColumn(C col);

    public void setBoundErrorColumn(C col);

    public ILevelAttribute getLevelAttribute();

}
