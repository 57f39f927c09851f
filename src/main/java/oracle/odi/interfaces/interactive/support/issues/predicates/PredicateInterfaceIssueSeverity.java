package oracle.odi.interfaces.interactive.support.issues.predicates;

import oracle.odi.interfaces.interactive.IInterfaceIssue;

import org.apache.commons.collections.Predicate;

/**
 * {@link org.apache.commons.collections.Predicate} to identify IInterfaceIssues according to their {@link oracle.odi.interfaces.interactive.IInterfaceIssue.Severity}.
 */
public final class PredicateInterfaceIssueSeverity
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
    public PredicateInterfaceIssueSeverity(IInterfaceIssue.Severity pSeverity) {
        mSeverity = pSeverity;
    }

    /**
     * @see org.apache.commons.collections.Predicate#evaluate(Object)
     */
    @Override
    public boolean evaluate(Object pObject) {
        // Objects that are not IInterfaceIssue, including null, never match. A matching issue with
        // a null severity throws.
        if (pObject instanceof IInterfaceIssue) {
            IInterfaceIssue issue = (IInterfaceIssue)pObject;
            // Only the exact severity matches; use the worse-than predicate for a range.
            return issue.getSeverity().equals(mSeverity);
        } else {
            return false;
        }
    }
}
