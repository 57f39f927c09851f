/*
 * Factory whose getVariableTextGenerator returns a new OdiVariableTextGeneratorDwgImpl, bound to
 * the given ODI instance, on each call.
 */
package oracle.odi.generation.support;

import oracle.odi.core.OdiInstance;
import oracle.odi.generation.IOdiVariableTextGenerator;
import oracle.odi.generation.OdiVariableTextGeneratorFactory;

public class OdiVariableTextGeneratorDwgImplFactory extends OdiVariableTextGeneratorFactory {

    public IOdiVariableTextGenerator getVariableTextGenerator (OdiInstance pOdiInstance) {
        return new OdiVariableTextGeneratorDwgImpl(pOdiInstance);
    }

}
