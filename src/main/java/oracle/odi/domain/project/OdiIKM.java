package oracle.odi.domain.project;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.List;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.procusage.OptionHelper;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * Represents an integration knowledge module.
 */
public final class OdiIKM extends ComponentKM<OdiIKMLine> {
  private OdiIKM() {}

  /**
   * Creates a new integration knowledge module.
   * 
   * @param pProject the project for the knowledge module.
   * @param pName the name for the knowledge module.
   */
  public OdiIKM(OdiProject pProject,
                String pName) {
    super(pProject,
          pName);
    setKMType(IKnowledgeModule.KMType.IKM);
    // A null project is allowed; the module is then not registered with any project.
    if (pProject != null) {
      pProject.addIKM(this);
    }
    setProcessingType(IKnowledgeModule.ProcessingType.TARGET);
    setComponentType("DATASTORE");
  }

  /**
   * Creates a new integration knowledge module with the specified component type.
   * 
   * @param pProject the project for the knowledge module.
   * @param pName the name for the knowledge module.
   * @param pCompTypeName the component type for the knowledge module.
   */
  public OdiIKM(OdiProject pProject,
                String pName,
                String pCompTypeName) {
    super(pProject,
          pName);
    setKMType(IKnowledgeModule.KMType.IKM);
    if (pProject != null) {
      pProject.addIKM(this);
    }
    setProcessingType(IKnowledgeModule.ProcessingType.TARGET);
    // Unlike the two-argument constructor, the type comes from the caller and is checked by
    // setComponentType.
    setComponentType(pCompTypeName);
  }

  /**
   * See parent
   */
  @Override
  public void setComponentType(String compType) {
    // An IKM accepts only these component types or null; any other value fails the assertion
    // before the parent stores it.
    Assert.isTrue((compType == null)
      || (compType.equals("DATASTORE"))
      || (compType.equals("FILE"))
      || (compType.equals("TABLEFUNCTION")));

    super.setComponentType(compType);
  }

  /**
   * Creates a new integration knowledge module line with the given name.
   * 
   * @param pName the display name for the knowledge module line.
   * @return a non-null instance.
   */
  @Override
  protected OdiIKMLine createLine(String pName) {
    return new OdiIKMLine(this,
                          pName);
  }

  /**
   * Sets the derived select statement line for this integration knowledge module. This method
   * should not be called with a line that is not a member of this procedure.
   * 
   * @param pLine the line to designate as the derived select statement line.
   */
  public void setDerivedSelectStatementLine(OdiIKMLine pLine) {

    // Null means "no designated line": the current holder, if any, is cleared.
    if (pLine == null) {
      OdiIKMLine stmt = getDerivedSelectStatementLine();
      if (stmt != null) {
        stmt.setDerivedSelectStatement(false);
      }
      return;
    }

    // A line from another module is rejected before any flag changes, so a failed call leaves the
    // current designation intact.
    Assert.isTrue((pLine.getProcedure() != null) && (pLine.getProcedure().equals(this)),
                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                  new Object[] { "pLine", OdiIKM.class.getSimpleName() });

    // At most one line holds the flag: the previous holder is cleared before the new one is set.
    // Re-setting the current holder does nothing.
    if (!pLine.isDerivedSelectStatement()) {
      OdiIKMLine stmt = getDerivedSelectStatementLine();
      if (stmt != null) {
        stmt.setDerivedSelectStatement(false);
      }

      pLine.setDerivedSelectStatement(true);
    }
  }

  /**
   * Gets the derived select statement line for this integration knowledge module.
   * 
   * @return the derived select statement line or null if no line is designated as the derived
   * select statement line.
   */
  public OdiIKMLine getDerivedSelectStatementLine() {
    List<OdiIKMLine> lines = getLines();
    // Returns the first flagged line in list order; the setter keeps at most one flagged.
    for (OdiIKMLine line : lines) {
      if (line.isDerivedSelectStatement()) {
        return line;
      }
    }
    return null;
  }
  
  /**
   * See parent
   */
  @Override
  protected int computeChecksum(){

    //Before calling computeCheckSum, verify that all position under a same procedure are unique
    checkOptionPositionUniqueness();

    // The checksum is a CRC32 over one long string, so the order and the exact codes appended
    // below are part of the value; moving or renaming a field changes every stored checksum.
    String stringToHash = new String(SnpsStringTools.replaceNVL(getName())
                                     .concat(isMultiConnectionSupported() ? "1" : "0"));

    // *********** ODI_PROCEDURE *************//
    if (isMultiConnectionSupported() && getDefaultSourceTechnology() != null)
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getDefaultSourceTechnology()
                                                                      .getInternalName()));

    if (getDefaultTargetTechnology() != null)
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getDefaultTargetTechnology()
                                                                      .getInternalName()));

    //Concat 'S'
    stringToHash = stringToHash.concat("S");

    // *********** ODI_PROCEDURE_LINE *************//
    List<OdiIKMLine> lineLst = getLines();
    for (OdiIKMLine currentLine : lineLst) {
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentLine.getName()));

      OdiProcedureLine.LogCounter logCounter = currentLine.getLogCounter();

      // A log counter with no case here contributes nothing, so two lines differing only in such
      // counters produce the same checksum.
      switch (logCounter){
        case DELETE:
          stringToHash = stringToHash.concat("D");
          break;
        case ERROR:
          stringToHash = stringToHash.concat("E");
          break;
        case INSERT:
          stringToHash = stringToHash.concat("I");
          break;
        case UPDATE:
          stringToHash = stringToHash.concat("U");
          break;
        default:
          break;
      }

      //log level
      stringToHash = stringToHash.concat(String.valueOf(currentLine.getLogLevel()));

      //Ignore error
      stringToHash = stringToHash.concat(currentLine.isIgnoreError() ? "1" : "0");

      //Execute always
      stringToHash = stringToHash.concat(currentLine.isAlwaysGenerated() ? "1" : "0");

      //Fixed placeholder flags
      stringToHash = stringToHash.concat("000000");

      //Journalized table flags (staging area, interface)
      stringToHash = stringToHash.concat(
          (currentLine.isGeneratedIfJrnTableInStagingArea() ? "1" : "0")
        + (currentLine.isGeneratedIfJrnTableInInterface() ? "1" : "0"));

      //Fixed placeholder flags
      stringToHash = stringToHash.concat("0");

      // These fixed zero runs hold the width of the hashed layout constant; removing or resizing
      // one shifts every following field.
      stringToHash = stringToHash.concat("000000");

      stringToHash = stringToHash.concat("0" + "0" + "0" + "0" + "0");

      //Temporary index placement
      OdiIKMLine.TemporaryIndexLocation tempIndex = currentLine.getTemporaryIndexLocation();

      // Only NONE and ON_SOURCE append a code; any other value adds nothing, so it hashes like a
      // missing field.
      switch (tempIndex){
        case NONE:
          stringToHash = stringToHash.concat("00");
          break;
        case ON_SOURCE:
          stringToHash = stringToHash.concat("10");
          break;
        default:
          break;
      }
      //Derived select statement flag
      stringToHash = stringToHash.concat(currentLine.isDerivedSelectStatement() ? "1" : "0");

      //Fixed placeholder flag
      stringToHash = stringToHash.concat("0");

      //on target command
      OdiProcedureLineCmd trgCommandLine = currentLine.getOnTargetCommand();
      // The target and source commands are dereferenced without a null check, so every line must
      // have both commands even when they carry no expression.
      if (trgCommandLine.getExpression() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            trgCommandLine.getExpression().toString()));

      //on source command
      OdiProcedureLineCmd srcCommandLine = currentLine.getOnSourceCommand();
      if (srcCommandLine.getExpression() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            srcCommandLine.getExpression().toString()));

      //on target technology
      if (trgCommandLine.getTechnology() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            trgCommandLine.getTechnology().getInternalName()));

      //Source technology
      if (srcCommandLine.getTechnology() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            srcCommandLine.getTechnology().getInternalName()));

      //on target context
      if (trgCommandLine.getExecutionContext() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            trgCommandLine.getExecutionContext().getCode()));

      //on source context
      if (srcCommandLine.getExecutionContext() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            srcCommandLine.getExecutionContext().getCode()));

      //on target schema
      if (trgCommandLine.getLogicalSchema() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            trgCommandLine.getLogicalSchema().getName()));

      //on source schema
      if (srcCommandLine.getLogicalSchema() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            srcCommandLine.getLogicalSchema().getName()));

      //on target transaction
      if (trgCommandLine.getTransactionChannel() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            String.valueOf(trgCommandLine.getTransactionChannel())));

      //on source transaction
      if (srcCommandLine.getTransactionChannel() != null)
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
            String.valueOf(srcCommandLine.getTransactionChannel())));

      //on target isolation level
      OdiProcedureLineCmd.IsolationLevel isolationLevel = trgCommandLine.getIsolationLevel();
      // An isolation level or commit mode that is null appends nothing, just as the default cases
      // do.
      if (isolationLevel != null) {
        switch (isolationLevel){
          case DEFAULT:
            stringToHash = stringToHash.concat("D");
            break;
          case READ_UNCOMMITTED:
            stringToHash = stringToHash.concat("1");
            break;
          case READ_COMMITTED:
            stringToHash = stringToHash.concat("2");
            break;
          case REPEATABLE_READ:
            stringToHash = stringToHash.concat("4");
            break;
          case SERIALIZABLE:
            stringToHash = stringToHash.concat("8");
            break;
          default:
            break;
        }
      }

      //on source isolation level
      isolationLevel = srcCommandLine.getIsolationLevel();
      if (isolationLevel != null) {
        switch (isolationLevel){
          case DEFAULT:
            stringToHash = stringToHash.concat("D");
            break;
          case READ_UNCOMMITTED:
            stringToHash = stringToHash.concat("1");
            break;
          case READ_COMMITTED:
            stringToHash = stringToHash.concat("2");
            break;
          case REPEATABLE_READ:
            stringToHash = stringToHash.concat("4");
            break;
          case SERIALIZABLE:
            stringToHash = stringToHash.concat("8");
            break;
          default:
            break;
        }
      }

      //on target commit mode
      OdiProcedureLineCmd.CommitMode commitMode = trgCommandLine.getCommitMode();
      if (commitMode != null) {
        switch (commitMode){
          case DO_NOT_COMMIT:
            stringToHash = stringToHash.concat("0");
            break;
          case COMMIT:
            stringToHash = stringToHash.concat("1");
            break;
          case COMMIT_AFTER_1000_ROWS:
            stringToHash = stringToHash.concat("2");
            break;
          default:
            break;
        }
      }

      //on source commit mode
      commitMode = srcCommandLine.getCommitMode();
      if (commitMode != null) {
        switch (commitMode){
          case DO_NOT_COMMIT:
            stringToHash = stringToHash.concat("0");
            break;
          case COMMIT:
            stringToHash = stringToHash.concat("1");
            break;
          case COMMIT_AFTER_1000_ROWS:
            stringToHash = stringToHash.concat("2");
            break;
          default:
            break;
        }
      }
    }
    // *********** ODI_PROCEDURE_OPTION *************//
    List<ProcedureOption> optionLst = getOptions();
    // The option type carries over between iterations: an option with a null type is hashed using
    // the previous option's type, and the first option falls back to CHECKBOX.
    ProcedureOption.OptionType optionType = ProcedureOption.OptionType.CHECKBOX;
    for (ProcedureOption currentOption : optionLst) {
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentOption.getName()));

      //option_command_type
      if (currentOption.getOptionType() != null) {
        optionType = currentOption.getOptionType();
        switch (optionType){
          case CHECKBOX:
            stringToHash = stringToHash.concat("C");
            break;
          case LONG_TEXT:
            stringToHash = stringToHash.concat("T");
            break;
          case SHORT_TEXT:
            stringToHash = stringToHash.concat("V");
            break;
          case CHOICE:
            stringToHash = stringToHash.concat("D");
            break;
          default:
            break;
        }
      }

      //OPTION_POSITION
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(
          String.valueOf(currentOption.getPosition())));

      //OPTION_DEFAULT_VALUE
      if (currentOption.getDefaultOptionValue() != null) {
        if (optionType == ProcedureOption.OptionType.CHECKBOX) {
          // For a checkbox, the default value must be a Boolean; any other type throws
          // ClassCastException here.
          stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL((Boolean)currentOption.getDefaultOptionValue() ? "1" : "0"));
        }
        else {
          if (optionType == ProcedureOption.OptionType.CHOICE) {
            // Choice options hash their list of choices before the default value, so reordering
            // the choices changes the checksum.
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(OptionHelper.convertToStringFormat(currentOption.getChoiceOptionValues())));
          }
          stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentOption.getDefaultOptionValue().toString()));
        }
      }
    }

    //Compute the checksum based on the concatenated fields of the procedure
    int checksum = computeCrc32(stringToHash);
    return checksum;
  }

  /**
   * See parent
   */
  @Override
  public Class getLineType() {
    return OdiIKMLine.class;
  }  

}
