/*
 * Matches a target column to a column of a new target data store by name alone, returning whatever
 * the new store's getColumn lookup gives for the target column's name.
 */
package oracle.odi.interfaces.interactive.support.mapping.matchpolicy;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.interfaces.interactive.IMappingMatchPolicy;

import org.springframework.util.Assert;

public class MappingMatchPolicyColumnName implements IMappingMatchPolicy
{

	
	public IColumn getNewColumnForTargetColumn(TargetColumn pTargetColumn, IDataStore pNewTargetDataStore)
	{
		// Only ODI data stores are checked for being shortcuts; the caller must pass the real
		// object, or Assert.state throws IllegalStateException.
		if (pNewTargetDataStore instanceof OdiDataStore)
		{
			Assert.state(!((OdiDataStore)pNewTargetDataStore).isShortcut(), "pNewTargetDataStore parameter is a shortcut. Use getShortcutBaseObject() or getRealObject() to access the real object.");
		}

		return pNewTargetDataStore.getColumn(pTargetColumn.getName());
	}
	
}
