package oracle.odi.domain.mapping.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.mapping.MappingDataType;

/**
 * <p>
 * Finder for MappingDataType, with no queries of its own; it relies on the base finder bound to
 * MappingDataType.
 * </p>
 */
public class MappingDataTypeFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<MappingDataType>
{
    /**
     * <p>
     * Constructor with the MappingDataType class type argument.
     * </p>
     */
    public MappingDataTypeFinderImpl()
    {
        // All queries come from the base finder, which this binding restricts to MappingDataType.
        super(MappingDataType.class);
    }

}
