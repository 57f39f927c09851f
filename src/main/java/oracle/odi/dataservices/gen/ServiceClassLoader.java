package oracle.odi.dataservices.gen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Loads the generated data service classes from the directory they were compiled into, before
 * the parent loader, so a freshly compiled class is used: the classes whose name starts with the
 * given prefix (a package or a class name) and whose class file is in the directory. Every other
 * class comes from the parent.
 */
public class ServiceClassLoader extends ClassLoader
{
	private final File mClassDir;

	private final String mNamePrefix;

	public ServiceClassLoader(File pClassDir, String pNamePrefix, ClassLoader pParent)
	{
		super(pParent);
		mClassDir = pClassDir;
		mNamePrefix = pNamePrefix;
	}

	/**
	 * Synchronized on the loader, so two threads cannot define the same class at once.
	 */
	@Override
	protected synchronized Class<?> loadClass(String pName, boolean pResolve) throws ClassNotFoundException
	{
		// A class already defined is returned again, because defining the same name twice in one
		// loader throws LinkageError.
		Class<?> c = findLoadedClass(pName);
		if (c == null)
		{
			// For example, "a.b.C" maps to mClassDir/a/b/C.class.
			File classFile = new File(mClassDir, pName.replace('.', File.separatorChar) + ".class");
			// Both conditions are required. A prefix match without a class file goes to the
			// parent, as does a class file outside the prefix.
			if (pName.startsWith(mNamePrefix) && classFile.isFile())
			{
				try
				{
					byte[] bytes = Files.readAllBytes(classFile.toPath());
					c = defineClass(pName, bytes, 0, bytes.length);
				}
				catch (IOException e)
				{
					// An unreadable class file fails the load and is not retried through the
					// parent.
					throw new ClassNotFoundException(pName, e);
				}
			}
			else
			{
				// The parent applies pResolve itself.
				return super.loadClass(pName, pResolve);
			}
		}
		if (pResolve)
		{
			resolveClass(c);
		}
		return c;
	}
}
