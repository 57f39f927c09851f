package oracle.odi.domain.mapping;

import oracle.odi.domain.IGenerationValidator;

/**
 * Registry of the generation validator.
 */
public final class GenerationValidatorRegistry
{
    /**
     * A single process-wide validator, set and read without synchronization. It is null until set.
     */
    static IGenerationValidator mGenerationValidator;

    /**
     * Constructor is marked as private to prevent instantiation of this class
     */
    private GenerationValidatorRegistry()
    {
    }
    
    /**
     * @return the generation validator
     */
    public static IGenerationValidator getGenerationValidator()
    {
        return mGenerationValidator;
    }

    /**
     * Set the generation validator
     * @param generationValidator the generation validator to use
     */
    public static void setGenerationValidator(IGenerationValidator generationValidator)
    {
        mGenerationValidator = generationValidator;
    }    
}
