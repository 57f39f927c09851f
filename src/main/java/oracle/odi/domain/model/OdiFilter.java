package oracle.odi.domain.model;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.relational.IFilter;
import oracle.odi.domain.util.Assert;

//- Filter condition entity
public class OdiFilter extends AbstractOdiCondition implements
        IWorkDevelopmentOdiEntity, IFilter {
    /**
     * Constructor
     */
    private OdiFilter() {
    }

    /**
     * Constructor
     *
     * @param pDataStore the data store.
     * @param pName      The name of the filter.
     */
    public OdiFilter(OdiDataStore pDataStore, String pName) {
        Assert.notNull(pDataStore, "pDataStore");

        this.setName(pName);

        // Filters share storage with conditions. "F" marks a filter, where a condition uses "C" or
        // "D".
        this.setConditionTypeValue("F");

        // Filters start inactive and without flow check, the opposite of the OdiCondition
        // defaults.
        this.setActive(false);
        this.setFlowCheckEnabled(false);

        // Registration comes last, after the name, type code and flags are set.
        pDataStore.addFilter(this);
    }

    /**
     * Gets the api internal filter identifier.
     *
     * @return the api internal filter identifier.
     */
    public Number getFilterId() {
        return this.getId();
    }

    /**
     * Gets the security container.
     *
     * @return dataStore
     */
    public IRepositoryEntity getSecurityContainer() {
        return this.getDataStore();
    }

    /**
     * Get an internal id.
     *
     * @return internal id
     */
    public Serializable getInternalId() {
        return this.getFilterId();
    }

    /**
     * {@inheritDoc}
     */
    public String getDomainInterfaceType() {
        return IFilter.class.getName();
    }

    public String getQualifiedName() {
        // For example, data store "M.S" and filter "F1" give "M.S.F1".
        return this.getDataStore().getQualifiedName() + "." + this.getName();
    }

}
