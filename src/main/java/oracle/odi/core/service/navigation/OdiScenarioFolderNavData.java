/*
 * Marks scenario folder nodes with change, VCS and missing-reference support, and adds no members.
 */
package oracle.odi.core.service.navigation;

class  OdiScenarioFolderNavData extends NavigationDataImpl implements IChangeNavData, IVcsNavData, IMissingReferenceNavData {

}
