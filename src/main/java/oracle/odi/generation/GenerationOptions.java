package oracle.odi.generation;

/**
 * Options used when generating scenarios for all the objects of generation,
 * such as packages, mappings, procedures and variables.
 * 
 * Generation options consist of a mode and four Boolean fields which tell
 * which kinds of objects get scenarios generated, for example:
 * GenerationOptions opt = new GenerationOptions(mode, true, true, true,
 * true);
 * 
 * = GenerationOptions(int pMode, boolean pGeneratePackage, boolean
 * pGenerateInterface, boolean pGenerateProcedure, boolean pGenerateVariables)
 * 
 */
public class GenerationOptions {

    /**
     * Mode values accepted by the constructor; the stored mode is not checked against them.
     */
    public static final int REPLACE_MODE = 1;

    public static final int INCREMENTAL_MODE = 2;

    public static final int REGENERATE_MODE = 3;

    /**
     * Mode of code generation : Replace, Incremental, Regenerate
     */
    private int mMode;

    /**
     * Boolean option that tells whether to generate scenarios for PACKAGE
     * objects
     */
    private boolean mGenerateFromPackage;

    /**
     * Boolean option that tells whether to generate scenarios for PROCEDURE
     * objects
     */
    private boolean mGenerateFromProcedure;

    /**
     * Boolean option that tells whether to generate scenarios for VARIABLE
     * objects
     */
    private boolean mGenerateFromVariable;

    /**
     * Boolean option that tells whether to generate scenarios for MAPPING
     * objects
     */
    private boolean mGenerateFromMapping;

    /**
     * Constructor for GenerationOptions
     * 
     * @param pMode
     *            Mode of code generation : Replace, Incremental, Regenerate
     * @param pGeneratePackage
     *            Boolean option that tells whether to generate scenarios for
     *            PACKAGE objects
     * @param pGenerateInterface
     *            Boolean option that tells whether to generate scenarios for
     *            MAPPING objects
     * @param pGenerateProcedure
     *            Boolean option that tells whether to generate scenarios for
     *            PROCEDURE objects
     * @param pGenerateVariables
     *            Boolean option that tells whether to generate scenarios for
     *            VARIABLE objects
     */
    public GenerationOptions(int pMode, boolean pGeneratePackage, boolean pGenerateInterface,
            boolean pGenerateProcedure, boolean pGenerateVariables) {

        mMode = pMode;
        mGenerateFromPackage = pGeneratePackage;
        // The interface flag is kept in the mapping field, so isGenerateFromInterface and
        // isGenerateFromMapping always return the same value.
        mGenerateFromMapping = pGenerateInterface;
        mGenerateFromProcedure = pGenerateProcedure;
        mGenerateFromVariable = pGenerateVariables;

    }

    /**
     * Returns a Boolean value that indicates whether scenarios for MAPPING
     * objects should be generated.
     * 
     * @return Boolean value Yes = true, No = false
     */
    public boolean isGenerateFromInterface() {
        return mGenerateFromMapping;
    }

    /**
     * Returns a Boolean value that indicates whether scenarios for PACKAGE
     * objects should be generated.
     * 
     * @return Boolean value Yes = true, No = false
     */
    public boolean isGenerateFromPackage() {
        return mGenerateFromPackage;
    }

    /**
     * Returns a Boolean value that indicates whether scenarios for PROCEDURE
     * objects should be generated.
     * 
     * @return Boolean value Yes = true, No = false
     */
    public boolean isGenerateFromProcedure() {
        return mGenerateFromProcedure;
    }

    /**
     * Returns a Boolean value that indicates whether scenarios for VARIABLE
     * objects should be generated.
     * 
     * @return Boolean value Yes = true, No = false
     */
    public boolean isGenerateFromVariable() {
        return mGenerateFromVariable;
    }

    /**
     * Returns a Boolean value that indicates whether scenarios for MAPPING
     * objects should be generated.
     * 
     * @return Boolean value Yes = true, No = false
     */
    public boolean isGenerateFromMapping() {
        return mGenerateFromMapping;
    }

    /**
     * This is the only setter; the mode and the other flags are fixed once the object is
     * constructed.
     */
    public void setIsGenerateFromMapping(boolean pGenerateFromInterface) {
        mGenerateFromMapping = pGenerateFromInterface;
    }

    /**
     * Returns the mode of code generation.
     * 
     * @return Returns the mode
     */
    public int getMode() {
        return mMode;
    }

}
