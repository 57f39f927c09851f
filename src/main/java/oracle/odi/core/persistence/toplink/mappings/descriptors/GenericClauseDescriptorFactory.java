/*
 * Builds the root descriptor for the clause rows in SNP_POP_CLAUSE, which Filter and the other
 * subclasses share. A static method named getClassFromRecord picks the subclass for each row, and
 * GenericClause itself is never built from a row. The descriptor sets up caching and a deletion
 * listener, then maps the key, order, type and index codes, two text links, the owning DataSet and
 * SourceSet, an enabled flag and an execution location.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class GenericClauseDescriptorFactory extends
    AbstractClassDescriptorFactory
{

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {

    RelationalDescriptor genericClauseDescriptor = new RelationalDescriptor();
    genericClauseDescriptor.setJavaClass(GenericClause.class);

    genericClauseDescriptor.addTableName("SNP_POP_CLAUSE");
    genericClauseDescriptor.addPrimaryKeyFieldName("SNP_POP_CLAUSE.I_POP_CLAUSE");

    // For each row read through this descriptor, EclipseLink calls the static GenericClause method
    // getClassFromRecord with that row to decide which subclass to build.
    genericClauseDescriptor.getInheritancePolicy().setClassExtractionMethodName(
        "getClassFromRecord");
    // When all subclasses are read together, a single query on SNP_POP_CLAUSE serves them all
    // instead of one query per subclass.
    genericClauseDescriptor.getInheritancePolicy().setReadAllSubclassesViewName(
        "SNP_POP_CLAUSE");

    ExpressionBuilder builder = new ExpressionBuilder();
    genericClauseDescriptor.getInheritancePolicy().setOnlyInstancesExpression(
        builder.getField("CLAUSE_TYPE").equal("NEVER_HAPPENS")); // GenericClause itself must not be instantiated,
                                                                 // this expression will prevent it.

    genericClauseDescriptor.useSoftCacheWeakIdentityMap();
    genericClauseDescriptor.setIdentityMapSize(100);

    genericClauseDescriptor.setAlias("GenericClause");

    genericClauseDescriptor.getQueryManager().checkCacheForDoesExist();

    genericClauseDescriptor.getDescriptorEventManager().addListener(
        new MissingRefDeletionHandler());

    // Subclass descriptors such as Filter inherit the table, the key and the mappings added here.
    addSecondClassMappings(genericClauseDescriptor);

    genericClauseDescriptor.addMapping(createDirectToFieldMapping("clauseId",
        "SNP_POP_CLAUSE.I_POP_CLAUSE"));

    genericClauseDescriptor.addMapping(createDirectToFieldMapping("clauseOrder",
        "SNP_POP_CLAUSE.ORD_CLAUSE"));

    // CLAUSE_TYPE is mapped as an attribute and is also the column the subclass expressions test,
    // for example Filter's "3" or "4".
    genericClauseDescriptor.addMapping(createDirectToFieldMapping("clauseType",
        "SNP_POP_CLAUSE.CLAUSE_TYPE"));

    genericClauseDescriptor.addMapping(createDirectToFieldMapping(
        "indexTypeCode1", "SNP_POP_CLAUSE.INDEX_TYPE_CODE_1"));

    genericClauseDescriptor.addMapping(createDirectToFieldMapping(
        "indexTypeCode2", "SNP_POP_CLAUSE.INDEX_TYPE_CODE_2"));

    // businessRule and sql both point into SNP_TXT_HEADER, but through different source columns,
    // I_TXT_DESC and I_TXT_SQL.
    genericClauseDescriptor.addMapping(createOneToOneMapping("businessRule",
        WorkText.class, true, new String[][] { { "SNP_POP_CLAUSE.I_TXT_DESC",
            "SNP_TXT_HEADER.I_TXT" } }, false, false, (String[][]) null, null));

    // I_DATA_SET is also the column that the DataSet descriptor's filters and joins collections
    // use to gather their clauses.
    genericClauseDescriptor.addMapping(createOneToOneMapping("dataSet",
        DataSet.class, false, new String[][] { { "SNP_POP_CLAUSE.I_DATA_SET",
            "SNP_DATA_SET.I_DATA_SET" } }, false, false, (String[][]) null, null));

    genericClauseDescriptor.addMapping(createOneToOneMapping("sourceSet",
        SourceSet.class, false, new String[][] { { "SNP_POP_CLAUSE.I_SRC_SET",
            "SNP_SRC_SET.I_SRC_SET" } }, false, false, (String[][]) null, null));

    genericClauseDescriptor.addMapping(createOneToOneMapping("sql",
        WorkText.class, true, new String[][] { { "SNP_POP_CLAUSE.I_TXT_SQL",
            "SNP_TXT_HEADER.I_TXT" } }, false, false, (String[][]) null, null));
    
    // Unlike the other fields here, this column name carries no table prefix.
    genericClauseDescriptor.addMapping(createBooleanMapping("enabled","IND_ENABLE",true));

    genericClauseDescriptor.addMapping(createExecutionLocationEnumMapping());

    return genericClauseDescriptor;

  }

}
