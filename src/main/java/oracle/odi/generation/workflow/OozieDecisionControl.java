/*
 * Decision node that picks its next node from case conditions inside a switch element. Each
 * OozieCaseStatement becomes a case element whose text is the condition and whose to attribute is
 * the target. If no case matches, flow goes to defaultTo, written as the to attribute of the
 * default element. Cases are written in list order.
 */
package oracle.odi.generation.workflow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * Decision control flow node
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="decision")
public class OozieDecisionControl extends OozieControlFlow
{
  /**
   * setCaseStatements replaces this list by reference, so later addCase calls change the caller's
   * list, and passing null makes addCase throw a NullPointerException.
   */
  @XmlPath("switch/case")
  private List<OozieCaseStatement> caseStatements = 
    new ArrayList<OozieCaseStatement>();

  @XmlPath("switch/default/@to")
  private String defaultTo = END_NODE_NAME;  // "endWf"

  public OozieDecisionControl()
  {
    super();
  }

  public OozieDecisionControl(String pName)
  {
    super(pName);
  }

  public void addCase(OozieCaseStatement pCaseStmt)
  {
    caseStatements.add(pCaseStmt);
  }

  public void setCaseStatements(List<OozieCaseStatement> pCaseStmts)
  {
    caseStatements = pCaseStmts;
  }

  public List<OozieCaseStatement> getCaseStatements()
  {
    return caseStatements;
  }


  public void setDefaultTo(String pDefaultTo)
  {
    defaultTo = pDefaultTo;
  }

  public String getDefaultTo()
  {
    return defaultTo;
  }

  /**
   * Until set, the target defaults to the end node and the condition is empty text.
   */
  public static class OozieCaseStatement
  {
    @XmlAttribute
    private String to = END_NODE_NAME;

    @XmlValue
    private String caseCondition = "";

    public OozieCaseStatement()
    {
      super();
    }

    public OozieCaseStatement(String pTo, String pCond)
    {
      super();
      to = pTo;
      caseCondition = pCond;
    }

    public void setTo(String pTo)
    {
      to = pTo;
    }

    public String getTo()
    {
      return to;
    }

    public void setCaseCondition(String pCond)
    {
      caseCondition = pCond;
    }

    public String getCaseCondition()
    {
      return caseCondition;
    }
  }
}
