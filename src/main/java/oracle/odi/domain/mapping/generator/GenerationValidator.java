/*
 * Bridges validation and generation: loading the class creates the single instance and registers
 * it with GenerationValidatorRegistry. validate runs a validation-mode generation of executable
 * details for a physical design, and that generation adds its issues to the supplied root issue
 * list. Any exception from generation is logged at info level and not rethrown, so a failed
 * generation never aborts the surrounding validation.
 */
package oracle.odi.domain.mapping.generator;

import java.util.List;
import java.util.logging.Logger;

import oracle.odi.domain.IGenerationValidator;
import oracle.odi.domain.adapter.project.IMapPhysicalDesign;
import oracle.odi.domain.mapping.GenerationValidatorRegistry;
import oracle.odi.domain.mapping.MappingUtils;

/**
* This implementation of IGenerationValidator is the interface between the validation rules and
* the generation part of the model.
*
*/
public class GenerationValidator implements IGenerationValidator {
    static GenerationValidator mInstance = null;

    private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

    static {
        // Registration happens as a side effect of class loading, so the class must be loaded
        // before the registry can return this validator.
        mInstance = new GenerationValidator();
        GenerationValidatorRegistry.setGenerationValidator(mInstance);
    }

    /**
     * Protected so the static instance is normally the only one, while subclasses can still be
     * created.
     */
    protected GenerationValidator() {
    }

    public void validate(List rootIssueList, IMapPhysicalDesign physicalDesign) {
      try {
        MappingGenerator generator = MappingGenerator.getInstance();
        generator.generateExecutableDetailsForValidation( rootIssueList, physicalDesign );
      }
      catch ( Exception ex ) {
        // Swallowing the exception lets validation of other objects continue; only its toString
        // reaches the log, not the stack trace.
        JAVA_LOGGER.info("GenerationValidator.validate exception: " + ex );
      }
    }

    public static IGenerationValidator getInstance() {
        return mInstance;
    }
  
}
