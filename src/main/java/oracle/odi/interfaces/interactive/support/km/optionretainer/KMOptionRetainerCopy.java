package oracle.odi.interfaces.interactive.support.km.optionretainer;

import java.util.List;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiKM;

/**
 * Implementation of {@link oracle.odi.interfaces.interactive.support.IKMOptionRetainer} which retains options values
 * from a given list instead of the old KM options.
 *
 */
public class KMOptionRetainerCopy extends KMOptionRetainerHomonymy {
    
    private List<IOptionValue> mOptionValues;
    
    /**
     * The list is kept as given and read on each retain call, so later changes to it are seen.
     */
    public KMOptionRetainerCopy(List<IOptionValue> pOptionValues) {
        mOptionValues = pOptionValues;
    }

    @Override
    public void retainOptions(OdiKM<?> pOldKM, List<IOptionValue> pOldOptionValues, OdiKM<?> pNewKM, List<IOptionValue> pNewOptions) {
        // The caller's old option values are ignored; the list given at construction is matched by
        // name instead, with defaults skipped.
        super.retainOptions(pOldKM, mOptionValues, pNewKM, pNewOptions);
    }
}
