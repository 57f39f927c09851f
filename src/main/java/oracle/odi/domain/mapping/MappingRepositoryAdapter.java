/*
 * Keeps one static helper, set through registerValueHolderHelper, that unwraps EclipseLink value
 * holders; securityCheck passes any other object through unchanged.
 */
package oracle.odi.domain.mapping;

import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MappingRepositoryAdapter {
	
	private static IValueHolderHelper mValueHolderHelper = null;
	
	public interface IValueHolderHelper {
		Object getValue(ValueHolderInterface valueHolder);
	}

	public static void registerValueHolderHelper(IValueHolderHelper helper){
		mValueHolderHelper = helper;
	}
	
	public static IValueHolderHelper getValueHolderHelper() {
		return mValueHolderHelper;
	}

	// Unwraps value holders through the registered helper; other objects are returned as is.
	public static Object securityCheck(Object object)
	{
		// The helper field starts null, so a helper must be registered before a value holder
		// reaches this call.
		if(object instanceof ValueHolderInterface) {
			return mValueHolderHelper.getValue((ValueHolderInterface)object);
		}
		else {
			return object;
		}
	}
	
}
