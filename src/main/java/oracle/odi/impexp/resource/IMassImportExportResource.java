package oracle.odi.impexp.resource;

/**
 * An import export resource capable of handling several objects at once
 */
public interface IMassImportExportResource extends IImportExportResource {

}
