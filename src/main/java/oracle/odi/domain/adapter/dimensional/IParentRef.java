package oracle.odi.domain.adapter.dimensional;

import java.util.List;

import oracle.odi.domain.adapter.EnumAdapter;
import oracle.odi.domain.adapter.IModelObject;

/**
 * A parent reference defines the relationships among levels.
 * 
 * 
 * 
 */
public interface IParentRef<L extends ILevel, M extends IRefMember, SCD2ParRefType extends Enum>
                extends
                IModelObject {

    public String getName();

    public void setName(String name);

    public void setDescription(String description);

    public String getDescription();

    public List<M> getRefMembers();

    /**
     * This is the child level that owns the reference. getReferencedParentLevel is the level it
     * points to.
     */
    public L getLevel();

    /**
     * May be the direct parent or a grandparent level, since a parent reference can skip levels.
     */
    public L getReferencedParentLevel();

    public void setReferencedParentLevel(L referentLevel);

    public SCD2ParRefType getParentRefSCD2Type();

    /**
     * Pairs a natural key member of the referenced level with its ref member. Ref members and
     * natural key members must match in count for the reference to be valid.
     */
    public M findRefMember(INaturalKeyMember<?> natKeyMember);

    static class SCD2ParentRefType extends EnumAdapter {
        /**
         * Both constants below are requested through valueOf with this class name.
         */
        static final String CLASS = "oracle.odi.domain.dimension.OdiParentRef$SCD2ParentRefType";

        /**
         * No SCD Type 2 behavior requested, this is the default behavior, updates will simply
         * overwrite the current parent row.
         */
        public static final Enum NONE = valueOf(CLASS, "NONE");
        /**
         * Activates the SCD Type 2 logic. When an SCD2 parent is referenced one of its parent,
         * updates to the child(rows) will propagate changes to the parent part of the reference.
         * For example,if we have an SCD2 level "City" attribute "cityname" in a hierarchy
         * Country->Sate->City. Any change to the cityname (target sequence of events: insert new
         * reocrd for the requested updated attribute the State changes will be enabled for
         * selction data stores of City level displaying changes from the newly inserted rows to all
         * corresponding States
         */
        public static final Enum SCD2_TRIGGER = valueOf(CLASS, "SCD2_TRIGGER");
    }
}
