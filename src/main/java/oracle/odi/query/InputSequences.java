package oracle.odi.query;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class that holds sequence-name and sequence pairs that are consumed 
 * while replacing sequences at runtime.
 *
 */
public class InputSequences
{
    // map of sequence names and sequences   
    private Map<String,ISequence> mSequences;

    /**
     * Creates an instance InputSequences.
     */
    public InputSequences()
    {
        mSequences = new LinkedHashMap<String,ISequence>();
    }
    
    /**
     * Adds sequence.
     * 
     * @param pSequence sequence to add.
     */
    public void addSequence(ISequence pSequence)
    {
        if( pSequence != null && pSequence.getName() != null ){
            // Keyed by name; a later sequence with the same name replaces the earlier one, and
            // null or unnamed sequences are ignored.
            mSequences.put( pSequence.getName(), pSequence);
        }
    }
    
    /**
     * Gets sequence with specified name.
     * 
     * @param pName sequence name
     * 
     * @return sequence with specified name, null otherwise
     */
    public ISequence getSequence(String pName)
    {
        return mSequences.get(pName);
    }
    
    /**
     * Gets sequence names.
     * 
     * @return sequence names
     */
    public Set<String> getSequenceNames()
    {
        // Live key view in insertion order.
        return mSequences.keySet();
    }
    
    /**
     * Gets sequences.
     * 
     * @return sequences
     */
    public Collection<ISequence> getSequences()
    {
        return mSequences.values();
    }

}
