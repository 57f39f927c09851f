/*
 * Takes mapping expressions from one data set fixed at construction: chooseMapping looks up that
 * data set's mapping by column name and returns its SQL text, ignoring the interface argument.
 */
package oracle.odi.interfaces.interactive.support.mapping.choosers;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.interfaces.interactive.support.IMappingChooser;

public class MappingChooserDataSet implements IMappingChooser
{

	private DataSet mDataSet;

	public MappingChooserDataSet(DataSet pDataSet)
	{
		super();
		mDataSet = pDataSet;
	}
	
	
	public String chooseMapping(OdiInterface pInterface, String pColumnName)
	{
		return mDataSet.getMapping(pColumnName).getSql();
	}

}
