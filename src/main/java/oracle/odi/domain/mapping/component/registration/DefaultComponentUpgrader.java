package oracle.odi.domain.mapping.component.registration;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapRootContainer;

/**
 * Upgrades the usages of a component type in one mapping at a time to a new version of the type.
 * The default upgrade only stamps the usages with the new version; a component jar may name a
 * subclass that also changes the components in preUpgrade, upgrade or postUpgrade.
 */
public class DefaultComponentUpgrader {

    protected AdapterBase adapter;
    protected ComponentUpgradeService upgradeService;
    protected MapComponentType componentType;
    protected String version;
    protected MapRootContainer currentMapping;

    public DefaultComponentUpgrader(AdapterBase pAdapter, ComponentUpgradeService pUpgradeService,
                                    MapComponentType pComponentType, String pVersion) {
        adapter = pAdapter;
        upgradeService = pUpgradeService;
        componentType = pComponentType;
        version = pVersion;
    }

    /**
     * Must be set before upgrade, which throws NullPointerException without it. Setting it again
     * moves the upgrader on to the next mapping.
     */
    public void setCurrentMapping(MapRootContainer pMapping) {
        currentMapping = pMapping;
    }

    /**
     * Empty hook for subclasses. The default does nothing before the upgrade.
     */
    public void preUpgrade() throws Exception {
    }

    /**
     * Sets the new version on every component of the type in the current mapping.
     */
    public void upgrade() throws Exception {
        // Matched by the type's name, so only components of this type in the current mapping
        // change.
        for (IMapComponent component : currentMapping.getAllComponentsOfType(componentType.getName())) {
            // Only the version stamp changes. The component's content stays as it is.
            component.getPersistentComponent().setComponentTypeVersion(version);
        }
    }

    /**
     * Empty hook for subclasses. The default does nothing after the upgrade.
     */
    public void postUpgrade() throws Exception {
    }
}
