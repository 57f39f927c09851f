package oracle.odi.core.service.navigation;

import java.util.List;

/**
 * Navigation Queries Utilities.
 */
class NavQueryUtils
{
    /**
     * Appends SQL for case sensitivity and equality.
     * <p>
     * When case-sensitive is FALSE, upper case comparison is used.
     * <p>
     * When equality is FALSE, wild card comparison is used.
     * 
     * @param caseSensitive indicates that case sensitive comparison should be used
     * @param equality indicates that equality comparison should be used
     * @param field name of column in the native SQL
     * @param filter value passed by the caller as a filter
     * @param parameters the parameter list to append the parameter
     * @return the SQL comparison fragment
     */
    static String handleCaseSensitiveAndEquality(boolean caseSensitive, boolean equality, String field, String filter,
            List<Object> parameters)
    {
        // Only the filter is bound as a parameter; the field name goes into the SQL text as given.
        // Each template holds exactly one placeholder.
        String exactCompareCaseSens = " %s = ? ";
        String wildCompareCaseSens = " %s like ? ";
        // Both sides are upper-cased so the match ignores case; the filter itself is added
        // unchanged.
        String exactCompare = " UPPER(%s) = UPPER(?) ";
        // No wildcards are added here, so the filter must already carry any % or _ it needs.
        String wildCompare = " UPPER(%s) like UPPER(?) ";

        StringBuilder queryString = new StringBuilder();

        if (caseSensitive)
        {
            if (equality)
            {
                queryString.append(String.format(exactCompareCaseSens, field));
            }
            else
            {
                queryString.append(String.format(wildCompareCaseSens, field));
            }
        }
        else
        {
            if (equality)
            {
                queryString.append(String.format(exactCompare, field));
            }
            else
            {
                queryString.append(String.format(wildCompare, field));
            }
        }

        // One value is added per call, in the same order as the fragment's placeholder, so
        // fragments must be appended in the order they were built.
        parameters.add(filter);

        return queryString.toString();
    }
    
    static void appendCondition (StringBuilder whereClause, String condition, boolean needsOperator) {
        appendCondition(whereClause, condition, needsOperator, true);
    }
    
    /**
     * Pass needsOperator false for the first condition; otherwise the clause would start with a
     * bare "and" or "or".
     */
    static void appendCondition (StringBuilder whereClause, String condition, boolean needsOperator, boolean andCondition) {
        if (needsOperator) {
            if (andCondition) {
                whereClause.append(" and ");
            }
            else {
                whereClause.append(" or ");
            }
        }        
        
        whereClause.append(condition);
    }
}
