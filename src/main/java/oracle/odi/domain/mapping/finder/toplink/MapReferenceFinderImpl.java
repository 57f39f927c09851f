package oracle.odi.domain.mapping.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.finder.IMapReferenceFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * <p>
 * Implementation of IMapReferenceFinder using the TopLink API.
 * </p>
 */
public class MapReferenceFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<MapReference>
    implements IMapReferenceFinder
{
    /**
     * <p>
     * Constructor with the MapReference class type argument.
     * </p>
     */
    public MapReferenceFinderImpl()
    {
        // Binds the base finder to MapReference. findAllReferences keeps rows whose
        // mShortcutRefObjGuid is null, so shortcut references are left out.
        super(MapReference.class);
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<MapReference> findAllReferences()
    {
        // Only a shortcut reference carries the shortcut's global id (SNP_MAP_REF.SC_GUID).
        return doFindAll(new ExpressionBuilder().get("mShortcutRefObjGuid").isNull()); //$NON-NLS-1$
    }

}
