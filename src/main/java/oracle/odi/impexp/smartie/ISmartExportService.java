package oracle.odi.impexp.smartie;

import java.io.IOException;
import java.util.List;

import oracle.odi.impexp.EncodingOptions;

/**
 * the interface for Smart Export service
 */
public interface ISmartExportService {

    /**
     * Creates a zip file which includes all XML export files
     * @param objectList the list of objects to be exported 
     * @param pDirName node directory
     * @param pZipName file name component
     * @param pOverwrite overwrite existing files
     * @param pExportShortcuts whether to export shortcut objects or not
     * @param pEncodingOptions the encoding and language to be used for the export file
     * @param compress			whether the result file must be compressed
     * @param objectTypes types of dependencies to be extracted
     * @throws IOException in case of file write error
     * @deprecated use the encryption alternative
     */
    @Deprecated
	void exportToXml(
    		List<ISmartExportable> objectList, 
            String pDirName, String pZipName, boolean pOverwrite,
            boolean pExportShortcuts, 
            EncodingOptions pEncodingOptions, 
            boolean compress,
            List<String> objectTypes)
            throws IOException; 


    /**
     * Creates a zip file which includes all XML export files
     * @param objectList the list of objects to be exported 
     * @param pDirName node directory
     * @param pZipName file name component
     * @param pOverwrite overwrite existing files
     * @param pExportShortcuts		whether to export shortcut objects or not
     * @param pEncodingOptions		the encoding and language to be used for the export file
     * @param compress				whether the result file must be compressed
     * @param objectTypes			types of dependencies to be extracted
     * @param encryptionKey			The key to be used to perform the encryption.
     * @param encrypt				whether the file must be encrypted
     * @throws IOException in case of file write error
     */
    void exportToXml(
    		List<ISmartExportable> objectList, 
            String pDirName, String pZipName, boolean pOverwrite,
            boolean pExportShortcuts, 
            EncodingOptions pEncodingOptions, 
            boolean compress,
            List<String> objectTypes,
            char[] encryptionKey,
            boolean encrypt)
            throws IOException; 

}
