/*
 * Navigation data for dimension nodes: it has only an empty public constructor, takes its behavior
 * from NavigationDataImpl and lists six navigation-data interfaces.
 */
package oracle.odi.core.service.navigation;

class OdiDimensionNavData extends NavigationDataImpl implements IChangeNavData
                                                   , IMemoNavData
                                                   , IMarkerNavData
                                                   , IQualifyingNamesNavData
                                                   , IVcsNavData
                                                   , IMissingReferenceNavData
{
  public OdiDimensionNavData()
  {

  }

}
