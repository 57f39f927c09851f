package oracle.odi.domain.flexfields;

import java.util.Collection;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;

/**
 * Any ODI entities which can have flexfield values should implement this
 * interface.
 * 
 */
public interface IFlexFieldUser extends IOdiEntity, oracle.odi.domain.adapter.flexfields.IFlexFieldUser<IOdiFlexFieldFinder> {
	/**
	 * Must run before getFlexFieldsValues can return anything.
	 */
	public void initFlexFields(IOdiFlexFieldFinder pFinder);
	/**
	 * Returns one value per available flex field, whether it is overridden or not.
	 */
	public Collection<IFlexFieldValue> getFlexFieldsValues();
}
