package oracle.odi.platformcompiler.translation.objects;

/**
 * Connection from a source logical schema to a target logical schema for an
 * original KM
 */
public class LSchemaConnection
{
  private String mSourceLSchema;
  private String mTargetLSchema;
  private KM mOrigKM;

  public LSchemaConnection(final String pSourceLSchema,
      final String pTargetLSchema, final KM pOrigKM)
  {
    mSourceLSchema = pSourceLSchema;
    mTargetLSchema = pTargetLSchema;
    mOrigKM = pOrigKM;
  }

  /**
   * get source logical schema name
   */
  public String getSourceLSchema()
  {
    return mSourceLSchema;
  }

  public String getTargetLSchema()
  {
    return mTargetLSchema;
  }

  public KM getOrigKM()
  {
    return mOrigKM;
  }

  public String toString()
  {
    // The KM is left out of the text, so two connections differing only by KM print alike.
    return mSourceLSchema + "->" + mTargetLSchema;
  }
}
