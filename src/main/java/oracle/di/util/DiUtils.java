package oracle.di.util;

import java.net.URL;
import java.net.URLClassLoader;

public class DiUtils {

	private DiUtils() {		
	}
	
	/**
	 * Expects a path like "jar:file:/x.jar!/img.png"; the jar part keeps "!/" and the rest becomes
	 * the resource name.
	 */
	public static URL getClassLoadedUrlForJarFile(String p_filePath) {
		try {
		
			// NOTE: The class loader used is the one that was used to load this class
			// and not the thread context classloader.
			ClassLoader parentClassLoader = DiUtils.class.getClassLoader();
			// Paths without "jar!" are not inside a jar and give null.
			if (!p_filePath.contains("jar!")) {
				return null;
			}
			int delimiterIndex = p_filePath.indexOf("!");
			if (delimiterIndex > -1) {
			    String jarName = p_filePath.substring(0, (delimiterIndex + 2));
			    String imageName = p_filePath.substring(delimiterIndex + 2);
			    URL[] urls = { new URL(jarName) };
			    URLClassLoader urlClassLoader = URLClassLoader.newInstance(urls, parentClassLoader);
	
			    return urlClassLoader.getResource(imageName);
			} else {
				return null;
			}
		} catch (Exception p_exception) {
			// Any failure, for example a malformed URL, is logged at debug and gives null.
			DiLogger.getLogger(DiUtils.class).debug(p_exception, "failed to load resource for : " + p_filePath);
			return null;
		}        
	}
	
}
