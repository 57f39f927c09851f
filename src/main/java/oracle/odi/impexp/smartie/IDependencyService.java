package oracle.odi.impexp.smartie;

import com.torrorix.core.FileAlreadyExistException;
import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.ProgressManager;
import com.torrorix.dwg.smartie.SmartExportOrderList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The interface for Dependency functionality
 */
public interface IDependencyService {
    
    /**
     * Returns a list of dependent objects for a list of root objects and builds a map for dependencies
     * 
     * @param pRootObjList Root/selected objects list
     * @param pOldlist existing list of objects
     * @param pDependencyMap Map of dependencies (object : list of dependent objects)
     * @param pOrderList List for higher level object order
     * @param pProgressMgr Progression event manager
     * @param pExportShortcuts Should exported objects include shortcuts
     * @param pTmpMasterObjList exclusion temporary list
     * @param objectTypes types of dependencies to be extracted
     * @param deepDependency whether deep dependencies are computed
     * @return List of dependent objects
     * @throws SecurityAccessException Thrown in case of problems with security
     * @throws Exception thrown in case of problem with the list of objects calculation
     */
    List<IOdiDependencyObject> getDependencies(List<IOdiDependencyObject> pRootObjList, 
    		List<IOdiDependencyObject> pOldlist, Map<IOdiDependencyObject, List<IOdiDependencyObject>> pDependencyMap,
            SmartExportOrderList pOrderList, ProgressManager pProgressMgr, boolean pExportShortcuts,
            List pTmpMasterObjList, List<String> objectTypes, boolean deepDependency) throws SecurityAccessException, Exception;
    
    /**
     * Returns a list of dependent objects for a list of root objects and builds a map for dependencies
     * 
     * @param pRootObjList Root/selected objects list
     * @param pOldlist existing list of objects
     * @param pDependencyMap Map of dependencies (object : list of dependent objects)
     * @param pOrderList List for higher level object order
     * @param pProgressMgr Progression event manager
     * @param pExportShortcuts Should exported objects include shortcuts
     * @param pTmpMasterObjList exclusion temporary list
     * @param objectTypes types of dependencies to be extracted
     * @return List of dependent objects
     * @throws SecurityAccessException Thrown in case of problems with security
     * @throws Exception thrown in case of problem with the list of objects calculation
     */
    List<IOdiDependencyObject> getDependencies(List<IOdiDependencyObject> pRootObjList, 
    		List<IOdiDependencyObject> pOldlist, Map<IOdiDependencyObject, List<IOdiDependencyObject>> pDependencyMap,
            SmartExportOrderList pOrderList, ProgressManager pProgressMgr, boolean pExportShortcuts,
            List pTmpMasterObjList, List<String> objectTypes) throws SecurityAccessException, Exception;
    
    /**
     * Returns a list of dependent objects for a list of root objects and builds a map for dependencies
     * 
     * @param pRootObjList Root/selected objects list
     * @param recursive whether dependencies are searched recursively
     * @return List of dependent objects
     * @throws SecurityAccessException Thrown in case of problems with security
     * @throws Exception thrown in case of problem with the list of objects calculation
     */
    Map<IOdiDependencyObject, List<IOdiDependencyObject>> getDependencies(List<IOdiDependencyObject> pRootObjList,
            boolean recursive) throws SecurityAccessException, Exception;
    
    /**
     * Creates a zip file which includes all XML export files
     * @param objectList the list of objects to be exported 
     * @param rootObjects the list of root objects which have been selected for export
     * @param dependencyMap map of dependencies for objects
     * @param pDirName node directory
     * @param pZipName file name component
     * @param pOverwrite overwrite existing files
     * @param pExportShortcuts whether to export shortcut objects or not
     * @param repositoryId repository id
     * @param encodingName the target encoding
     * @param javaEncodingName the Java encoding
     * @param progressManager export progress manager
     * @param compress whether the result file must be compressed
     * @param objectTypes types of dependencies to be extracted
     * @param encryptionKey		The key to be used for the export file encryption.
     * @param encrypt whether the file contents must be encrypted
     * @throws FileAlreadyExistException in case of file already exists error
     * @throws UnsupportedEncodingException in case of unknown encoding error
     * @throws IOException in case of file write error
     * @throws Exception for other error
     */
    void exportToXml(
    		List<IOdiDependencyObject> objectList, 
    		List<IOdiDependencyObject> rootObjects,
    		Map<IOdiDependencyObject, List<IOdiDependencyObject>>dependencyMap,
            String pDirName, String pZipName, boolean pOverwrite,
            boolean pExportShortcuts, String repositoryId,
            String encodingName, String javaEncodingName, ProgressManager progressManager, boolean compress, List<String> objectTypes, char[] encryptionKey, boolean encrypt)
            throws FileAlreadyExistException, UnsupportedEncodingException,
            IOException, SQLException, Exception; 
    
    /**
     * Creates a zip file which includes all XML export files
     * @param objectList the list of objects to be exported 
     * @param rootObjects the list of root objects which have been selected for export
     * @param dependencyMap map of dependencies for objects
     * @param pDirName node directory
     * @param pZipName file name component
     * @param pOverwrite overwrite existing files
     * @param pExportShortcuts whether to export shortcut objects or not
     * @param repositoryId repository id
     * @param encodingName the target encoding
     * @param javaEncodingName the Java encoding
     * @param progressManager export progress manager
     * @param compress whether the result file must be compressed
     * @param objectTypes types of dependencies to be extracted
     * @throws FileAlreadyExistException in case of file already exists error
     * @throws UnsupportedEncodingException in case of unknown encoding error
     * @throws IOException in case of file write error
     * @throws Exception for other error
     * @deprecated use the method with encryption flags
     */
    @Deprecated
    void exportToXml(
    		List<IOdiDependencyObject> objectList, 
    		List<IOdiDependencyObject> rootObjects,
    		Map<IOdiDependencyObject, List<IOdiDependencyObject>>dependencyMap,
            String pDirName, String pZipName, boolean pOverwrite,
            boolean pExportShortcuts, String repositoryId,
            String encodingName, String javaEncodingName, ProgressManager progressManager, boolean compress, List<String> objectTypes)
            throws FileAlreadyExistException, UnsupportedEncodingException,
            IOException, SQLException, Exception; 
    
    /**
     * Exports the objects dependent on a root object to a zip file
     * @param directExportOrderList the export order list to be used to order the objects in the export
     * @param pDirName the output directory
     * @param pZipName the name of the file to generate
     * @param pOverwrite should the existing export file be overwritten 
     * @param pExportShortcuts should shortcuts be exported
     * @param repositoryId the repository id
     * @param encodingName the file encoding
     * @param javaEncodingName the Java encoding
     * @param progressManager the progress manager
     * @param encryptionKey		The key to be used for the export file encryption.
     * @param compress			Determines if the XML stored inside the zip file must be compressed when the export option is used.
     * @throws FileAlreadyExistException thrown in case of file already exists error
     * @throws UnsupportedEncodingException thrown in case of unknown encoding
     * @throws IOException thrown in case of export file write error
     * @throws Exception thrown for other error
     */
    void exportToXml(
    		SmartExportOrderList directExportOrderList, 
            String pDirName, String pZipName, boolean pOverwrite,
            boolean pExportShortcuts, String repositoryId,
            String encodingName, String javaEncodingName, ProgressManager progressManager, char[] encryptionKey, boolean compress)
            throws FileAlreadyExistException, UnsupportedEncodingException,
            IOException, Exception;
    
    /**
     * Exports the objects dependent on a root object to a zip file
     * @param directExportOrderList the export order list to be used to order the objects in the export
     * @param pDirName the output directory
     * @param pZipName the name of the file to generate
     * @param pOverwrite should the existing export file be overwritten 
     * @param pExportShortcuts should shortcuts be exported
     * @param repositoryId the repository id
     * @param encodingName the file encoding
     * @param javaEncodingName the Java encoding
     * @param progressManager the progress manager
     * @throws FileAlreadyExistException thrown in case of file already exists error
     * @throws UnsupportedEncodingException thrown in case of unknown encoding
     * @throws IOException thrown in case of export file write error
     * @throws Exception thrown for other error
     *  @deprecated use the method with encryption and compress flags
     */
    @Deprecated
    void exportToXml(
    		SmartExportOrderList directExportOrderList, 
            String pDirName, String pZipName, boolean pOverwrite,
            boolean pExportShortcuts, String repositoryId,
            String encodingName, String javaEncodingName, ProgressManager progressManager)
            throws FileAlreadyExistException, UnsupportedEncodingException,
            IOException, Exception; 
    
    /**
     * Unlocks resources used by the service
     */
    void cleanUp();

}
