package oracle.odi.core.persistence.toplink.support;

/**
 * Decides whether an object should notify its parent.
 */
public interface ICascadeNotifyParentPreCondition<T> {

	/**
	 * should a given object notify his parent?
	 * @param pObject
	 * @return true or false
	 */
	public boolean shouldNotifyParent(T pObject);
}
