package oracle.odi.query;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Helper class to replace given substrings in an input string with given
 * substitution value. (This has nothing to do with bind variable of regexp
 * variables)
 * <p>
 * All possible substitutions must be added through the
 * {@link SubstitutionHelper#put(String, IValueGetter)} before calling
 * {@link SubstitutionHelper#getSubstitutedText(String)}
 * </p>
 * 
 */
public class SubstitutionHelper {
    /**
     * Map that holds substitution substrings and values to substitute them
     */
    private SortedMap<SubstitutionString, IValueGetter> mValueMap;

    /**
     * Defaults to true; when false, both the presence check and the replacement ignore case.
     */
    private boolean isCaseSensitiveSubstitution;

    /**
     * Constructor
     */
    public SubstitutionHelper() {
        isCaseSensitiveSubstitution = true;
        mValueMap = new TreeMap<SubstitutionString, IValueGetter>();
    }

    /**
     * Method is used to add the substitution variable and its value
     * 
     * @param pName full, case-sensitive, substitution string name e.g.
     * {@code ":FILE_NAME"}
     * @param pValue value of corresponding substitution variable e.g.
     * {@code "sample_data"}
     */
    public void put(String pName, IValueGetter pValue) {
        SubstitutionString sortableKey = new SubstitutionString(pName);
        mValueMap.put(sortableKey, pValue);
    }

    /**
     * Substitutes all the substitution values in the given text.
     * 
     * @param sourceText String that may contain variables e.g.
     * {@code ":FILE_NAME"}
     * @return The input string with substitution values.
     */
    public String getSubstitutedText(String sourceText) {
        if (sourceText == null) {
            return null;
        }
        String newText = sourceText;
        // Computed once before the loop, so in case-insensitive mode the check keeps using the
        // original text even after earlier replacements.
        String newTextUpperCase = newText.toUpperCase();

        // Keys are visited longest first, so ":FILE_NAME" is replaced before ":FILE" could break
        // part of it.
        Iterator<SubstitutionString> keyiterator = mValueMap.keySet().iterator();
        while (keyiterator.hasNext()) {
            SubstitutionString substString = keyiterator.next();
            // Replacement happens in visit order, so a value that itself contains a shorter key is
            // substituted again by that later key.
            if ((isCaseSensitiveSubstitution && newText.indexOf(substString.name) >= 0)
                || (!isCaseSensitiveSubstitution && newTextUpperCase.indexOf(substString.name.toUpperCase()) >= 0)) {
                String strValue = mValueMap.get(substString).getStringValue();
                newText = performSubstitution(newText, substString.name, strValue);
            }

        }

        return newText;
    }

    /**
     * Substitutes all the substitution values in the given text. Value is
     * substituted only if it is
     * <ol>
     * <li>Valid for substitution in source (if <code>pInSource</code> is true)</li>
     * <li>And, Valid for substitution in target (if <code>pInSource</code> is
     * false)</li>
     * </ol>
     * 
     * @param sourceText String that may contain variables e.g.
     * {@code ":FILE_NAME"}
     * @param pInSource whether the text is used in the source
     * @return The input string with substitution values.
     */
    public String getSubstitutedText(String sourceText, boolean pInSource) {
        if (sourceText == null) {
            return null;
        }
        String newText = sourceText;
        String newTextUpperCase = newText.toUpperCase();

        Iterator<SubstitutionString> keyiterator = mValueMap.keySet().iterator();
        while (keyiterator.hasNext()) {
            SubstitutionString substString = keyiterator.next();
            IValueGetter valueGetter = mValueMap.get(substString);
            // The presence check runs before isValidForSubstitution, so getters are only asked
            // about names that occur in the text.
            if (((isCaseSensitiveSubstitution && newText.indexOf(substString.name) >= 0)
                || (!isCaseSensitiveSubstitution && newTextUpperCase.indexOf(substString.name.toUpperCase()) >= 0))
                && valueGetter.isValidForSubstitution(pInSource)) {
                String strValue = valueGetter.getStringValue();
                newText = performSubstitution(newText, substString.name, strValue);
            }

        }

        return newText;
    }

    /**
     * Class MAY override this method to provide more specific substitution;
     * the substitution is case sensitive or not depending on
     * {@link #isCaseSensitiveSubstitution()}
     * 
     * @param pText text to substitute
     * @param pName substring to replace
     * @param pValue substring replace value
     * @return new text with all the pNaem substrings replaced by pValue string
     */
    public String performSubstitution(String pText, String pName, String pValue) {
        if (isCaseSensitiveSubstitution) {
            return pText.replace(pName, pValue);
        } else {
            return SnpsStringTools.replaceIgnoreCase(pText, pName, pValue);
        }
    }


    /**
     * Method is used to get case senstivity of the substitiuon
     * 
     * @return isCaseSensitiveSubstitution. whether case sensitive or not
     */
    public boolean isCaseSensitiveSubstitution() {
        return isCaseSensitiveSubstitution;
    }

    /**
     * Method is used to set case senstivity of the substitiuon
     * 
     * @param isCaseSensitiveSubstitution whether case sensitive or not
     */
    public void setCaseSensitiveSubstitution(boolean isCaseSensitiveSubstitution) {
        this.isCaseSensitiveSubstitution = isCaseSensitiveSubstitution;
    }


    /**
     * Class to wrap the substitution string and implement comparable interface
     * so that longer strings will be first in the SortedMap and we
     * can pick the strings with highest length first
     */
    private class SubstitutionString implements Comparable<SubstitutionString> {
        private String name;

        public SubstitutionString(String pName) {
            name = pName;
        }

        @Override
        public int compareTo(SubstitutionString o) {
            // Longer names sort first; equal lengths fall back to string order, so two different
            // names never compare equal and neither replaces the other in the map.
            if (name.length() > o.name.length()) {
                return -1;
            } else if (name.length() < o.name.length()) {
                return 1;
            }
            return name.compareTo(o.name);
        }

        @Override
        public boolean equals(Object o) {
            // Casts without checking the type; it is only meant for comparing keys held in this
            // map.
            return name.equals(((SubstitutionString) o).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

    }
}
