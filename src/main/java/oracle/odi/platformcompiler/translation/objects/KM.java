package oracle.odi.platformcompiler.translation.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.ProcedureOption;

/**
 * This class is a wrapper for OdiLKM and OdiIKM classes.
 */
public class KM
{
  private Long mIProject;
  private Long mITrt;
  private String mName;
  private List<KMOption> mOptions;
  private boolean mMultiConnection;

  /**
   * Class's constructor
   *
   * @param pIProject project's key
   * @param pITrt KM unique key
   * @param pName KM name
   * @param pMultiConnection whether the KM supports multiple connections
   */
  public KM(final Long pIProject, final Long pITrt, final String pName,
    final Boolean pMultiConnection)
  {
    mIProject = pIProject;
    mITrt = pITrt;
    mName = pName;
    mOptions = new ArrayList<KMOption>();
    // A null flag is read as false, so the field never holds an unboxed null.
    mMultiConnection = pMultiConnection == null ? false : pMultiConnection;
  }

  /**
   * Constructor from an OdiKM
   * @param pKm the KM to wrap
   */
  public KM(OdiKM<?> pKm)
  {
    this.mIProject = pKm.getProject().getProjectId().longValue();
    this.mITrt = pKm.getProcedureId().longValue();
    this.mName = pKm.getName();
    this.mOptions = new ArrayList<KMOption>();

    // Options are copied in the order the wrapped KM returns them; duplicates are kept here,
    // unlike addOption.
    Iterator<ProcedureOption> it = pKm.getOptions().iterator();
    while (it.hasNext())
    {
      ProcedureOption opt = it.next();
      mOptions.add(new KMOption(Long.valueOf(opt.getProcedureOptionId().longValue()),
                                opt.getName()));
    }

    // IKMs declare multi-connection support; LKMs are always multi-connection
    if (pKm instanceof OdiIKM)
    {
      this.mMultiConnection = ((OdiIKM) pKm).isMultiConnectionSupported();
    }
    else
    {
      // Neither IKM nor LKM (any other OdiKM subtype) gives false.
      this.mMultiConnection = (pKm instanceof OdiLKM);
    }
  }

  /**
   * get project's unique key
   */
  public Long getIProject()
  {
    return mIProject;
  }

  /**
   * get KM unique key
   */
  public Long getITrt()
  {
    return mITrt;
  }

  public String getName()
  {
    return mName;
  }

  public void addOption(KMOption option)
  {
    // Duplicates are judged by KMOption.equals, so the same key with another name is still added.
    if (!mOptions.contains(option))
      mOptions.add(option);
  }

  public int hashCode()
  {
    // Hash uses only the KM key, matching equals; the key must not be null.
    return mITrt.intValue();
  }

  public KMOption getKMOptionByID(final Long pId)
  {
    for (KMOption opt : mOptions)
    {
      if (opt.getIOption().equals(pId))
        return opt;
    }
    return null;
  }

  public KMOption getKMOptionByName(final String pName)
  {
    for (KMOption opt : mOptions)
    {
      if (opt.getOptionName().equals(pName))
        return opt;
    }
    return null;
  }

  public List<KMOption> getOptions()
  {
    // Returns the live list, so callers' changes alter this KM's options.
    return mOptions;
  }

  public boolean isMultiConnection()
  {
    return mMultiConnection;
  }

  /**
   * Also equal to a bare Long holding the same key, but a Long never equals a KM back, so the
   * relation is not symmetric.
   */
  public boolean equals(final Object pObj)
  {
    if (this == pObj)
    {
      return true;
    }
    else if (pObj instanceof KM)
    {
      return mITrt.equals(((KM) pObj).getITrt());
    }
    else if (pObj instanceof Long)
    {
      return mITrt.equals((Long) pObj);
    }
    return false;
  }
  
  public String toString()
  {
    return mITrt + " - " + mName; 
  }
}
