/*
 * Entity naming an index type of a technology, holding a code, a name and a clause text that is
 * read lazily from a MasterText holder. The public constructor fills the code, the name and the
 * technology without checks, and this class has no setters. getQualifiedName gives the technology
 * internal name and the code joined by a dot.
 */
package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.IIndexType;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.MasterText;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiIndexType extends AbstractOdiEntity implements IMasterOdiEntity, IExportable,
    IIndexType
{
  private Number indexTypeId;

  private ValueHolderInterface technology;

  private String name;

  private String code;

  private ValueHolderInterface typeClauseTxt;

  /**
   * Creates both holders, so getTechnology and getTypeClauseText always have a holder to read.
   */
  private OdiIndexType()
  {
    super();
    technology = new ValueHolder();
    typeClauseTxt = new ValueHolder();

  }

  public OdiIndexType(OdiTechnology pTechnology, String pCode, String pName)
  {
    this();
    this.code = pCode;
    this.name = pName;
    this.technology.setValue(pTechnology);
  }

  public Serializable getInternalId()
  {
    return indexTypeId;
  }

  public Number getIndexTypeId()
  {
    return indexTypeId;
  }

  public OdiTechnology getTechnology()
  {

    return (OdiTechnology) ValueHolderHelper.getValue(technology);

  }

  public String getName()
  {
    return name;
  }

  public String getCode()
  {
    return code;
  }

  @Override
  public IRepositoryEntity getSecurityContainer()
  {
    return null;
  }

  public String getTypeClauseText()
  {
    return MasterText.getText(this.typeClauseTxt);
  }

  public String getDomainInterfaceType()
  {
    return IIndexType.class.getName();
  }

  /**
   * Joins the technology internal name and the code, for example "HIVE" and "BTREE" give
   * "HIVE.BTREE". It needs a technology to be set.
   */
  public String getQualifiedName()
  {
    return this.getTechnology().getInternalName() + "." + this.getCode();
  }

}
