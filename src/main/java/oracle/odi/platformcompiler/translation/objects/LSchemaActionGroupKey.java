/*
 * Pairs a logical schema name with an action group name as a key, with equality and hash both
 * taken from the text "schema.group".
 */
package oracle.odi.platformcompiler.translation.objects;

/**
 * Key made of a logical schema and an original action group
 */
public class LSchemaActionGroupKey
{
  private String mLSchema;
  private String mOrigActionGroup;

  public LSchemaActionGroupKey(final String pLSchema,
      final String pOrigActionGroup)
  {
    mLSchema = pLSchema;
    mOrigActionGroup = pOrigActionGroup;
  }

  public String getLogicalSchema()
  {
    return mLSchema;
  }

  public String getOrigActionGroup()
  {
    return mOrigActionGroup;
  }

  /**
   * Only the joined text is compared, so ("a.b", "c") equals ("a", "b.c"), and null fields compare
   * as the text "null".
   */
  public boolean equals(final Object pObj)
  {
    if (pObj == this)
      return true;
    else if (pObj instanceof LSchemaActionGroupKey)
      return pObj.toString().equals(this.toString());
    else
      return false;
  }

  public int hashCode()
  {
    return this.toString().hashCode();
  }

  public String toString()
  {
    return mLSchema + "." + mOrigActionGroup;
  }
}
