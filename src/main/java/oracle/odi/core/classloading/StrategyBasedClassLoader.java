package oracle.odi.core.classloading;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A class loader that decides, per class or resource name, whether to search the parent class loader
 * first, last or never, as dictated by its {@link ClassLoadingStrategy}. Without a strategy the parent
 * is searched first.
 */
public class StrategyBasedClassLoader extends URLClassLoader
{
    /**
     * Field initializers run after the superclass constructor, so this captures the parent
     * URLClassLoader settled on, which is never null given the fallback chain below.
     */
    private ClassLoader mParentClassLoader = getParent();
    private ClassLoadingStrategy mClassLoadingStrategy;
    
    public StrategyBasedClassLoader(ClassLoader parent, URL[] pClassPathUrls, ClassLoadingStrategy pStrategy)
    {
        // The parent falls back in order to the thread context class loader, this class's own
        // loader, then the system class loader, so a null argument still yields a parent.
        super(
        pClassPathUrls, 
        parent != null
        ? 
        parent 
        : 
        ( Thread.currentThread().getContextClassLoader()!=null
        ? 
        Thread.currentThread().getContextClassLoader() 
        : 
        (StrategyBasedClassLoader.class.getClassLoader() != null 
        ? 
        StrategyBasedClassLoader.class.getClassLoader() 
        : 
        ClassLoader.getSystemClassLoader()
        )
        )
        );
        // This check can only trip if the whole fallback chain ended in null.
        if (mParentClassLoader == null) {
            throw new IllegalArgumentException("No parent classloader!");
        }
        mClassLoadingStrategy = pStrategy;
    }
 

    /**
     * The strategy's behaviour decides the order of the returned URLs. Both sources are always
     * queried except under NEVER_LOAD_FROM_PARENT, where the parent is never consulted.
     */
    public Enumeration<URL> getResources(String pName) throws IOException {
        ClassLoadingStrategy.ClassLoadingBehavior behavior =
            loadingBehavior(pName);
        Enumeration<URL> urlsFromParent = null;
        Enumeration<URL> urlsFromThisClassLoader = null;

        // Parent first lists the parent's URLs before this loader's own, parent last lists them
        // after. No duplicate is removed when both sources hold the same resource.
        switch (behavior) {
        case LOAD_FROM_PARENT_FIRST:
            urlsFromParent = mParentClassLoader.getResources(pName);
            urlsFromThisClassLoader = doFindResources(pName);
            return concatenateEnumerations(urlsFromParent, 
                                           urlsFromThisClassLoader);
        case LOAD_FROM_PARENT_LAST:
            urlsFromParent = mParentClassLoader.getResources(pName);
            urlsFromThisClassLoader = doFindResources(pName);
            return concatenateEnumerations(urlsFromThisClassLoader,
                                           urlsFromParent);
        case NEVER_LOAD_FROM_PARENT:
            return doFindResources(pName);
        default:
            throw new RuntimeException("Invalid ClassLoadingBehavior");
        }
    }
    
    /**
     * The parameter names only state where each enumeration is placed in the result, not where it
     * came from; the second call site passes this loader's URLs first. Both enumerations are
     * drained eagerly into one list.
     */
    private Enumeration<URL> concatenateEnumerations(Enumeration<URL> urlsFromParent,
                                                     Enumeration<URL> urlsFromThisClassLoader)
        {
            List<URL> urls = new ArrayList<URL>();
            while (urlsFromParent.hasMoreElements()) {
                URL url = urlsFromParent.nextElement();
                urls.add(url);
            }
            while (urlsFromThisClassLoader.hasMoreElements()) {
                URL url = urlsFromThisClassLoader.nextElement();
                urls.add(url);
            }
            return Collections.enumeration(urls);
        }

    /**
     * The result is the first hit in the order the strategy sets, or null when no consulted source
     * has the resource.
     */
    public synchronized URL getResource(String pName) 
    {
        ClassLoadingStrategy.ClassLoadingBehavior behavior
            = loadingBehavior(pName);
        URL url = null;

        switch (behavior) 
        {
        case LOAD_FROM_PARENT_FIRST:     
            url = mParentClassLoader.getResource(pName);
            if (url != null)
            {
                return url;
            }
            
            url = doFindResource(pName);
            if (url != null)
            {
                return url;
            }
            
            return null;
            
        case LOAD_FROM_PARENT_LAST:
            url = doFindResource(pName);
            if (url == null)
            {
                url = mParentClassLoader.getResource(pName);
            }
            return url;
        case NEVER_LOAD_FROM_PARENT:
            url = doFindResource(pName);
            if (url != null)
            {
                return url;
            }
            
            return null;
        default:
            throw new RuntimeException("Invalid ClassLoadingBehavior");
        }
    }
    
    /**
     * Looks up a resource in this class loader's own URLs only. If nothing is found and the
     * name starts with a slash, the lookup is retried without the leading slash.
     * 
     * @param pName the full name of the resource
     * @return returns matching resource (null if not found)
     */
    private URL doFindResource(String pName) 
    {
        // The retry lets a name such as "/a/b.xml" match an entry stored as "a/b.xml", which
        // findResource does not resolve with a leading slash.
        URL url = findResource(pName);
        if (url == null && pName.startsWith("/"))
            url = findResource(pName.substring(1));
        return url;
    }
    
    /**
     * Looks up all matching resources in this class loader's own URLs only. If nothing is found
     * and the name starts with a slash, the lookup is retried without the leading slash.
     * @param pName the full name of the resource
     * @return the matching resources
     */
    private Enumeration<URL> doFindResources(String pName) 
        throws java.io.IOException 
    {
        Enumeration<URL> urls = findResources(pName);
        // The slash-less retry only happens when the first lookup found nothing, so a hit under
        // the exact name always wins.
        if (!urls.hasMoreElements() && pName.startsWith("/"))
            urls = findResources(pName.substring(1));
        return urls;
    }
    
    /**
     * Slashes become dots so resource paths and class names are matched by the strategy in the
     * same form, e.g. "a/b/C.class" becomes "a.b.C.class".
     */
    private ClassLoadingStrategy.ClassLoadingBehavior loadingBehavior(String pName)
    {
        if (mClassLoadingStrategy != null)
        {
            String nameForFilter = StringUtils.replace(pName,"/",".");
            return mClassLoadingStrategy.loadingBehavior(nameForFilter);
        }
        else
        {
            return ClassLoadingStrategy.ClassLoadingBehavior.LOAD_FROM_PARENT_FIRST;
        }
    }
    

public synchronized Class loadClass(String name)
        throws ClassNotFoundException {
    return loadClass(name, false);
}

/**
 * An already loaded class is returned without consulting the strategy's order again. The method is
 * synchronized so that two threads cannot define the same class twice on this loader.
 */
protected synchronized Class loadClass(String pName, boolean resolve)
        throws ClassNotFoundException {
    ClassLoadingStrategy.ClassLoadingBehavior behavior =
        loadingBehavior(pName);
    Class c = findLoadedClass(pName);
    if (c == null) {
        ClassNotFoundException ex = null;
        switch (behavior) {
        case LOAD_FROM_PARENT_FIRST:     
            try {
                // A NoClassDefFoundError from the parent is turned into a ClassNotFoundException
                // so the local lookup still gets a chance.
                c = mParentClassLoader.loadClass(pName);
            } catch(NoClassDefFoundError e) {
                ex = new ClassNotFoundException(pName);
            } catch(ClassNotFoundException e) {
                ex = e;
            }
            if (c == null) {
                try {
                    c = findClass(pName);
                } catch(ClassNotFoundException e) {
                    // When both sources fail, the parent's exception is rethrown rather than the
                    // local one.
                    throw ex;
                }
            }
            break;
        case LOAD_FROM_PARENT_LAST:
            try {
            c = findClass(pName);
            } catch (ClassNotFoundException e) {
                ex = e;
            }
            if (c == null) {
                try {
                    c = mParentClassLoader.loadClass(pName);
                } catch (NoClassDefFoundError e) {
                    ex = new ClassNotFoundException(pName);
                } catch (ClassNotFoundException e) {
                    ex = e;
                }
            }
            if (c == null) {
                // ex holds the parent's failure, or the local one if the parent threw nothing.
                throw ex;
            }
            break;
        case NEVER_LOAD_FROM_PARENT:
            try {
            c = findClass(pName);
            } catch (ClassNotFoundException e) {
                throw e;
            }
            break;
        default:
            throw new RuntimeException("Invalid ClassLoadingBehavior");
        }
    }
    if (resolve) {
        resolveClass(c);
    }
    return c;
}    

/**
 * Get the ODI class loading strategy for this class loader.
 * @return the ClassLoadingStrategy for this class loader
 */
public ClassLoadingStrategy getClassLoadingStrategy()
{
    return mClassLoadingStrategy;
}

/**
* Convert list of string path entries to a list of URL objects.
* 
* @param pPathEntries a list of Strings representing path elements
*                     (file system directory paths or jar file names)
* @return a list of URL objects corresponding to pPathEntries
*/
public static List<URL> buildUrlsFromPathEntries(List<String> pPathEntries)
{
    // Each entry must name an existing file or directory. The first entry that does not stops the
    // whole conversion with a RuntimeException, and the order of the entries is kept in the
    // result.
    List<URL> urls = new ArrayList<URL>(pPathEntries.size());

    for (String pathEntry : pPathEntries)
    {
        try
        {
            File file = new File(pathEntry);
            if (!file.exists()) {
                throw new RuntimeException(MessageFormat.format("Invalid path entry \"{0}\": no matching file",
                                                                pathEntry));
            }
            urls.add(file.toURI().toURL());
        }                
        catch (MalformedURLException e)
        {
            throw new RuntimeException(MessageFormat.format("Invalid path entry {0}", pathEntry), e);
        }                
    }
    
    return urls;
}

}
