/*
 * Navigation data for dimensional model nodes: it has only an empty public constructor, takes its
 * behavior from NavigationDataImpl and lists five navigation-data interfaces.
 */
package oracle.odi.core.service.navigation;

class OdiDimensionalModelNavData extends NavigationDataImpl implements IChangeNavData
                                                   , IMemoNavData
                                                   , IMarkerNavData
                                                   , IVcsNavData
                                                   , IMissingReferenceNavData
{
  public OdiDimensionalModelNavData()
  {

  }

}
