/*
 * Supplies an empty string as the mapping expression for any interface and column, ignoring both
 * arguments.
 */
package oracle.odi.interfaces.interactive.support.mapping.choosers;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.interfaces.interactive.support.IMappingChooser;

public class MappingChooserBlank implements IMappingChooser
{

	public String chooseMapping(OdiInterface pInterface, String pColumnName)
	{
		return "";
	}


}
