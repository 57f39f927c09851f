package oracle.odi.core.service.navigation;

/**
 * Uses parent class
 */
class OdiSKMNavData extends OdiProcedureNavData {
}
