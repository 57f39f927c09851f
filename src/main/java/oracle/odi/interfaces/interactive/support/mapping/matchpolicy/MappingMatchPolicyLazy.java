/*
 * Match policy that finds no column: every target column gets null, whatever the new target data
 * store contains.
 */
package oracle.odi.interfaces.interactive.support.mapping.matchpolicy;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.interfaces.interactive.IMappingMatchPolicy;

public class MappingMatchPolicyLazy implements IMappingMatchPolicy
{

	
	public IColumn getNewColumnForTargetColumn(TargetColumn pTargetColumn, IDataStore pNewTargetDataStore)
	{
		return null;
	}
	
}
