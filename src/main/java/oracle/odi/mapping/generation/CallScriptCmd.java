/*
 * Represents a call-script command for a physical node, reporting type CALLSCRIPT and acting as
 * neither selector nor decorator. It holds nested lists of input expressions and input attribute
 * names, a list of target attribute names and the script text, all set through setters. copyFrom
 * fills these from another CallScriptCmd after copying base command state, either sharing the
 * source's lists or copying them. Target attribute names always end up in a new list, even in a
 * shallow copy.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree.ASTClass;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionVariable;

@ASTClass(descriptionKey="ASTClass.CallScriptCmd")
@SubstitutionVariable(name="CMD", type=CallScriptCmd.class)
public class CallScriptCmd extends CustomizableCommand
{

  /**
   * Nested list: a deep copy puts each inner list into a new ArrayList, but the MapExpression
   * elements stay shared with the source.
   */
  private List<List<MapExpression>> inputExprsList;
  /**
   * Nested list of attribute names, copied inner list by inner list in a deep copy, the same way
   * as the input expressions.
   */
  private List<List<String>> inputAttrNamesList;
  private List<String> tgtAttrNames;
  private String scriptContent;

  public CallScriptCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }
  
  /**
   * Returns the CommandType enumeration.
   */
  @Override
  public CommandType getTypeEnum()
  {
    return CommandType.CALLSCRIPT;
  }
  
  /**
   * Always returns false.
   */
  @Override
  public boolean isSelector()
  {
    return false;
  }
  
  /**
   * Always returns false.
   */
  @Override
  public boolean isDecorator()
  {
    return false;
  }

  public List<List<MapExpression>> getInputExprsList()
  {
    return inputExprsList;
  }

  public void setInputExprsList(List<List<MapExpression>> inputExprsList)
  {
    this.inputExprsList = inputExprsList;
  }

  public List<List<String>> getInputAttrNamesList()
  {
    return inputAttrNamesList;
  }

  public void setInputAttrNamesListp(List<List<String>> inputAttrNamesList)
  {
    this.inputAttrNamesList = inputAttrNamesList;
  }

  public List<String> getTgtAttrNames()
  {
    return tgtAttrNames;
  }

  public void setTgtAttrNames(List<String> tgtAttrNames)
  {
    this.tgtAttrNames = tgtAttrNames;
  }

  public String getScriptContent()
  {
    return scriptContent;
  }

  public void setScriptContent(String pigScriptContent)
  {
    this.scriptContent = pigScriptContent;
  }
  
  @Override
  protected void copyFrom(Command fromCmd, boolean deep)
      throws GenerationException
  {

    // A source of any other command type makes this a no-op; base state is not copied either,
    // because super.copyFrom runs only after this check.
    if (!(fromCmd instanceof CallScriptCmd))
    {
      return;
    }
    
    // Base command state is copied before this class's own fields.
    super.copyFrom(fromCmd, deep);
    
    CallScriptCmd fromCallScriptCmd = (CallScriptCmd)fromCmd;
    
    // Shallow copy: both commands then hold the same list objects, so a change to one command's
    // lists shows in the other.
    if (!deep)
    {
      this.setInputExprsList(fromCallScriptCmd.getInputExprsList());
      this.setInputAttrNamesListp(fromCallScriptCmd.getInputAttrNamesList());
      this.setTgtAttrNames(fromCallScriptCmd.getTgtAttrNames());
      this.setScriptContent(fromCallScriptCmd.getScriptContent());
    } 
    else 
    {
      List<List<MapExpression>> clonedInputExprsList = null;      
      // A null source list stays null, while an empty one gives a new empty list.
      if (fromCallScriptCmd.getInputExprsList() != null){
        clonedInputExprsList = new ArrayList<List<MapExpression>>();
        for (List<MapExpression> inputExprs : fromCallScriptCmd.getInputExprsList())
        {
          List<MapExpression> clonedInputExprs = new ArrayList<MapExpression>();
          clonedInputExprs.addAll(inputExprs);
          clonedInputExprsList.add(clonedInputExprs);
        }
      }
      this.setInputExprsList(clonedInputExprsList);
      
      List<List<String>> clonedInputAttrNamesList = null;
      if (fromCallScriptCmd.getInputAttrNamesList() != null)
      {
        clonedInputAttrNamesList = new ArrayList<List<String>>();
        for (List<String> inputAttrNames : fromCallScriptCmd.getInputAttrNamesList())
        {
          List<String> clonedInputAttrAliases = new ArrayList<String>();
          clonedInputAttrAliases.addAll(inputAttrNames);          
          clonedInputAttrNamesList.add(clonedInputAttrAliases);
        }
      }
      this.setInputAttrNamesListp(clonedInputAttrNamesList);
    }
    
    // Runs for deep and shallow copies alike, so the list shared by the shallow branch is replaced
    // by a fresh copy; null stays null.
    List<String> clonedTgtAttrNames = null;
    if (fromCallScriptCmd.getTgtAttrNames() != null){
      clonedTgtAttrNames = new ArrayList<String>();
      clonedTgtAttrNames.addAll(fromCallScriptCmd.getTgtAttrNames());
    }
    this.setTgtAttrNames(clonedTgtAttrNames);
    
    // Set again on both paths; a String can be shared as it is immutable.
    this.setScriptContent(fromCallScriptCmd.getScriptContent());
    
  }
  
}
