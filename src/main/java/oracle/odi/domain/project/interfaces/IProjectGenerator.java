package oracle.odi.domain.project.interfaces;

import java.io.IOException;

import oracle.odi.impexp.OdiImportException;
import oracle.odi.impexp.OdiImportNotSupportedException;

/**
 * Implementing classes have to provide a way to generate a project.    
 */
public interface IProjectGenerator {
    /**
     * Generates the project
     * @param pInstanceHelper
     * @throws OdiImportNotSupportedException
     * @throws OdiImportException
     * @throws IOException
     */
    public void generateProject(final InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pInstanceHelper) throws OdiImportNotSupportedException,
                                                                                                                   OdiImportException, IOException;
    /**
     * @return The project code
     */
    public String getProjectCode();
}
