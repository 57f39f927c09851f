package oracle.odi.domain.adapter.relational;

import java.util.Collection;

import oracle.odi.domain.adapter.IModelObjectWithLocation;

/**
 * Defines a model.
 */
public interface IModel extends IModelObjectWithLocation
{

	/**
	 * Gets the sub-models belonging to this model.
	 * @return
	 */
	Collection<? extends IModel> getSubModels();

	/**
	 * Gets the datastores belonging to this model.
	 * @return
	 */
	Collection<? extends IDataStore> getDataStores();
}
