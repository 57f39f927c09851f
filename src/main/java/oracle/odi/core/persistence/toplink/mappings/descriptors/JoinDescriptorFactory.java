/*
 * Maps Join objects onto rows of SNP_POP_CLAUSE as a child of GenericClause in an EclipseLink
 * inheritance hierarchy. No class indicator value is set here; an expression on CLAUSE_TYPE
 * decides which rows are joins. The mappings then bind the join type, the two source datastores
 * the join links, and its lookup and outer flags.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Descriptor factory for Join objects.
 */
public class JoinDescriptorFactory extends AbstractClassDescriptorFactory
{
	/**
	 * Creates descriptor.
	 * 
	 * @return the descriptor.
	 * 
	 * @throws Exception
	 *             if error occurs creating the descriptor.
	 */
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		
		descriptor.setJavaClass(Join.class);
		
		descriptor.addTableName("SNP_POP_CLAUSE");
		descriptor.addPrimaryKeyFieldName("SNP_POP_CLAUSE.I_POP_CLAUSE");
		
		descriptor.getInheritancePolicy().setParentClass(GenericClause.class);
		
		// Reading all subclasses at once goes through SNP_POP_CLAUSE itself, but queries against
		// Join do not also query its subclasses.
		descriptor.getInheritancePolicy().setReadAllSubclassesViewName("SNP_POP_CLAUSE");
		descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
		
		// Clause types 3 and 4 are not joins
		ExpressionBuilder builder = new ExpressionBuilder();
		// CLAUSE_TYPE is compared as a string and both inequalities must hold, so a row with "2"
		// is read as a Join while a row with "3" or "4" is left out.
		descriptor.getInheritancePolicy().setOnlyInstancesExpression(
			builder.getField("CLAUSE_TYPE").notEqual("3") .and( builder.getField("CLAUSE_TYPE").notEqual("4") ) );
		
		descriptor.setAlias("Join");
		
		// Existence checks consult the identity cache instead of querying the table.
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		// Delete orphan references
		MissingRefDeletionHandler handler = new MissingRefDeletionHandler();
		descriptor.getDescriptorEventManager().addListener( handler );
		
		descriptor.addMapping(createDirectToFieldMapping("joinType", "SNP_POP_CLAUSE.JOIN_TYPE"));
		
		// Both datastore references target SNP_SOURCE_TAB and differ only in the source column
		// that holds the foreign key, I_TABLE1 here and I_TABLE2 below.
		descriptor.addMapping(createOneToOneMapping("attachedDataStore1", SourceDataStore.class, 
			false, new String[][]{{"SNP_POP_CLAUSE.I_TABLE1","SNP_SOURCE_TAB.I_SOURCE_TAB"}}, 
				false, false, (String[][]) null, null));
		
		descriptor.addMapping(createOneToOneMapping("attachedDataStore2", SourceDataStore.class, 
			false, new String[][]{{"SNP_POP_CLAUSE.I_TABLE2","SNP_SOURCE_TAB.I_SOURCE_TAB"}}, 
				false, false, (String[][]) null, null));
		
		descriptor.addMapping(createBooleanMapping("lookup", "IND_LOOKUP"));
		descriptor.addMapping(createBooleanMapping("outer1", "IND_OUTER1"));
		descriptor.addMapping(createBooleanMapping("outer2", "IND_OUTER2"));
		
		return descriptor;
	}
	
}
