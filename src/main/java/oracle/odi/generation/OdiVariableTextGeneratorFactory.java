package oracle.odi.generation;

import oracle.odi.core.OdiInstance;
import oracle.odi.generation.support.OdiVariableTextGeneratorDwgImplFactory;

/**
 * Factory which is instantiated to get access to the Variable
 * Text Generator service.
 * 
 */
public abstract class OdiVariableTextGeneratorFactory {

    /**
     * Returns a new instance of the Dwg implementation of the factory.
     * 
     * @return the factory
     */
    public static OdiVariableTextGeneratorFactory getFactory() {

        // Each call builds a new factory object, so instances are never shared between calls.
        return new OdiVariableTextGeneratorDwgImplFactory();
    }

    /**
     * Returns the Generator based on the type of Factory
     * 
     * @return the variable text generator
     */
    public abstract IOdiVariableTextGenerator getVariableTextGenerator(final OdiInstance _pOdiInstance);

}
