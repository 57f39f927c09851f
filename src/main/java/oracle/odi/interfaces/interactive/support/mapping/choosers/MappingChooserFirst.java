package oracle.odi.interfaces.interactive.support.mapping.choosers;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IMappingChooser;

import org.springframework.util.Assert;

/**
 * This {@link IMappingChooser} returns the first mapping for a column. Maybe this mapping method is not that good but it can be used if all the columns have only one mapping.
 */
public class MappingChooserFirst implements IMappingChooser
{
	

	@Override
	public String chooseMapping(OdiInterface pInterface, String pColumnName)
	{
		// Shortcut interfaces must be resolved to the real object first, or this fails with an
		// IllegalStateException.
		Assert.state(!pInterface.isShortcut(), "pInterface parameter is a shortcut. Use getShortcutBaseObject() or getRealObject() to access the real object.");

		// The column is looked up by name on the target data store, so the name must match
		// exactly.
		TargetColumn column = pInterface.getTargetDataStore().getColumn(pColumnName);

		if (column == null)
			throw new VetoActionException(new InterfaceExceptionMsgHandle("MAPPING_CHOOSER_COL_NOTFOUND"), pColumnName); 

		// Takes whichever mapping the iterator yields first; with several data sets the result
		// depends on iteration order, and an empty set throws.
		return column.getTargetMappings().iterator().next().getSql();
	}

}
