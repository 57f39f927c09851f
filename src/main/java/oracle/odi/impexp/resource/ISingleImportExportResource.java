package oracle.odi.impexp.resource;

/**
 * A resource that holds a single ODI object
 */
public interface ISingleImportExportResource extends IImportExportResource {
    
}
