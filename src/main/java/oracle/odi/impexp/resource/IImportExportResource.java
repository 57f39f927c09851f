package oracle.odi.impexp.resource;

/**
 * A resource which is able to provide object data to be imported into the ODI
 * repository
 */
public interface IImportExportResource {
    
}
