package oracle.odi.domain.mapping.component.registration;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.odi.domain.adapter.AdapterBase;

/**
 * Keeps the mapping component types that were loaded from component jar files (archives), with the
 * directories the jars are looked up in and extracted to, and answers for them: whether a type comes
 * from an archive, its delegate class and its NLS strings.
 */
public class ComponentRegistryHelper {

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static ComponentRegistryHelper instance = null;

    private AdapterBase adapter;
    private String componentLookupDirectory;
    private String componentExtractedDirectory;
    /**
     * Keys are upper-cased names, so lookups ignore case. Insertion order is kept, and it decides
     * which component answers first in getNLSStringFromComponentArchive.
     */
    private Map<String, OdiComponent> archiveComponents = new LinkedHashMap<String, OdiComponent>();
    /**
     * Delegate classes already loaded, under the same upper-cased names. An entry is dropped
     * whenever its component is added or removed.
     */
    private Map<String, Class<?>> delegateClasses = new HashMap<String, Class<?>>();

    private ComponentRegistryHelper() {
    }

    /**
     * Gets the one helper. A non-null adapter becomes its adapter; a null one keeps the current.
     */
    public static synchronized ComponentRegistryHelper getInstance(AdapterBase pAdapter) {
        if (instance == null) {
            instance = new ComponentRegistryHelper();
        }
        if (pAdapter != null) {
            instance.adapter = pAdapter;
        }
        return instance;
    }

    public AdapterBase getAdapter() {
        return adapter;
    }

    public String getComponentLookupDirectory() {
        return componentLookupDirectory;
    }

    public void setComponentLookupDirectory(String pDirectory) {
        componentLookupDirectory = pDirectory;
    }

    /**
     * The directory the jar resources are extracted to: the one set, or else the lookup directory.
     */
    public String getComponentExtractedDirectory() {
        // Null when neither directory is set.
        return componentExtractedDirectory != null ? componentExtractedDirectory : componentLookupDirectory;
    }

    public void setComponentExtractedDirectory(String pDirectory) {
        componentExtractedDirectory = pDirectory;
    }

    /**
     * Records a component loaded from its jar, replacing one of the same name.
     */
    public synchronized void addComponentFromArchive(OdiComponent pComponent) {
        // The name must not be null. Any cached delegate class is dropped, so the next lookup
        // loads it from the new jar.
        archiveComponents.put(pComponent.getName().toUpperCase(), pComponent);
        delegateClasses.remove(pComponent.getName().toUpperCase());
    }

    public synchronized void removeComponentFromArchive(String pName) {
        // A null name throws NullPointerException. An unknown name changes nothing.
        archiveComponents.remove(pName.toUpperCase());
        delegateClasses.remove(pName.toUpperCase());
    }

    public synchronized boolean isLoadedFromComponentArchive(String pName) {
        // Null gets false rather than an exception, unlike the other lookups.
        return pName != null && archiveComponents.containsKey(pName.toUpperCase());
    }

    /**
     * Loads the delegate class of a component from its jar.
     * @throws ClassNotFoundException if no archive holds the component or its delegate class
     */
    public synchronized Class<?> getDelegateClassForComponentWithName(String pName) throws Exception {
        // Cached after the first load, so while the component stays registered its jar gets one
        // class loader.
        Class<?> result = delegateClasses.get(pName.toUpperCase());
        if (result == null) {
            OdiComponent comp = archiveComponents.get(pName.toUpperCase());
            if (comp == null || comp.getDelegateClass() == null) {
                throw new ClassNotFoundException("No delegate class in the component archives for " + pName);
            }
            // Turns a jar entry path into a class name, e.g. "a/b/C.class" gives "a.b.C".
            String className = comp.getDelegateClass().replace(".class", "").replace('/', '.');
            // The parent is this class's own loader, so the delegate resolves shared classes
            // through it.
            URLClassLoader loader = new URLClassLoader(new URL[] { new File(comp.getComponentJarFile()).toURI().toURL() },
                                                       ComponentRegistryHelper.class.getClassLoader());
            // true runs the class's static initializers now, while the lock is held.
            result = Class.forName(className, true, loader);
            delegateClasses.put(pName.toUpperCase(), result);
        }
        return result;
    }

    /**
     * Gets the NLS string of a key from the archive components, or null when none has it.
     */
    public synchronized String getNLSStringFromComponentArchive(String pKey) {
        // When several components have the key, the first one added wins.
        for (OdiComponent comp : archiveComponents.values()) {
            String value = comp.getComponentNLSValue(pKey);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Turns a version into a string that compares as the version does: each part is padded with
     * leading zeros to the width, e.g. "1.10" with width 4 gives "00010010".
     */
    public static String flattenedVersion(String pVersion, String pSeparator, int pWidth) {
        StringBuilder result = new StringBuilder();
        // The separator is quoted, so "." splits on a literal dot, not as a regex. E.g. "1.2" with
        // width 3 gives "001002". Parts longer than the width are kept whole, so the string then
        // orders correctly only if every part fits the width.
        for (String part : pVersion.split(Pattern.quote(pSeparator))) {
            part = part.trim();
            for (int i = part.length(); i < pWidth; i++) {
                result.append('0');
            }
            result.append(part);
        }
        return result.toString();
    }
}
