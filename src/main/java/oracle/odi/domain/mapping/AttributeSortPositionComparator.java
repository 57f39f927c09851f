package oracle.odi.domain.mapping;

import java.util.Comparator;

import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IColumn;

/**
 * Class used to sort attribute lists so that the order matches datastore attribute positions
 */
class AttributeSortPositionComparator implements Comparator<MapAttribute>
{
    /**
     * Default constructor.
     */
    public AttributeSortPositionComparator()
    {
        super();
    }

    /**
     * Compares positions of attribute bound object(columns), or the attribute itself if no data store
     * binding.
     *
     * @param o1
     *            - The first element to be compared.
     * @param o2
     *            - The second element to be compared.
     * @return A negative integer, zero, or a positive integer as the first argument is less than,
     *         equal to, or greater than the second.
     */
    public int compare(MapAttribute o1, MapAttribute o2)
    {
        // Both positions stay null if reading either one throws, and nulls sort first below.
        Integer pos1 = null;
        Integer pos2 = null;

        try
        {
            // Check if attributes are bound and then get the column position
            IModelObject boundObj1 = o1.getBoundObject();
            IModelObject boundObj2 = o2.getBoundObject();
            // A column binding wins over the attribute's own position, so bound attributes follow
            // datastore column order.
            if (boundObj1 != null && (boundObj1 instanceof IColumn))
            {
                IColumn col1 = (IColumn) boundObj1;

                pos1 = col1.getPosition();
            }
            else
            {
                pos1 = o1.getPosition();
            }

            if (boundObj2 != null && (boundObj2 instanceof IColumn))
            {
                IColumn col2 = (IColumn) boundObj2;

                pos2 = col2.getPosition();
            }
            else
            {
                pos2 = o2.getPosition();
            }
        }
        catch (Exception ex)
        {
            // Failures are printed and swallowed so that a sort never aborts; the pair then falls
            // through to the null ordering.
            ex.printStackTrace();
        }

        if (pos1 == null && pos2 == null)
        {
            // both are null - equal
            return 0;
        }

        // A null position sorts before any real position, so unpositioned attributes come first.
        if (pos1 == null)
        {
            return -1;
        }

        if (pos2 == null)
        {
            return 1;
        }

        // Example: column positions 3 and 7 give a negative result, placing the first attribute
        // earlier.
        return pos1.compareTo(pos2);
    }

}
