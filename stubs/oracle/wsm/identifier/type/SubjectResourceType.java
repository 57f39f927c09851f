// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): the resource type of a policy subject and its expression.
package oracle.wsm.identifier.type;

public class SubjectResourceType {
  public static class Expression {
    private final String mString;

    Expression(String pString) {
      mString = pString;
    }

    public String getString() { return mString; }
  }

  private final String mSubjectType;

  public SubjectResourceType(String pSubjectType) {
    mSubjectType = pSubjectType;
  }

  public Expression getPolicyExpression() { return new Expression(mSubjectType); }
}
