package oracle.odi.domain.project.interfaces.impl;

import java.io.IOException;

import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.interfaces.IProjectGenerator;
import oracle.odi.domain.project.interfaces.InteractiveInterfaceAbstractTestCase;
import oracle.odi.impexp.OdiImportException;
import oracle.odi.impexp.OdiImportNotSupportedException;

/**
 * Implementation for a project containing IKMs and CKMs and folders
 */
public class ProjectGeneratorWithKMsFolders implements IProjectGenerator {
    private static final String PROJECT_PREFIX = "PROJ_";

    private String mTestCode;
    private String mName;
    private String[] mFolders; // folders created directly in the project
    private InteractiveInterfaceAbstractTestCase.KMInfo[] mKMs;
    private String mVariableTemplate;
    private int mNbVariables = 0;

    /**
     * Constructor
     * @param pTestCode The code of the test that uses the project
     * @param pProjectNameBase A variable part for the project name
     * @param pFolders A collection of folders to be created in the project
     * @param pKMs A collection of KM descriptors
     */
    public ProjectGeneratorWithKMsFolders(final String pTestCode,
                                          final String pProjectNameBase,
                                          final String[] pFolders,
                                          final InteractiveInterfaceAbstractTestCase.KMInfo[] pKMs) {
        super();
        mTestCode = pTestCode;
        mName = pProjectNameBase;
        mFolders = pFolders;
        mKMs = pKMs;
    }

    /**
     * Constructor
     * @param pTestCode The code of the test that uses the project
     * @param pProjectNameBase A variable part for the project name
     * @param pFolders A collection of folders to be created in the project
     * @param pKMs A collection of KM descriptors
     * @param pVariableTemplate Name of variables to be created (suffixed with the variable index)
     * @param pNbVariables Number of variables to be created
     */
    public ProjectGeneratorWithKMsFolders(final String pTestCode,
                                          final String pProjectNameBase,
                                          final String[] pFolders,
                                          final InteractiveInterfaceAbstractTestCase.KMInfo[] pKMs,
                                          final String pVariableTemplate,
                                          final int pNbVariables) {
        super();
        mTestCode = pTestCode;
        mName = pProjectNameBase;
        mFolders = pFolders;
        mKMs = pKMs;
        mVariableTemplate = pVariableTemplate;
        mNbVariables = pNbVariables;
        
    }


    /**
     * @see IProjectGenerator#generateProject(InteractiveInterfaceAbstractTestCase.OdiInstanceHelper)
    */
    @Override
    public void generateProject(final InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pInstanceHelper)
            throws OdiImportNotSupportedException, OdiImportException, IOException {
        // The project is stored with the code returned by getProjectCode.
        OdiProject project = new OdiProject(getProjectName(), getProjectCode());
        // An array with no folders is fine, but a null one throws a NullPointerException.
        for (int i = 0; i < mFolders.length; ++i) {
            new OdiFolder(project, mFolders[i]);
        }
        // The project is persisted before the KMs are imported, so the import has a stored project
        // to attach to.
        pInstanceHelper.getOdiInstance().getTransactionalEntityManager().persist(project);
        pInstanceHelper.importsKMs(project, mKMs);
        // Variables are created only after the persist. With the four-argument constructor
        // mNbVariables is 0, so none are created and the null template is never used.
        for (int i = 0; i < mNbVariables; ++i) {
            // Variable names are the template followed by the index, for example "VAR0" and
            // "VAR1".
            new OdiVariable(project, mVariableTemplate + i);
        }
    }
    
    public InteractiveInterfaceAbstractTestCase.KMInfo[] getKMs() {
        return mKMs;
    }

    @Override
    public String getProjectCode() {
        return getProjectName().toUpperCase();
    }

    public String getProjectName() {
        // For example, test code "T1" and base "p" give "PROJ_T1_p".
        return PROJECT_PREFIX + mTestCode + "_" + mName;
    }

}
