/*
 * Repairs target mappings that hold references to a source data store. For each reference held by
 * a target mapping, it checks whether the mapping is only a plain copy of one source column; only
 * such mappings are changed, and all others stay as they are. A plain mapping whose column is
 * mapped in no other data set is handed to a set-location action that uses its own data set as
 * chooser. One whose column is also mapped elsewhere has its SQL cleared in its own data set. The
 * actions run only after all references are scanned.
 */
package oracle.odi.interfaces.interactive.support.references.breakers;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.HashSet;
import java.util.Set;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.ISourceColumn;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IDataStoreReferenceBreaker;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetSql;
import oracle.odi.interfaces.interactive.support.mapping.choosers.MappingChooserDataSet;

public class DataStoreReferenceBreakerTargetMapping implements IDataStoreReferenceBreaker
{

	public DataStoreReferenceBreakerTargetMapping()
	{
		super();
	}

	@Override
	public void breakReferences(IReference[] pReferences, IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) throws VetoActionException
	{
		// Mappings for the location action and mappings to clear; as sets, they take each mapping
		// once even when several references point at it.
		Set<TargetMapping> mappingsToTarget = new HashSet<TargetMapping>();
		Set<TargetMapping> mappingsToRemove = new HashSet<TargetMapping>();
		
		for (int i = 0; i < pReferences.length; i++)
		{
			IInterfaceSubComponent subComponent = pReferences[i].getReferencer().getInterfaceSubComponent();
			
			if (subComponent instanceof TargetMapping)
			{
				TargetMapping targetMapping = (TargetMapping)subComponent;
				
				// Both flags start true, and each check below can only turn one off.
				boolean toTarget = true;
				boolean toRemove = true;
				
				// toTarget stays true only if no other data set has non-empty SQL for the same
				// target column name; for example, with data sets A and B where B maps the column,
				// it turns false for A's mapping.
				for (DataSet dataSet : pActionHelper.getOdiInterface().getDataSets())
				{
					if (dataSet != targetMapping.getParentDataSet() && !SnpsStringTools.isEmpty(dataSet.getMapping(targetMapping.getTargetColumn().getName()).getSql()))
					{
						toTarget = false;
						break;
					}
				}
				
				CrossRef<?>[] xrefs = targetMapping.getSqlExpression().getCrossRefs();
				
				// No cross reference, or more than one, means the expression is more than a bare
				// column, so the mapping is left unchanged.
				if (xrefs.length != 1)
				{
					toRemove = false;
				}
				else
				{
					if (!(xrefs[0] instanceof AliasedColumnCrossRef))
					{
						toRemove = false;
					}
					else
					{
						AliasedColumnCrossRef<ISourceColumn> xref = (AliasedColumnCrossRef)xrefs[0];
						
						SourceDataStore sourceDataStore = null;
					
						// The cross reference's alias must match a source data store of the
						// mapping's own data set; if none matches, nothing is changed.
						for (SourceDataStore ds : targetMapping.getParentDataSet().getSourceDataStores())
						{
							if (ds.getAlias().equals(xref.getAlias()))
							{
								sourceDataStore = ds;
								break;
							}
						}

						if (sourceDataStore == null)
						{
							toRemove = false;
						}
						else
						{
							ISourceColumn column = sourceDataStore.getColumn(xref.getReferencedObject().getName());
							
							if (column == null)
							{
								toRemove = false;
							}
							else
							{
								OdiTechnology techno = null;
								OdiPhysicalSchema physicalSchema = null;
								
								// The expression language follows where the mapping runs: the
								// source column's physical schema when it runs at the source,
								// otherwise the staging area's schema. With no schema, the
								// technology stays null.
								if (targetMapping.getExecutionLocation().equals(OdiInterface.ExecutionLocation.SOURCE))
								{
									physicalSchema = InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(column.getTable());
								}
								else
								{
									physicalSchema = InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pActionHelper.getOdiInterface());
								}
								
								if (physicalSchema != null)
								{
									techno = physicalSchema.getDataServer().getTechnology();
								}
								
								// The mapping counts as a plain column copy only if its SQL
								// exactly equals the text this builder produces for the column.
								ExpressionStringBuilder expBuilder = new ExpressionStringBuilder(InteractiveInterfaceHelperWithActions.getLanguageForTechnology(techno, pActionHelper.getOdiInstance()));
								expBuilder.append(column);
								
								if (!targetMapping.getSql().equals(expBuilder.toString()))
								{
									toRemove = false;
								}
							}
						}
					}
				}
				
				// toTarget matters only when toRemove is true.
				if (toRemove)
				{
					if (toTarget)
					{
						mappingsToTarget.add(targetMapping);
					}
					else
					{
						mappingsToRemove.add(targetMapping);
					}
				}
			}			
		}
		
		for (TargetMapping targetMapping : mappingsToTarget)
		{
			// The location action gets the column name and a chooser that reads the mapping SQL
			// from the mapping's own data set.
			new InterfaceActionOnTargetMappingSetLocation(targetMapping.getTargetColumn().getName(), new MappingChooserDataSet(targetMapping.getParentDataSet())).performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
		}

		for (TargetMapping targetMapping : mappingsToRemove)
		{
			// Clears the SQL for this column in the mapping's own data set only; the other data
			// sets keep their mappings.
			new InterfaceActionOnTargetMappingSetSql(targetMapping.getTargetColumn().getName(), "", targetMapping.getParentDataSet()).performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
		}
	}

}
