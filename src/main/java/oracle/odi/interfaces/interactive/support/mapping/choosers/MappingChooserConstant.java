/*
 * Returns one expression string, fixed at construction, for every column of every interface, and
 * ignores both the interface and the column arguments.
 */
package oracle.odi.interfaces.interactive.support.mapping.choosers;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.interfaces.interactive.support.IMappingChooser;

public class MappingChooserConstant implements IMappingChooser
{

	private String mConstant;
	
	public MappingChooserConstant(String pConstant)
	{
		mConstant = pConstant;
	}

	public String chooseMapping(OdiInterface pInterface, String pColumnName)
	{
		return mConstant;
	}

	
}
