package oracle.odi.domain.mapping.component.registration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.mapping.MapComponentRegistry;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.exception.MappingException;

/**
 * Registers mapping component types from the component jar files of a lookup directory into the
 * repository (definition and knowledge modules), upgrading their usages in mappings when a jar
 * brings a newer version, and unregisters them.
 */
public class ComponentRegistryService {

    /** The component name that stands for every component found in the jars. */
    private static final String ALL_COMPONENTS = "ALL";

    /**
     * The one service. Each getInstance call rebinds it to the shared helper.
     */
    private static ComponentRegistryService instance = null;

    private ComponentRegistryHelper registryHelper;
    private OdiInstance odiInstance;

    private ComponentRegistryService() {
    }

    public static synchronized ComponentRegistryService getInstance(AdapterBase pAdapter) {
        if (instance == null) {
            instance = new ComponentRegistryService();
        }
        // Runs on every call, so a non-null adapter given here also replaces the helper's adapter.
        instance.registryHelper = ComponentRegistryHelper.getInstance(pAdapter);
        return instance;
    }

    public void setOdiInstance(OdiInstance pOdiInstance) {
        odiInstance = pOdiInstance;
    }

    public void setComponentLookupDirectory(String pDirectory) {
        registryHelper.setComponentLookupDirectory(pDirectory);
    }

    public void setComponentExtractedDirectory(String pDirectory) {
        registryHelper.setComponentExtractedDirectory(pDirectory);
    }

    public ComponentUpgradeService getCompUpgService() {
        // The repository instance is set on each call, so the upgrade service always gets the one
        // set last.
        ComponentUpgradeService result = ComponentUpgradeService.getInstance(registryHelper);
        result.setOdiInstance(odiInstance);
        return result;
    }

    /**
     * Reads the components defined in the jar files of the lookup directory: every XML entry of a
     * jar that holds a valid component definition gives one component.
     */
    public List<OdiComponent> getMapComponentsFromJar() throws IOException {
        List<OdiComponent> result = new ArrayList<OdiComponent>();
        // The lookup directory must be set: new File(null) throws NullPointerException. listFiles
        // gives null for a missing path or a non-directory, and then there are no components.
        File[] files = new File(registryHelper.getComponentLookupDirectory()).listFiles();
        if (files == null) {
            return result;
        }
        String extractDir = registryHelper.getComponentExtractedDirectory();
        for (File file : files) {
            // Only regular files ending in ".jar", in any case, are read. Subdirectories are not
            // searched.
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".jar")) {
                continue;
            }
            // A jar that cannot be opened throws and stops the whole scan.
            JarFile jar = new JarFile(file);
            try {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    String entryName = entries.nextElement().getName();
                    // Every XML entry is tried. The parser decides whether it is a component
                    // definition.
                    if (!entryName.toLowerCase().endsWith(".xml")) {
                        continue;
                    }
                    ComponentDefinitionParser parser = new ComponentDefinitionParser(file.getPath(), entryName, extractDir);
                    if (parser.isValidComponentDefinitionFile()) {
                        result.add(parser.buildComponentFromDefinitionFile());
                    }
                    // extracted again when registered, so no stale copy is ever read
                    new File(extractDir, entryName).delete();
                }
            } finally {
                // Closed even when a definition fails to parse.
                jar.close();
            }
        }
        return result;
    }

    /**
     * Registers the named component, or all of them for "ALL", from the jars of the lookup
     * directory, and upgrades the usages of a component whose version in the jar is newer. With a
     * knowledge module name, only the matching knowledge modules of the component are loaded.
     * @throws IllegalArgumentException if no jar defines the component
     */
    public void loadMapComponents(String pCompName, String pComponentKM) throws Exception {
        boolean found = false;
        for (OdiComponent comp : getMapComponentsFromJar()) {
            // Names compare ignoring case, like the helper's keys.
            if (!ALL_COMPONENTS.equalsIgnoreCase(pCompName) && !comp.getName().equalsIgnoreCase(pCompName)) {
                continue;
            }
            found = true;
            ComponentUpgradeService upgradeService = getCompUpgService();
            // With a knowledge module name, only those modules are loaded. The component is not
            // recorded in the helper, registered or upgraded.
            if (pComponentKM != null) {
                List<File> kmFiles = new ArrayList<File>();
                for (File kmFile : comp.extractComponentKMResource(registryHelper.getComponentExtractedDirectory())) {
                    // Matches a substring of the file name, so one name may select several files,
                    // or none.
                    if (kmFile.getName().contains(pComponentKM)) {
                        kmFiles.add(kmFile);
                    }
                }
                upgradeService.loadMapComponentKM(comp.getName(), kmFiles);
                continue;
            }
            // Order matters: the upgrade check comes before the component is recorded and
            // registered, and the usages are upgraded only after registration.
            boolean upgrade = upgradeService.needUpgrade(comp);
            // Recording it also drops any delegate class cached from an older jar.
            registryHelper.addComponentFromArchive(comp);
            upgradeService.registerOrUpgradeComponentType(comp);
            if (upgrade) {
                upgradeService.upgradeComponentTypeUsages(comp, null);
            }
        }
        // Reached only when nothing matched, which includes an empty or missing lookup directory.
        if (!found) {
            throw new IllegalArgumentException("No component " + pCompName + " in the jar files of "
                                               + registryHelper.getComponentLookupDirectory());
        }
    }

    /**
     * Removes a component type from the repository.
     * @return false if the repository has no component type of that name
     */
    public boolean unregisterComponentFromRepository(String pCompName) throws MappingException {
        MapComponentRegistry registry = MapComponentRegistry.getInstance(registryHelper.getAdapter());
        // Looked up in the repository, not in the jars, so a type never loaded from a jar can be
        // removed as well.
        MapComponentType type = registry.findComponentType(pCompName);
        if (type == null) {
            return false;
        }
        registry.removeComponentType(type);
        // The helper entry goes only after the repository removal returns. A MappingException
        // leaves it in place.
        registryHelper.removeComponentFromArchive(pCompName);
        return true;
    }
}
