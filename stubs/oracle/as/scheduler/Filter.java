// Stand-in for the enterprise scheduler client API: query filter (field, comparator, value), combinable with and.
package oracle.as.scheduler;

public class Filter implements java.io.Serializable {
  public enum Comparator { EQUALS, NOT_EQUALS, LIKE, GREATER_THAN, LESS_THAN }

  private final String mField;
  private final Comparator mComparator;
  private final Object mValue;
  private final Filter mLeft;
  private final Filter mRight;

  public Filter(String pField, Comparator pComparator, Object pValue) {
    mField = pField;
    mComparator = pComparator;
    mValue = pValue;
    mLeft = null;
    mRight = null;
  }

  private Filter(Filter pLeft, Filter pRight) {
    mField = null;
    mComparator = null;
    mValue = null;
    mLeft = pLeft;
    mRight = pRight;
  }

  public Filter and(Filter pOther) { return new Filter(this, pOther); }

  @Override
  public String toString() {
    return mLeft != null ? "(" + mLeft + " AND " + mRight + ")" : mField + " " + mComparator + " " + mValue;
  }
}
