package oracle.odi.interfaces.interactive.support.issues.predicates;

import oracle.odi.interfaces.interactive.IInterfaceIssue;

import org.apache.commons.collections.Predicate;

/**
 * {@link org.apache.commons.collections.Predicate} to identify IInterfaceIssues with higher severity than a given value.
 */
public final class PredicateInterfaceIssueWorseThanSeverity
        implements Predicate {
    /**
     * The severity we look for.
     */
    private IInterfaceIssue.Severity mSeverity;

    /**
     * Constructor.
     *
     * @param pSeverity the severity we look for.
     */
    public PredicateInterfaceIssueWorseThanSeverity(IInterfaceIssue.Severity pSeverity) {
        mSeverity = pSeverity;
    }

    /**
     * @see org.apache.commons.collections.Predicate#evaluate(Object)
     */
    @Override
    public boolean evaluate(Object pObject) {
        // Objects that are not IInterfaceIssue, including null, never match.
        if (pObject instanceof IInterfaceIssue) {
            IInterfaceIssue issue = (IInterfaceIssue)pObject;
            // Comparison follows the declaration order of the Severity enum, and an equal severity
            // also matches, so this is "at least as severe", assuming later constants are worse.
            return (issue.getSeverity().compareTo(mSeverity) >= 0);
        } else return false;
    }
}
