/*
 * Builds the descriptor for Filter as a subclass of GenericClause in the shared table
 * SNP_POP_CLAUSE, where only rows whose CLAUSE_TYPE is "3" or "4" count as filters. It adds a
 * deletion listener and a link to the attached SourceDataStore; the remaining clause columns are
 * inherited from the GenericClause parent descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.SourceDataStore;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class FilterDescriptorFactory extends AbstractClassDescriptorFactory
{

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {

    RelationalDescriptor filterDescriptor = new RelationalDescriptor();
    filterDescriptor.setJavaClass(Filter.class);

    filterDescriptor.addTableName("SNP_POP_CLAUSE");
    filterDescriptor.addPrimaryKeyFieldName("SNP_POP_CLAUSE.I_POP_CLAUSE");

    filterDescriptor.getInheritancePolicy().setParentClass(GenericClause.class);
    filterDescriptor.getInheritancePolicy().setReadAllSubclassesViewName(
        "SNP_POP_CLAUSE");
    // Queries on Filter return only Filter rows and do not go on to read any subclasses of Filter.
    filterDescriptor.getInheritancePolicy().dontReadSubclassesOnQueries();

    ExpressionBuilder builder = new ExpressionBuilder();
    // A row whose CLAUSE_TYPE is "3" or "4" is read as a Filter; a row of any other type, such as
    // "5", is left out by this descriptor.
    filterDescriptor.getInheritancePolicy().setOnlyInstancesExpression(
        builder.getField("CLAUSE_TYPE").equal("3").or(
            builder.getField("CLAUSE_TYPE").equal("4")));

    filterDescriptor.setAlias("Filter");

    filterDescriptor.getQueryManager().checkCacheForDoesExist();

    filterDescriptor.getDescriptorEventManager().addListener(
        new MissingRefDeletionHandler());

    // I_TABLE1 is matched against SNP_SOURCE_TAB.I_SOURCE_TAB to find the source datastore this
    // filter is attached to.
    filterDescriptor.addMapping(createOneToOneMapping("attachedDataStore",
        SourceDataStore.class, false, new String[][] { { "SNP_POP_CLAUSE.I_TABLE1",
            "SNP_SOURCE_TAB.I_SOURCE_TAB" } }, false, false, (String[][]) null, null));

    return filterDescriptor;

  }

}
