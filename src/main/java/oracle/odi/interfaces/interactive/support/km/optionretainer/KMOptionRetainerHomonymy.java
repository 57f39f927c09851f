package oracle.odi.interfaces.interactive.support.km.optionretainer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.interfaces.interactive.support.IKMOptionRetainer;

/**
 * Implementation of {@link IKMOptionRetainer} which will keep options with the same name 
 *
 */
public class KMOptionRetainerHomonymy implements IKMOptionRetainer {
    
    // True if old values should be copied even when they are default values
    private boolean sKeepRealValue;
    
    /**
     * Creates a new {@link KMOptionRetainerHomonymy} which will only copy old values that are not default values.
     */
    public KMOptionRetainerHomonymy() {
        // Defaults to copying only old values that are not defaults.
        this(false);
    }
    
    /**
     * Creates a new {@link KMOptionRetainerHomonymy} with specified definition strategy for Real Value.
     * 
     * @param pKeepRealValue true to also copy old values that are default values, false otherwise
     */
    public KMOptionRetainerHomonymy(boolean pKeepRealValue) {
        sKeepRealValue = pKeepRealValue;
    }
    
    @Override
    public void retainOptions(OdiKM<?> pOldKM, List<IOptionValue> pOldOptionValues, OdiKM<?> pNewKM, List<IOptionValue> pNewOptions) {
        IOptionValue vOptionValue;
        Map<String, IOptionValue> vOldNames = new LinkedHashMap<String, IOptionValue>();
        for (IOptionValue vOldValue : pOldOptionValues) {
            // If two old options share a name, the later one wins, since put replaces the earlier
            // entry.
            vOldNames.put(vOldValue.getName(), vOldValue);
        }
        for (IOptionValue vNewOption : pNewOptions) {
            vOptionValue = vOldNames.get(vNewOption.getName());
            // A default old value is copied only when sKeepRealValue is true; new options with no
            // same-named old option keep their value.
            if ((vOptionValue != null) && (!vOptionValue.isDefaultValue() || sKeepRealValue)) {
                vNewOption.setValue(vOptionValue.getValue());
            }
        }
    }
}
