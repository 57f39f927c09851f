package oracle.odi.jdbc.driver.xml.model;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXPath;

import org.xml.sax.SAXException;

/**
 * Tracks a coalesced state, in which character data delivered by the
 * SAX parser in arbitrarily sized chunks is accumulated into a single
 * string for a given XPath.
 */
public class OdiXmlState {
    /** StringBuilder of coalesced String */
    private StringBuilder mCoalescedString;

    /** Whether currently in a coalesced state */
    private boolean mIsInCoalescedState = false;

    /** XPath which is the target of coalescing data */
    private OdiXPath mXPath;

    /**
     * Start a coalesced state
     * @param pXPath
     * XPath being coalesced
     * @throws SAXException
     * if coalesced state already in progress
     */
    public void startCoalescedState(OdiXPath pXPath) throws SAXException {
        // States cannot be nested. A new start is refused until endCoalescedState has been called.
        if (isInCoalescedState()) {
            throw new SAXException(ErrorMessageUtils.buildErrorMessage(
                "com.torrorix.jdbc.driver.resources.xmldrivermessages", "OdiXmlState.AlreadyInCoalescedState", mXPath));
        }

        mCoalescedString = new StringBuilder();
        mIsInCoalescedState = true;
        mXPath = pXPath;
    }

    /**
     * Append to coalescee
     * @param pVal
     * Value to append to coalescee
     */
    public void appendToCoalescee(String pVal) {
        if (isInCoalescedState()) {
            // Outside a coalesced state, appended text is silently discarded.
            mCoalescedString.append(pVal);
        }
    }

    /**
     * Append to coalescee
     * @param pVal
     * Value to append to coalescee
     */
    public void appendToCoalescee(char[] pVal, int pOffset, int pLen) {
        if (isInCoalescedState()) {
            mCoalescedString.append(pVal, pOffset, pLen);
        }
    }
    /**
     * End coalesced state
     * @throws SAXException
     * if coalesced state is not in progress
     */
    public void endCoalescedState() throws SAXException {
        if (!isInCoalescedState()) {
            throw new SAXException(ErrorMessageUtils.buildErrorMessage(
                "com.torrorix.jdbc.driver.resources.xmldrivermessages", "OdiXmlState.NotInCoalescedState"));
        }

        // After the state ends, getCoalescedString returns null, so read the value before calling
        // this method.
        mCoalescedString = null;
        mIsInCoalescedState = false;
        mXPath = null;
    }

    /**
     * Returns complete value corresponding to coalesced string, mCoalescedString
     */
    public String getCoalescedString() {
        // Returns null when no state is active, and an empty string when a state has started but
        // nothing has been appended yet.
        return (mCoalescedString == null) ? null : mCoalescedString.toString();
    }

    /**
     * Returns whether currently in coalesced state
     * @return true/false 
     */
    public boolean isInCoalescedState() {
        return mIsInCoalescedState;
    }
}
