/*
 * Pairs a logical schema name with a KM as a key that matches on the schema name and on the KM's
 * equality, which compares KM unique keys.
 */
package oracle.odi.platformcompiler.translation.objects;

/**
 * Key made of a logical schema and an original KM
 */
public class LSchemaKMKey
{
  private String mLSchema;
  private KM mOrigKM;

  public LSchemaKMKey(final String pLSchema, final KM pOrigKM)
  {
    mLSchema = pLSchema;
    mOrigKM = pOrigKM;
  }

  /**
   * get Logical Schema name
   */
  public String getLSchema()
  {
    return mLSchema;
  }

  public KM getOrigKM()
  {
    return mOrigKM;
  }

  /**
   * Hashes the schema name joined with the KM unique key, so equal keys share a hash; for example,
   * schema "S" and KM key 12 hash the text "S12". A null KM throws NullPointerException.
   */
  public int hashCode()
  {
    return (mLSchema + mOrigKM.getITrt()).hashCode();
  }

  public boolean equals(final Object obj)
  {
    if (obj == this)
      return true;
    else if (obj instanceof LSchemaKMKey)
      return mLSchema.equals(((LSchemaKMKey) obj).getLSchema())
             && mOrigKM.equals(((LSchemaKMKey) obj).getOrigKM());
    else
      return false;
  }

  public String toString()
  {
    return mLSchema + ".[" + mOrigKM + "]";
  }
}
