package oracle.odi.domain.project;

import java.util.List;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;

/**
 * public classes of the ODI RE XKM Module
 */
public final class OdiXKM extends ComponentKM<OdiXKMLine>
{
  /**
   * default constructor needed by persistence services
   */
  private OdiXKM()
  {
  }

  /**
   * Creates a XKM object at a folder level with the submitted name.
   * @param pProject The project to assign the procedure to. If null, then the KM is Global.
   * @param pName The name to be assigned to this knowledge module.
   */
  public OdiXKM(OdiProject pProject, String pName)
  {
    // The final false is passed through to ComponentKM unchanged; this constructor then registers
    // the KM with its project and marks it as a FILTER component.
    super(pProject, pName, false);

    // A null project leaves the KM global, so it is not registered with any project.
    if (pProject != null)
    {
      pProject.addXKM(this);
    }
    // The component type is set only here, not in the copy constructor, which relies on what the
    // base KM carries over.
    this.setComponentType("FILTER");
  }

  /**
   * <p>Create a new XKM for a given transient object <code>IProject</code>, and <code> OdiXKM </code> base KM</p>.
   *
   * @param project - the object holding a temporary representation of a project.
   * @param baseComponentKM - The object holding a temporary representation of ODI XKM KM.
   * @param name - Name of the copied Knowledge Module.
   */
  public OdiXKM(IProject project, OdiXKM baseComponentKM, String name)
  {
    // Builds the copy from the base XKM; the cast below assumes any non-null IProject passed here
    // is an OdiProject.
    super(project, baseComponentKM, name, false);

    if (project != null)
    {
      ((OdiProject) project).addXKM(this);
    }
  }

  /**
   * Create a new instance of XKM line.
   * @param pName Name for procedure line
   */
  protected OdiXKMLine createLine(String pName)
  {
    return new OdiXKMLine(this, pName);
  }


  @Override
  public Class getLineType()
  {
    return OdiXKMLine.class;
  }

  public OdiTechnology getDefaultSourceTechnology()
  {
    // An XKM keeps a single default technology in the target slot, so the source getter reads it
    // from there.
    if (IKnowledgeModule.KMType.XKM != getKMType())
    {
      return super.getDefaultSourceTechnology();
    }
    else
    {
      return super.getDefaultTargetTechnology();
    }
  }

  public void setDefaultSourceTechnology(OdiTechnology sourceTechno)
  {
    if (IKnowledgeModule.KMType.XKM != getKMType())
    {
      super.setDefaultSourceTechnology(sourceTechno);
    }
    // For every KM type the value is also stored as the default target technology, so for a
    // non-XKM both defaults end up equal.
    super.setDefaultTargetTechnology(sourceTechno);
  }

  /**
   * Sets the specified line as the line that contains the logic to create
   * the derived select statement. If another line was previously defined
   * for this purpose, then this property is removed from that line in order
   * to prevent the existence of more than one line with the derived select statement logic.
   * 
   * @param pLine A line on which the property will be set. 
   * If <b>null</b> is specified, then the property is removed from previously defined line.
   */
  public void setDerivedSelectStatementLine(OdiXKMLine pLine)
  {
    // Looked up before any change so the old holder can be cleared and at most one line keeps the
    // flag.
    OdiXKMLine stmt = getDerivedSelectStatementLine();
    if (pLine == null)
    {
      if (stmt != null)
      {
        stmt.setDerivedSelectStatement(false);
      }
    }
    else
    {
      // Only a line owned by this KM may hold the flag, otherwise another KM's line could be
      // marked.
      Assert.isTrue(pLine.getProcedure() != null
                    && pLine.getProcedure().equals(this),
                    Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                    "pLine",
                    "OdiXKM");
      // Passing the line that already holds the flag changes nothing.
      if (!pLine.isDerivedSelectStatement())
      {
        if (stmt != null)
        {
          stmt.setDerivedSelectStatement(false);
        }
        pLine.setDerivedSelectStatement(true);
      }
    }
  }

  /**
   * Gets a line which contains logic to create the derived select statement
   * for this KM. This method returns <b>null</b> if there is no such line.
   */
  public OdiXKMLine getDerivedSelectStatementLine()
  {
    // Returns the first flagged line in list order; setDerivedSelectStatementLine keeps at most
    // one flagged.
    List<OdiXKMLine> lines = getLines();
    for (OdiXKMLine line : lines)
    {
      if (line.isDerivedSelectStatement())
      {
        return line;
      }
    }
    return null;
  }
}
