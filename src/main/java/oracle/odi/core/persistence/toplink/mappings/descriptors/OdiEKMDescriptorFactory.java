package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiKM;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;

/**
 * The OdiEKMDescriptorFactory implements a class descriptor factory
 * for execution unit KMs.
 */
public class OdiEKMDescriptorFactory extends AbstractClassDescriptorFactory
{
  /**
   * ExecutionUnitKM shares SNP_TRT with its OdiKM parent and is distinguished by the inheritance
   * policy.
   */
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    ClassDescriptor result;

    result = new RelationalDescriptor();

    result.setJavaClass(ExecutionUnitKM.class);
    result.addTableName("SNP_TRT");
    result.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
    result.getInheritancePolicy().setParentClass(OdiKM.class);
    // Queries on this class return only ExecutionUnitKM rows, never subclass instances.
    result.getInheritancePolicy().dontReadSubclassesOnQueries();
    result.setAlias("OdiEKM");
    result.setProperty("hasIndChange", true);

    //By default this tells to get object only from the cache and not to hit the database for an exists check.
    result.getQueryManager().checkCacheForDoesExist();

    // Component KM lines
    OneToManyMapping mapping = createOneToManyMapping("lines", ComponentKMLine.class, true,
                                                      true, IndirectList.class,
                                                      new String[][]{{"SNP_LINE_TRT.I_TRT","SNP_TRT.I_TRT"}}, null, false);

    // Lines are privately owned, so they are inserted and deleted together with the KM.
    result.addMapping(mapping);

    // VARIABLE_DEFS
    result.addMapping(createDirectToFieldMapping("mVariableDefinitionText", "SNP_TRT.VARIABLE_DEFS"));

    // BOOLEAN_NY (IS_SEEDED)
    result.addMapping(createBooleanMapping("mIsSeeded", "SNP_TRT.IS_SEEDED"));

    return result;
  }
}
