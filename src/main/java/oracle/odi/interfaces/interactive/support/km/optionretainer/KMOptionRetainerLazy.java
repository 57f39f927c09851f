package oracle.odi.interfaces.interactive.support.km.optionretainer;

import java.util.List;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.interfaces.interactive.support.IKMOptionRetainer;

/**
 * Implementation of {@link IKMOptionRetainer} which will not do anything.
 *
 */
public class KMOptionRetainerLazy implements IKMOptionRetainer {

    @Override
    public void retainOptions(OdiKM<?> pOldKM, List<IOptionValue> pOldOptionValues, OdiKM<?> pNewKM, List<IOptionValue> pNewOptions) {
        // Does nothing
    }
}
