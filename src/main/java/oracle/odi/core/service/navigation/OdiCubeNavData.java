/*
 * Navigation node for a cube, adding no fields of its own; only its declared interfaces differ
 * from the base node data.
 */
package oracle.odi.core.service.navigation;

/**
 * OdiCube navigation data.
 */
class OdiCubeNavData extends NavigationDataImpl implements IChangeNavData, ILockNavData, IMemoNavData, IMarkerNavData,
        IQualifyingNamesNavData, IVcsNavData, IMissingReferenceNavData
{
    public OdiCubeNavData()
    {
        super();
    }
}
