/*
 * Holds one mapping component type read from a jar: its plain attributes, the path of its jar and
 * the names of the jar entries that make it up. The two extract methods turn entry names into
 * files under a directory chosen by the caller through ResourceLoader, which returns a file
 * already present at that path and opens the jar only when the file is absent. So componentJarFile
 * must be set before any entry not yet extracted is asked for.
 */
package oracle.odi.domain.mapping.component.registration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mapping component type packaged in a jar file: its attributes, as read from its definition
 * file, and the jar entries of its definition, knowledge modules, graphics, NLS strings and
 * delegate class.
 */
public class OdiComponent {

    private String name;
    private String displayName;
    private String prefix;
    private String version;
    private String category;
    private String group;
    private String helpJarName;
    private String helpHsName;
    private String upgraderClass;
    private String delegateClass;
    /**
     * Path of the jar the entry names below belong to; ResourceLoader opens it only for entries
     * not already in the extract directory.
     */
    private String componentJarFile;
    /**
     * Name of the definition entry in the jar, which is also its relative path under the extract
     * directory.
     */
    private String componentDefinitionResource;
    /**
     * Starts empty, so extractComponentKMResource returns an empty list until a list is set.
     */
    private List<String> componentKMResource = new ArrayList<String>();
    private List<String> componentGraphicResources = new ArrayList<String>();
    private List<String> componentNLSResources = new ArrayList<String>();
    /**
     * NLS strings by key: setComponentNLSValue overwrites the value of a repeated key, and
     * getComponentNLSValue gives null for a key never set.
     */
    private Map<String, String> componentNLSValues = new HashMap<String, String>();
    private boolean needsUpdate;
    private boolean inRepository;

    public OdiComponent() {
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        name = pName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String pDisplayName) {
        displayName = pDisplayName;
    }

    public void setPrefix(String pPrefix) {
        prefix = pPrefix;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String pVersion) {
        version = pVersion;
    }

    public void setCategory(String pCategory) {
        category = pCategory;
    }

    public void setGroup(String pGroup) {
        group = pGroup;
    }

    public void setHelpJarName(String pHelpJarName) {
        helpJarName = pHelpJarName;
    }

    public void setHelpHsName(String pHelpHsName) {
        helpHsName = pHelpHsName;
    }

    public String getUpgraderClass() {
        return upgraderClass;
    }

    public void setUpgraderClass(String pUpgraderClass) {
        upgraderClass = pUpgraderClass;
    }

    public String getDelegateClass() {
        return delegateClass;
    }

    public void setDelegateClass(String pDelegateClass) {
        delegateClass = pDelegateClass;
    }

    public String getComponentJarFile() {
        return componentJarFile;
    }

    public void setComponentJarFile(String pComponentJarFile) {
        componentJarFile = pComponentJarFile;
    }

    public void setComponentDefinitionResource(String pJarEntry) {
        componentDefinitionResource = pJarEntry;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in
     * extractComponentKMResource.
     */
    public void setComponentKMResource(List<String> pJarEntries) {
        componentKMResource = pJarEntries;
    }

    public void setComponentGraphicResources(List<String> pJarEntries) {
        componentGraphicResources = pJarEntries;
    }

    public List<String> getComponentNLSResources() {
        return componentNLSResources;
    }

    public void setComponentNLSResources(List<String> pJarEntries) {
        componentNLSResources = pJarEntries;
    }

    public String getComponentNLSValue(String pKey) {
        return componentNLSValues.get(pKey);
    }

    public void setComponentNLSValue(String pKey, String pValue) {
        componentNLSValues.put(pKey, pValue);
    }

    public void setNeedsUpdate(boolean pNeedsUpdate) {
        needsUpdate = pNeedsUpdate;
    }

    public void setInRepository(boolean pInRepository) {
        inRepository = pInRepository;
    }

    /**
     * Extracts the definition file of the component into the directory.
     */
    public File extractComponentDefinitionFile(String pExtractDir) throws IOException {
        // A definition file left in the directory by an earlier extraction is returned as it is,
        // without comparing it with the jar.
        return ResourceLoader.extractOrGetResourceFile(componentJarFile, componentDefinitionResource, pExtractDir);
    }

    /**
     * Extracts the knowledge module files of the component into the directory.
     */
    public List<File> extractComponentKMResource(String pExtractDir) throws IOException {
        // One file per KM entry, in the order of componentKMResource; the first entry that cannot
        // be extracted throws, and no list is returned.
        List<File> files = new ArrayList<File>();
        for (String entry : componentKMResource) {
            files.add(ResourceLoader.extractOrGetResourceFile(componentJarFile, entry, pExtractDir));
        }
        return files;
    }
}
