package oracle.odi.core.service.navigation;

/**
 * Navigation data of a procedure option.
 * <p/>
 */
class ProcedureOptionNavData extends NavigationDataImpl implements IQualifyingNamesNavData {
}
