/*
 * Decides whether target mappings and target columns are kept by checking whether they carry
 * expression text; the column check falls back on the mapping check.
 */
package oracle.odi.interfaces.interactive.support.mapping.persistencepolicy;

import java.util.Iterator;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.support.IMappingPersistencePolicy;

public class MappingPersistencePolicyDefault implements IMappingPersistencePolicy
{

	@Override
	public boolean shouldBePersisted(TargetMapping pTargetMapping)
	{
		// Empty SQL text means the mapping is not kept.
		return pTargetMapping.getSql().length() > 0;
	}

	@Override
	public boolean shouldBePersisted(TargetColumn pTargetColumn)
	{
		if(pTargetColumn.getUnderlyingOdiColumn() == null){
			// Columns without an underlying ODI column are always persisted
			return true;
		}
		// With an execution location set, the column's own target SQL alone decides, and its
		// mappings are not consulted.
		if(pTargetColumn.getExecutionLocation()!=null){
			return pTargetColumn.getTargetSql().length()>0;
		}
		// Otherwise one mapping with non-empty SQL is enough; a column with no mappings, or with
		// only empty ones, gives false.
		Iterator<TargetMapping> temporary_iter = pTargetColumn.getTargetMappings().iterator();
		TargetMapping targetMapping;
		while(temporary_iter.hasNext()){
			targetMapping = temporary_iter.next();
			if(shouldBePersisted(targetMapping)){
				return true;
			}
		}
		return false;
	}

	
	
}
