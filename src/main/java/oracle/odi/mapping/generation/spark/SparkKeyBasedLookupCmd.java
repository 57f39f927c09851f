package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass(descriptionKey="ASTClass.SparkKeyBasedLookupCmd")
@AbstractSyntaxTree.SubstitutionVariable( name = "CMD", type=SparkKeyBasedLookupCmd.class)
public class SparkKeyBasedLookupCmd extends SparkCommand
{
  
  private List<SparkCommand> lookupSourceLoadingCommands;
  private SparkLookupCmd baseLookupCmd;
  private static String NEWLINE_INDENT = "\n  ";
  
  /**
   * Constructor
   * 
   * @param templateUtils
   * @param physicalNode
   */
  public SparkKeyBasedLookupCmd(TemplateUtils templateUtils,
      MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
    this.lookupSourceLoadingCommands = new ArrayList<SparkCommand>();
  }
  
  /**
   * Construct key based lookup command 
   * 
   * @param baseCmd - original lookup command
   * @param lookupSourceScript - loading source command 
   * @throws GenerationException
   */
  public SparkKeyBasedLookupCmd(SparkLookupCmd baseCmd, SparkScript lookupSourceScript) throws GenerationException
  {
    super(baseCmd.getTemplateUtils(), baseCmd.getPhysicalNode());
    this.baseLookupCmd = baseCmd;
    this.lookupSourceLoadingCommands = new ArrayList<SparkCommand>();
    this.lookupSourceLoadingCommands.addAll(getValidLoadingCommands(lookupSourceScript));
  }
  
  /**
   * Construct Key based lookup command 
   * 
   * @param baseCmd - original lookup command 
   * @param lookupSourceCommandList - loading source command
   */
  protected SparkKeyBasedLookupCmd(SparkLookupCmd baseCmd, List<SparkCommand> lookupSourceCommandList)
  {
    super(baseCmd.getTemplateUtils(), baseCmd.getPhysicalNode());
    this.baseLookupCmd = baseCmd;
    this.lookupSourceLoadingCommands = new ArrayList<SparkCommand>();
    // The list is copied, so adding or removing items in the caller's list later does not change
    // this command, but the commands themselves are shared.
    this.lookupSourceLoadingCommands.addAll(lookupSourceCommandList);
  }
  
  @Override
  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkKeyBasedLookupCmd.getTypeEnum")
  public SparkCommandType getTypeEnum()
  {
    return SparkCommandType.KEYBASEDLOOKUP;
  }
  
  /**
   * Reuses the same base lookup command and loading commands in the new instance
   */
  @Override
  protected SparkCommand createNewCommand()
  {
    // The copy shares the same base lookup command, so any change to the base command or its
    // key-attached flag is seen by every copy.
    return new SparkKeyBasedLookupCmd(baseLookupCmd, lookupSourceLoadingCommands);
  }
  
  @Override
  protected boolean isSelector()
  {
    return true;
  }
  
  @Override
  protected boolean isDecorator()
  {
    return false;
  }
  
  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkKeyBasedLookupCmd.getSubCommands")
  public List<SparkCommand> getSubCommands()
  {
    // This returns the internal list itself, not a copy, so callers can change this command's
    // loading commands through it.
    return this.lookupSourceLoadingCommands;
  }
  
  /**
   * Get the sql load command text for key based lookup 
   * 
   * Caution : attachKeybasedSourceQuery(sqlCommand) is used in this
   * method where it will add a where condition on the lookup key to the load query,
   * so it can modify the underlying SQL to be executed 
   * 
   * @return the text command of sql load  
   */
  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkKeyBasedLookupCmd.getLookupSourceLoadingCmdText")
  public String getLookupSourceLoadingCmdText() throws GenerationException
  {
    StringBuilder s = new StringBuilder();
    // The first loading command is cast to SparkSQLCmd. getValidLoadingCommands only checks its
    // type on the script-based constructor path, so a list passed to the protected constructor
    // must also start with a SQL load command.
    SparkCommand sqlLoadCmd = lookupSourceLoadingCommands.get(0);
    // The base lookup command is handed this command's parent script before its query or text is
    // resolved. getLookupCmdText and getPlaceholderMap do the same.
    baseLookupCmd.setParentScript(this.getParentScript());
    // This must run before getText below, so the WHERE condition on the lookup key appears in the
    // emitted load SQL.
    attachKeybasedSourceQuery((SparkSQLCmd) sqlLoadCmd);
    ((SparkSQLCmd) sqlLoadCmd).setIndent("    ");
    
    for (SparkCommand cmd : lookupSourceLoadingCommands)
    {
      // Loading commands are spliced into the surrounding text, so every newline gets two extra
      // spaces of indentation and references to sqlContext are renamed to sqlCtx.
      s.append(cmd.getText().replaceAll("\n", NEWLINE_INDENT).replaceAll("sqlContext", "sqlCtx"));
    }
    
    return s.toString();
  }
  
  /**
   * Get the lookup command text for key based lookup 
   * 
   * Must be called only after getLookupSourceLoadingCmdText() because
   * that method changes the where condition of the source loading SQLCmd
   * (attachKeybasedSourceQuery method)
   * 
   * @return the text command of lookup cmd  
   * @throws GenerationException
   */
  @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkKeyBasedLookupCmd.getLookupCmdText")
  public String getLookupCmdText() throws GenerationException
  {
    baseLookupCmd.setParentScript(this.getParentScript());    
    return baseLookupCmd.getText();
  }
  
  @Override
  protected Map<String, Object> getPlaceholderMap() throws GenerationException 
  {
    baseLookupCmd.setParentScript(this.getParentScript());    
    // The base command's placeholder map is reused and then changed in place. The UPSTREAM_CMD
    // entry replaces the base value and points to this key-based command.
    placeholderMap = baseLookupCmd.getPlaceholderMap();
    placeholderMap.put("UPSTREAM_CMD", this);
    // The value returned for the loading block is the TGT_ALIAS of the last loading command, so
    // the order of the loading commands decides what the lookup reads from.
    placeholderMap.put("FUNC_RETURN", lookupSourceLoadingCommands.get(lookupSourceLoadingCommands.size()-1).getPlaceholderMap().get("TGT_ALIAS"));
    placeholderMap.put("LOADING_CONTEXT_TYPE", lookupSourceLoadingCommands.get(0).getSparkContextType());
    placeholderMap.put("LOADING_CONTEXT_NAME", lookupSourceLoadingCommands.get(0).getSparkContextName());
    return placeholderMap;
  }
  
  /**
   * Validate the command in the lookupSourceScript 
   * 
   * The lookupSourceScript must have some validations. for example,
   * - the lookup condition must be a simple equal condition
   * - the first command must be a SQL load command
   * - no command of the lookup source may be in streaming mode 
   * 
   * A GenerationException must be thrown if validation failed
   * 
   * @param sourceLoadingScripts - script contains command to load lookup source 
   * @return list of loading source command (because all commands are valid)
   * @throws GenerationException 
   */
  private List<SparkCommand> getValidLoadingCommands(SparkScript sourceLoadingScripts) throws GenerationException
  {
    boolean isValid = true;
    String errMsg = "";
    // All checks run before anything is thrown, and each failure overwrites errMsg. Only the last
    // failing check's message reaches the exception.
    if(!this.baseLookupCmd.isSimpleEqualLookup())
    {
      isValid = false;
      errMsg = "Lookup condition must be simple equal condition. ";
    }
    
    List<SparkCommand> sourceLoadingCmds = sourceLoadingScripts.getCommands();
    if(sourceLoadingCmds.isEmpty())
    {
      isValid = false;
      errMsg = "Lookup source loading commands must not be empty, must contains at least one loading command. ";
    }
    
    // The isEmpty guard keeps get(0) from throwing when there are no loading commands.
    if(!sourceLoadingCmds.isEmpty() && !sourceLoadingCmds.get(0).getTypeEnum().equals(SparkCommandType.SQLLOAD))
    {
      isValid = false;
      errMsg = "Lookup source command list must not contain other SparkKeyBasedLookupCmd. ";
    }
    
    // Any one loading command in streaming mode is enough to reject the whole lookup source.
    for(SparkCommand cmd : sourceLoadingCmds)
    {
      if(cmd.isStreamingMode())
      {
        isValid = false;
        errMsg = "Components connected to the lookup source connector of lookup component must not be in streaming mode. ";
      }
    }
    
    if(!isValid)
    {
      throw new GenerationException("Invalid lookup definition for KEY_BASED_LOOKUP = true : " +errMsg+ "Set KEY_BASED_LOOKUP option to false or use valid lookup defintion.");
    } 
    else
    {
      return sourceLoadingCmds;
    }
  }
  
  
  /**
   * Attach a key search condition to the sql source loading query 
   *
   * The first lookup key expression followed by the SparkKeySearchConditionClause
   * template text is added as a where condition of the source query. This is done
   * only once per base lookup command.
   *                                                        
   * @param sqlCommand the sql load command from which the condition is modified 
   * @throws GenerationException
   */
  private void attachKeybasedSourceQuery(SparkSQLCmd sqlCommand) throws GenerationException
  {
    
    SqlQuery selectQuery;
    try
    {
      selectQuery = sqlCommand.getSQLStatement();
      
      // Only the first lookup key expression is used for the key search condition, even if there
      // are more keys.
      MapExpression lookupKeyExpr = this.baseLookupCmd.getLookupKeyExpressions().get(0); 
    
      // The key condition is attached only once per base lookup command, because the flag lives on
      // the shared base command. Instances copied by createNewCommand therefore never add a second
      // WHERE condition to the same query.
      if(lookupKeyExpr != null && !this.baseLookupCmd.isKeyBasedQueryAttached())
      {
        // The condition text is the key expression followed by the SparkKeySearchConditionClause
        // template text.
        String strKeyInClause = lookupKeyExpr.getText() + this.getTemplateUtils().getTemplateText("SparkKeySearchConditionClause");
        MapExpression exprKeyInClause = new MapExpression(lookupKeyExpr.getExpressionOwner() , strKeyInClause);
        
        selectQuery.addWhereCondition(new ArrayExpression(this.getPhysicalNode(), exprKeyInClause, selectQuery));
        this.baseLookupCmd.setKeyBasedQueryAttached();
      }
    }
    catch(Exception e)
    {
      throw new GenerationException("Cannot generate key based lookup source loading query", e, new Object[0]);
    }
       
  }

}
