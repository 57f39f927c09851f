package oracle.odi.dataservices.gen;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;

import oracle.odi.core.classloading.ClassPathUtils;
import oracle.odi.core.exception.OdiRuntimeException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.vfs.FileDepthSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelectInfo;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.VFS;

/**
 * Static helpers that find class and resource files on a class loader and copy them out as files
 * or jars through Commons VFS.
 */
public abstract class ResourcesExtractor
{
  private static final String JARPREFIX = "jar:";
  private static final String JAR_FILE_END_DELIMITER = ".jar!";
  private static final String JDEV_CODE_SOURCE = "code-source:";
  private static final String BUNDLE_PROTOCOL = "bundleresource"; 

  /**
   * Get a FileObject for a resource. Used to extract a resource from an anoter resource. If the resource is in a jar file,
   * the file object  point in the jar file.
   * 
   * @param pLoader : classLoader used to search the resource
   * @param pResPath : path of the resource
   * @return
   * @throws FileSystemException
   */
  public static FileObject getFileObjectForRes(ClassLoader pLoader, String pResPath) throws FileSystemException
  {
    String fileUrl = getFileForRes(pLoader,  pResPath);
    return VFS.getManager().resolveFile(fileUrl);
    
  }
  
  public static String getFileForRes(ClassLoader pLoader, String pResPath) throws FileSystemException
  {
    URL url = null;
    try
    {
      Enumeration<URL> enumer = pLoader.getResources(pResPath);
      // Takes the first match whose URL does not contain wlfullclient.jar; it fails if every match
      // does.
      while(enumer.hasMoreElements() && url == null)
      {
        // Skip resources found in wlfullclient.jar
        URL testUrl = enumer.nextElement();
        if (! testUrl.toExternalForm().contains("wlfullclient.jar"))
        {
          url = testUrl;
        }
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    if (url == null)
      throw new OdiRuntimeException(pResPath + " is not a valid resource");
    String fileUrl = url.toExternalForm();
    
    // A code-source URL gets one jar: prefix per nested jar, e.g.
    // "code-source:/a/x.jar!/p/C.class" becomes "jar:file:/a/x.jar!/p/C.class".
    if (fileUrl.startsWith(JDEV_CODE_SOURCE))
    {
      // make a jar url from it.
      fileUrl = "file:" + fileUrl.substring(JDEV_CODE_SOURCE.length());
      int nbJar = StringUtils.countMatches(fileUrl, JAR_FILE_END_DELIMITER);
      for (int i = 0; i < nbJar; i++)
      {
        fileUrl = JARPREFIX + fileUrl;
      }
    }
    return fileUrl;
  }
  
  @SuppressWarnings("unchecked")
  public static FileObject getFileObjectForClass(ClassLoader pLoader, Class pClass) throws FileSystemException
  {
    URL url = null;
    try
    {
      Class<?> clazz = Class.forName(pClass.getName(),true,pLoader);
      // Locate the class file from the code source of the loaded class
      final URL folderUrl = clazz.getProtectionDomain().getCodeSource().getLocation();
      url = new URL(folderUrl.toString()+'/'+getResPathFromClass(pClass.getName()));
      
    }
    catch (Exception e)
    {
      // Any failure here leaves url null, which is reported below as an invalid resource.
      e.printStackTrace();
    }
      
    if (url == null)
      throw new OdiRuntimeException(pClass.getName() + " is not a valid resource");
    String fileUrl = url.toExternalForm();

    if (fileUrl.startsWith(JDEV_CODE_SOURCE))
    {
      // make a jar url from it.
      fileUrl = "file:" + fileUrl.substring(JDEV_CODE_SOURCE.length());
      int nbJar = StringUtils.countMatches(fileUrl, JAR_FILE_END_DELIMITER);
      for (int i = 0; i < nbJar; i++)
      {
        fileUrl = JARPREFIX + fileUrl;
      }
    }
    else if (fileUrl.contains(".jar"))
    {
      fileUrl = SnpsStringTools.replaceAll(fileUrl, ".jar", JAR_FILE_END_DELIMITER);
      // Add the jar: prefix
      fileUrl = JARPREFIX + fileUrl; 
    }
    else if (fileUrl.contains(".JAR"))
    {
      fileUrl = SnpsStringTools.replaceAll(fileUrl, ".JAR", JAR_FILE_END_DELIMITER);
      // Add the jar: prefix
      fileUrl = JARPREFIX + fileUrl; 
    }
    return VFS.getManager().resolveFile(fileUrl);
  }

  /**
   * Extract the class files from a folder to another folder
   * 
   * @param pSource folder where classes are stored
   * @param pDestination
   * @param pRecursivly
   */
  private static void extractResPathClasses(FileObject pSource, FileObject pDestination, final boolean pRecursivly)
  {
    try
    {
      pDestination.copyFrom(pSource, new FileSelector()
      {
        public boolean includeFile(FileSelectInfo pFileInfo) throws Exception
        {
          // Only files with the exact lower-case "class" extension are copied.
          return pFileInfo.getFile().getName().getExtension().equals("class");
        }

        public boolean traverseDescendents(FileSelectInfo pDirInfo) throws Exception
        {
          // Depth 0 is the source folder itself; without recursion subpackages are skipped.
          return pRecursivly || pDirInfo.getDepth()==0;
        }
      });
    }
    catch (FileSystemException e)
    {
      throw new OdiRuntimeException(e);
    }
  }
  
  /**
   * Extract all classes of the package containing a class to a folder
   * @param pLoader
   * @param pClass
   * @param pDestination
   * @param pRecursivly
   */
  public static void extractPackageClasses(ClassLoader pLoader, Class pClass, File pDestination, boolean pRecursivly)
  {
    try
    {
      String packagePath = getPackagePathFromClass(pClass.getName());
      FileObject classFileObject = getFileObjectForClass(pLoader, pClass);
      
      // Get the package folder
      FileObject packageFileObject = classFileObject.getParent();
      // Get the destination folder
      FileObject foDestionation = VFS.getManager().resolveFile(pDestination, packagePath);
      extractResPathClasses(packageFileObject, foDestionation, pRecursivly);
    }
    catch (FileSystemException e)
    {
      throw new OdiRuntimeException(MessageFormat.format("Errror while extracting classes from package containing class {0} to directory {1}", pClass.getName(), pDestination), e);
    }
  }

  private static String getPackagePathFromClass(String pClassName)
  {
    // For a class with no package this gives the full name, so the path becomes the class name
    // plus "/".
    String packageName = StringUtils.substringBeforeLast(pClassName, ".");
    return packageName.replace('.', '/')+"/";
  }

  private static String getResPathFromClass(String pClassName)
  {
    return pClassName.replace('.', '/') + ".class";
  }

  /**
   * Get the parent jar file of a class
   * 
   * @param loader
   *          classLoader to use to load the class
   * @param pClassName
   * @return
   * @throws FileSystemException
   */
  private static FileObject getJarContainingClass(ClassLoader loader, String pClassName)
      throws FileSystemException
  {
    String resPath = getResPathFromClass(pClassName);
    FileObject classFile = getFileObjectForRes(loader ,  resPath);
    FileSystem fs = classFile.getFileSystem();
    // A class inside a jar sits in a layered file system whose parent layer is the jar file
    // itself.
    FileObject jarObject = fs.getParentLayer();

    if (jarObject == null )
    {
      // For bundleresource urls, the jar has no parent layer and is located from the class path entry
      if (classFile.getURL() != null && BUNDLE_PROTOCOL.equalsIgnoreCase(classFile.getURL().getProtocol()))
      {
        // Use the getPathEntryFromClassName method to retrieve the jar file to copy
        String jarLocation = ClassPathUtils.getPathEntryFromClassName(loader, pClassName);
        jarObject = VFS.getManager().resolveFile(jarLocation);
      }
    }
    
    if (jarObject != null)
    {
      return jarObject;
    }
    else
    {
      throw new OdiRuntimeException(MessageFormat.format("Class {0} is not in a jar file", pClassName));
    }
    
  }

  /**
   * Copy to the target folder the jar file containing a class
   * 
   * @param pLoader
   *          classLoader used to find the class
   * @param pTargetFolder
   *          target folder where jar file will be copied
   * @param pClassName
   *          class that should be found in a jar file
   * @throws FileSystemException
   */
  public static void copyJarContainingClass(ClassLoader pLoader, FileObject pTargetFolder, String pClassName) throws FileSystemException
  {
    FileObject jarFile = getJarContainingClass(pLoader, pClassName);
    FileObject targetJarFile = pTargetFolder.resolveFile(jarFile.getName().getBaseName());
    // Depth 0,0 copies only the jar file itself.
    targetJarFile.copyFrom(jarFile, new FileDepthSelector(0, 0));
  }

  /**
   * Copy a jar file to the target folder. The jar is taken from the ODI home
   * folder when available, otherwise from the resources.
   * 
   * @param pTargetFolder
   *          target folder where jar file will be copied
   * @param pSourceFolder
   *          folder of the jar, relative to the ODI home
   * @param pJarName
   *          name of the jar file
   * @throws FileSystemException
   */
  public static void copyJar(FileObject pTargetFolder, String pSourceFolder, String pJarName) throws FileSystemException
  {
	  File odiHome = loadEnvPropFileInfo("oracle.odi.home");
	  
	  // The jar in the ODI home wins when it is a readable file; any other case falls back to the
	  // "res:" class path resource.
	  if (odiHome != null){
		  // pSourceFolder is joined by plain concatenation, so it needs its own trailing
		  // separator.
		  File jarFile = new File(odiHome, pSourceFolder + pJarName);
		  if (jarFile.exists() && jarFile.isFile() && jarFile.canRead()){
			  try{
				pJarName = jarFile.getCanonicalFile().getAbsolutePath();  
			  }
			  catch(IOException io){
				pJarName = "res:"+pJarName;
			  }
		  }
		  else
			  pJarName = "res:"+pJarName;
	  }
	  else
		  pJarName = "res:"+pJarName;
	  
	  FileObject jarFileObject =  VFS.getManager().resolveFile(pJarName);
      FileObject targetJarFile = pTargetFolder.resolveFile(jarFileObject.getName().getBaseName());
      targetJarFile.copyFrom(jarFileObject, new FileDepthSelector(0, 0));
	 
  }
  
  /**
   * Looks up a directory from an environment variable, then a system property of the same name;
   * returns null when neither names an existing directory or any error occurs.
   */
  public static File loadEnvPropFileInfo(String envName){
	    File dir = null;
 		try {
 		  String path = System.getenv(envName);
 		  if (path == null)
 		    path = System.getProperty(envName);
 			if (path == null)
 				return null;
 			dir = new File(path).getCanonicalFile();
 			if (!dir.exists() || !dir.isDirectory()) {
 				return null;
 			}
 		
 		} catch (Exception e) {
 			return null;
 		}
 		return dir;
 	}

}
