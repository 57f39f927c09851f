package oracle.odi.platformcompiler.translation.objects;

import org.apache.commons.lang.StringUtils;

/**
 * Key made of an original technology, a data type code, an optional length
 * range or original length, and a destination technology
 */
public class TechnoDTKey
{
  private String mOrigTechno;
  private String mDtCode;
  private Long mMinLength;
  private Long mMaxLength;
  private String mDestTechno;
  private Long mOrigLength;

  public TechnoDTKey(final String pOrigtechno, final String pDtCode,
      final String pDesttechno)
  {
    this.mOrigTechno = pOrigtechno;
    this.mDtCode = pDtCode;
    this.mDestTechno = pDesttechno;
  }

  public TechnoDTKey(final String pOrigtechno, final String pDtCode,
      final String pMinLength, final String pMaxLength, final String pDesttechno)
  {
    this.mOrigTechno = pOrigtechno;
    this.mDtCode = pDtCode;
    // Empty or null bound means no bound; other text must parse as a long or Long.valueOf throws
    // NumberFormatException.
    if (StringUtils.isEmpty(pMinLength))
      this.mMinLength = null;
    else
      this.mMinLength = Long.valueOf(pMinLength);
    if (StringUtils.isEmpty(pMaxLength))
      this.mMaxLength = null;
    else
      this.mMaxLength = Long.valueOf(pMaxLength);
    this.mDestTechno = pDesttechno;
  }

  public TechnoDTKey(final String pOrigtechno, final String pDtCode,
      final String pDesttechno, final Long pOrigLength)
  {
    this.mOrigTechno = pOrigtechno;
    this.mDtCode = pDtCode;
    this.mDestTechno = pDesttechno;
    // Keys built this way carry an actual length to test against a range key.
    this.mOrigLength = pOrigLength;
  }

  public String getOrigTechno()
  {
    return mOrigTechno;
  }

  public String getDtCode()
  {
    return mDtCode;
  }

  public String getDestTechno()
  {
    return mDestTechno;
  }

  public Long getMinLength()
  {
    return mMinLength;
  }

  public Long getMaxLength()
  {
    return mMaxLength;
  }

  public Long getOrigLength()
  {
    return mOrigLength;
  }

  public boolean equals(final Object pObj)
  {
    if (pObj == this)
      return true;
    else if (pObj instanceof TechnoDTKey)
    {
      final Long objOrigLength = ((TechnoDTKey) pObj).mOrigLength;
      final boolean baseEquals = mOrigTechno.equals(((TechnoDTKey) pObj).mOrigTechno)
                                 && mDtCode.equals(((TechnoDTKey) pObj).mDtCode)
                                 && mDestTechno.equals(((TechnoDTKey) pObj).mDestTechno);
      // Without a range, only the three names must match, unless this key carries an original
      // length and the other key a range; then the other key's range test decides.
      if (mMinLength == null && mMaxLength == null)
      {
        if (mOrigLength != null
            && (((TechnoDTKey) pObj).mMinLength != null || ((TechnoDTKey) pObj).mMaxLength != null))
          return pObj.equals(this);
        return baseEquals;
      }
      else
      {
        // With a length range, the other key's original length must fall in [min, max)
        if (baseEquals && objOrigLength != null)
          return objOrigLength >= (mMinLength == null ? 0L : mMinLength)
                 && objOrigLength < (mMaxLength == null ? Long.MAX_VALUE
                  : mMaxLength);
      }
    }
    // A range key never equals a key without an original length, including another range key.
    return false;
  }

  public int hashCode()
  {
    // Hash includes the lengths, so a range key and a length key it equals usually hash
    // differently; hash lookups between them will miss, use a linear equals scan.
    return toString().hashCode();
  }

  public String toString()
  {
    final String sp = StringUtils.EMPTY;
    // Text is the parts glued with no separator, e.g. "ORACLE"+"VARCHAR"+"10"+"20"+"->"+"HIVE"
    // gives "ORACLEVARCHAR1020->HIVE".
    return mOrigTechno + mDtCode + (mMinLength == null ? sp : mMinLength)
           + (mMaxLength == null ? sp : mMaxLength)
           + (mOrigLength == null ? sp : mOrigLength) + "->" + mDestTechno;
  }
}
