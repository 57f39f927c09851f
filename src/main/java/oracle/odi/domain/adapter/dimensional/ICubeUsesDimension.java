package oracle.odi.domain.adapter.dimensional;

import java.util.List;

/**
 * getCube and getLevel return raw types, so getting back C or L takes a cast. setLevel is the only
 * method here bound to L.
 */
public interface ICubeUsesDimension<C extends ICube, K extends IKeyPartUse, L extends ILevel> {

    public void setRole(String role);

    public String getRole();

    /**
     * There is no setter for position here. Order is changed through
     * ICube.moveCubeUsesDimensionAfter and moveCubeUsesDimensionBefore.
     */
    public int getPosition();

    public ICube getCube();

    public ILevel getLevel();

    /**
     * Associates this dimension use to a level.
     * <p>
     * The granularity of the cube uses the dimension with the passed level.
     * </p>
     * <p>
     * Note that setting the level on this cube uses dimension object will remove and re-create
     * associated key part use objects.
     * </p>
     * <p>
     * Warning! This operation will remove the shortcuts (mapping) associated to the key part use
     * objects.
     * </p>
     * 
     * 
     * @param level The level to associate with this dimension use.
     */
    public void setLevel(L level);

    /**
     * setLevel removes and re-creates these objects, so references taken from this list before a
     * level change may point at removed key part uses.
     */
    public List<K> getKeyPartUses();

    public List<K> getOrderedKeyPartUses();

    /**
     * <p>
     * Find a key part use on a dimension by name.
     * </p>
     * 
     * @param name The name of the dimension use key part.
     * 
     * @return The dimension use key part corresponding to the passed name or {@code null} if the
     *         key part use cannot be found.
     * 
     */
    public IKeyPartUse findKeyPartUse(String name);

    public void addKeyPartUse(K kpu);

    public void removeKeyPartUse(K kpu);

}
