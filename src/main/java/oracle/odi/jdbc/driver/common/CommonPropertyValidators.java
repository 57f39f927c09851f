/*
 * Defines validators that each judge one raw string property value through isValid, plus the
 * compat-mode names and boolean spellings they check against. Null handling differs by class: the
 * no-op, boolean and boolean-or-auto validators accept null, the others reject it. Every keyword
 * match ignores case.
 */
package oracle.odi.jdbc.driver.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CommonPropertyValidators {

    /**
     * The lowercase string of each constant is the spelling CompatFlagValidator matches, so a
     * constant added here becomes an accepted value.
     */
    public static enum XMLDriverCompatModes {
        V1("v1"),
        V2("v2"),
        V3("v3");

        private String mStringValue;

        XMLDriverCompatModes(String pVal) {
            mStringValue = pVal;
        }

        @Override
        public String toString() {
            return mStringValue;
        }
    }

    public static abstract class PropertyValidator {
        public abstract boolean isValid(String pParam);
    }

    public static class NoOpPropertyValidator extends PropertyValidator {
        public boolean isValid(String pParam) {
            return true;
        }
    }

    public static class NSPrefixGenerationValidator extends PropertyValidator {
        public boolean isValid(String pParam) {
            return pParam != null &&
                    ("xml".equalsIgnoreCase(pParam) ||
                            "xsd".equalsIgnoreCase(pParam) ||
                            "auto".equalsIgnoreCase(pParam));
        }
    }

    public static class CompatFlagValidator extends PropertyValidator {
        public boolean isValid(String pParam) {
            if (pParam == null) return false;

            // Matches against toString rather than name(), so 'v2' and 'V2' both pass while '2'
            // fails.
            for (XMLDriverCompatModes pVal : XMLDriverCompatModes.values()) {
                if (pVal.toString().equalsIgnoreCase(pParam)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class LDAPLoadModeValidator extends PropertyValidator {
        public boolean isValid(String pParam) {
            return pParam != null &&
                    ("n".equalsIgnoreCase(pParam) ||
                            "ci".equalsIgnoreCase(pParam) ||
                            "dci".equalsIgnoreCase(pParam));
        }
    }

    public static class BooleanPropertyValidator extends PropertyValidator {
        public boolean isValid(String value) {
            if (value == null) return true;

            // Trims and lowercases before the set lookup: ' YES ' becomes 'yes' and passes, while
            // '2' or 'maybe' fails.
            value = value.toLowerCase().trim();

            return (TRUE_VALUES.contains(value)) || FALSE_VALUES.contains(value);
        }
    }

    public static class BooleanOrAutoPropertyValidator extends PropertyValidator {
        public boolean isValid(String value) {
            if (value == null || "auto".equalsIgnoreCase(value)) return true;

            value = value.toLowerCase();

            return (TRUE_VALUES.contains(value)) || FALSE_VALUES.contains(value);
        }
    }

    public static class IntegerPropertyValidator extends PropertyValidator {
        public boolean isValid(String value) {
            if (value == null) return false;

            // parseInt rejects surrounding spaces and values outside int range: '-42' passes,
            // while ' 5' and '2147483648' fail.
            try {
                Integer.parseInt(value);
                return true;
            } catch (NumberFormatException nfe) {
                return false;
            }
        }
    }

    public static class NXSDTranslatorTypeValidator extends PropertyValidator {
        public boolean isValid(String pParam) {
            return pParam != null && "json".equalsIgnoreCase(pParam);
        }
    }

    /**
     * Both sets hold lowercase spellings only, so callers must lowercase before calling contains,
     * as the boolean validators do.
     */
    public static final Set<String> TRUE_VALUES = new HashSet<String>(Arrays.asList("true", "y", "yes", "1"));
    public static final Set<String> FALSE_VALUES = new HashSet<String>(Arrays.asList("false", "n", "no", "0"));
}
