/*
 * Navigation data for diagram nodes: it adds no members of its own, takes its behavior from
 * NavigationDataImpl and lists five navigation-data interfaces.
 */
package oracle.odi.core.service.navigation;

class OdiDiagramInfoNavData extends NavigationDataImpl implements IChangeNavData
                                                                , ILockNavData
                                                                , IMemoNavData
                                                                , IMarkerNavData
                                                                , IMissingReferenceNavData
{



 }
