package oracle.odi.runtime.agent.execution.cmd;

import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.res.SnpResObject;
import com.torrorix.tools.core.SnpsStringTools;

import oracle.odi.query.StringValueGetter;
import oracle.odi.query.SubstitutionHelper;
import oracle.odi.runtime.agent.exception.ExecutionEngineException;
import oracle.odi.runtime.agent.execution.ICommand;
import oracle.odi.runtime.agent.execution.IRowRecord;
import oracle.odi.runtime.agent.execution.ISessionTask;
import oracle.odi.runtime.agent.execution.TaskContext;

/**
 * Command text that goes through three stages: original, context-substituted current text, and
 * per-record text; embedded scripting is interpreted lazily on first fetch.
 */
public class TextCommand implements ICommand
{
  /** 
   * Final text copy offset tags, they must the first line in the text
   */
  private static final String FINAL_CODE_TAG_MARKER  = "---- ODI_FINAL_TASK_EXECUTION_COMMAND ----";
  /**
   * The begin and end tags wrap the final text in a block comment, so the stored text stays a
   * valid comment block in front of the original.
   */
  private static final String FINAL_CODE_BEGIN_TAG  = "/* " + FINAL_CODE_TAG_MARKER;
  private static final String FINAL_CODE_END_TAG    = FINAL_CODE_TAG_MARKER + " */";
  /**
   * Stands in for the final text when it equals the original, to avoid storing the same code
   * twice.
   */
  private static final String SAME_AS_SESS_TASK_CODE_BELOW  = SnpResObject.getString("TextCommand.SameAsSessTaskCodeBelow");

  
  /** States if the final command has already been written to the task log */
  private boolean mIsFinalCommandLogged = false;

  /** The command as displayed in the Designer codeviewer */
  private String         mOriginalCommand = null;

  /** The command after context substitution and code interpretation */
  protected String         mCurrentCommand = null;

  /** 
   * The command with the current record's values substituted, set by processRecord
   */
  private String         mCommandToExecute = null;

  /** States if the command is a source command */
  protected boolean      mIsForDataProvider;

  /** States if the command has been interpreted yet */
  private boolean        mIsCodeInterpreted = false;

  /** Task context */
  protected TaskContext mContext;

  public TextCommand(String pCommandText, boolean pIsForDataProvider)
  {
    super();
    
    mOriginalCommand = pCommandText;
    mCurrentCommand = pCommandText;
    mIsForDataProvider = pIsForDataProvider;
  }
  
  /**
   * Get the code command as displayed in the Designer code viewer
   * @return original command
   */
  public String getOriginalCommand()
  {
    return mOriginalCommand;
  }


  /**
   * 
   * @see oracle.odi.runtime.agent.execution.ICommand#initialize(oracle.odi.runtime.agent.execution.TaskContext)
   */
  public void initialize(TaskContext pContext)
  {
    // Save reference
    mContext = pContext;

    // Determine if source
    boolean source = isSource(mContext);
    
    // Substitute and execute
    SubstitutionHelper helper = null;
    
    // Apply the context's substitution helper, if any
    if (mContext != null)
    {
      helper = mContext.getAttribute(SubstitutionHelper.class);
      if (helper != null)
      {
          // The substitution in place means calling initialize twice applies the helper twice.
          mCurrentCommand = helper.getSubstitutedText(mCurrentCommand,source);
      }
    }
    
    // embedded scripting code will be interpreted at execute time and not during record processing
    mIsCodeInterpreted = false;
  }

  /**
   * Determine if source command or target command
   * @param pContext TaskContext
   * @return boolean true if source
   */
  private boolean isSource(TaskContext pContext)
  {
    // Determine if source
    Boolean source = null;
    if (pContext != null)
    {
      // A missing attribute counts as target execution.
      source = (Boolean)pContext.getAttribute("ExecutedInSource");
    }
    if (source == null)
    {
      source = false;
    }

    // If data-provider command, then is considered to be a source command
    source = (mIsForDataProvider || source.booleanValue()) ? true : false;
   
    return source;
  }

  /**
   * Interpret the scripting code embedded in the command and log the final
   * command once in the task log.
   * 
   * @param pCommand command to interpret
   * @return the interpreted command
   */
  public String doCodeInterpretation(String pCommand)
  {
    String interpretedCode = pCommand;
    boolean source = isSource(mContext);
 
    //Execute scripting code interpretation
    ISessionTask sessTaskSql = null;      
    if (mContext != null) 
    {
      sessTaskSql = mContext.getAttribute(ISessionTask.class);
    }

    if (sessTaskSql != null)
    {
      try
      {
        if (source)
        {
          // "C" is passed for source commands and "D" for target commands.
          interpretedCode = sessTaskSql.codeInterpretation(pCommand, "C");
        }
        else
        {
          interpretedCode = sessTaskSql.codeInterpretation(pCommand, "D");
        }
        // The final command is written to the task log only once, even if interpretation runs
        // again for later records.
        if (!mIsFinalCommandLogged)
        {
          SnpSessTaskLog taskLog= sessTaskSql.getCurrentSessTaskLog();
          if (taskLog != null)
          {
            // Ensure interpreted text is saved in the task log 
            mIsFinalCommandLogged = true;
            // The flag is set only when a log exists, so logging is retried on a later call if
            // none was available yet.
            taskLog.setSessTaskLogFinalCommand(sessTaskSql.getIndLogFinalCmd(), interpretedCode, mOriginalCommand, source);  
          }
        }
      }
      catch (Exception e)
      {
        throw new ExecutionEngineException(e);        
      }
    }
    
    return interpretedCode;
  }

  /**
   * Substitute the record's values (#NAME references) into the command
   * @see oracle.odi.runtime.agent.execution.ICommand#processRecord(oracle.odi.runtime.agent.execution.IRowRecord)
   */
  public TextCommand processRecord(IRowRecord<?> pRecord)
  {
    // Names match case-insensitively, and each column becomes "#NAME"; references with no matching
    // column are left as written.
    SubstitutionHelper helper = new SubstitutionHelper();
    helper.setCaseSensitiveSubstitution(false);
    for (int i = 0; i < pRecord.size(); ++i)
    {
      String name = pRecord.findDataName(i);
      Object valueObject = pRecord.getDataValue(i);
      helper.put("#" + name, new StringValueGetter(valueObject));
    }
   
    // Only substitute if the data name value has entry, otherwise leave the ODI variable alone
    mCommandToExecute = helper.getSubstitutedText(mCurrentCommand);
        
    // embedded scripting code will be interpreted at execute time, now that data name substitution is complete
    mIsCodeInterpreted = false;
    
    return this;
  }

  public String getTextCommandToExecute()
  {
    //If no incoming row or empty row do like nothing
    if (mCommandToExecute == null)
    {      
      //If no #XXX to interpret, no wrapper so interpret the original command
      if (!mIsCodeInterpreted)
      {
        mCurrentCommand = doCodeInterpretation(mCurrentCommand);
      }
      mIsCodeInterpreted = true;
      return mCurrentCommand;
    }
    
    //Wrapper case here

    if (!mIsCodeInterpreted)
    {
      //This is the place we address the incoming rowset...
      mCommandToExecute = doCodeInterpretation(mCommandToExecute);
    }
    mIsCodeInterpreted = true;
    return mCommandToExecute;
  }

  /**
   * @see oracle.odi.runtime.agent.execution.ICommand#end()
   */
  public int end()
  {
    return 0;
  }


  /**
   * @see oracle.odi.runtime.agent.execution.ICommand#close()
   */
  public void close()
  {
  }
  
  /**
   * Insert the final code text into the original text so that the temporary task's text served to the engine
   * can be persisted in the task log but not persisted as the command in the SnpSessTaskSql version
   * 
   * @param finalText
   * @param originalText
   */
  public static String insertFinalCommandTextComment( String finalText, String originalText  )
  {
    StringBuffer code = new StringBuffer();
    // A null final text is written as "null"; only a final text equal to the original is replaced
    // by the placeholder.
    code.append(FINAL_CODE_BEGIN_TAG).append("\n")
        .append(finalText != null && finalText.equals(originalText) ? SAME_AS_SESS_TASK_CODE_BELOW : finalText).append("\n")
        .append(FINAL_CODE_END_TAG).append("\n")
        .append(originalText);
    
    return code.toString();
    
  }
  
  /**
   * Strip the Final Code Text from the supplied command, if it is present. Assume 
   * it cannot be nested.
   * 
   * @param commandText
   */
  public static String stripFinalCommandTextComment( String commandText  )
  {
    if( commandText == null )
    {
      return null;
    }
    // Remove any leading whitespace
    String str = SnpsStringTools.trimLeft(commandText);
    // Only a tag at the start, after leading whitespace, counts; a tag elsewhere leaves the text
    // as given.
    if( str.startsWith(FINAL_CODE_BEGIN_TAG) )
    {
      // Final command tag is present, now see if the close tag follows
      int end = str.indexOf(FINAL_CODE_END_TAG, FINAL_CODE_BEGIN_TAG.length());
      if( end >= 0 )
      {
        int startIdx = end+FINAL_CODE_END_TAG.length();
        if( startIdx < str.length() )
        {
          // Move past the first newline
          if( '\n' == str.charAt(startIdx) )
          {
            startIdx++;
          }
        }
        // The returned text keeps no leading whitespace from before the begin tag, because the
        // trimmed string is what gets cut.
        return str.substring(startIdx);
      }
    }
    // Nothing was stripped so let's return what was given
    return commandText;
  }
  

}
