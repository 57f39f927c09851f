/*
 * Models a journalizing knowledge module that builds OdiJKMLine lines, keeps a
 * consistent-versus-simple-set flag and an OGG flag, and forces multi-connection support off.
 * computeChecksum first checks option positions through OdiKM.checkOptionPositionUniqueness. It
 * then builds one canonical string from the KM header, each line's flags and target/source command
 * settings, and each option, and hashes it with OdiKM.computeCrc32. OdiKM.getCustomizationStatus
 * compares that value with the stored checksum: 0 means none is stored, 1 means they match, 2
 * means they differ.
 */
package oracle.odi.domain.project;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.procusage.OptionHelper;
import oracle.odi.domain.resources.Messages;

/**
 * Journalizing Knowledge Module
 */
public final class OdiJKM extends OdiKM<OdiJKMLine> {

  /**
   * Boolean indicating if Consistent or Simple Set journalizing mode
   */
  private boolean consistentJournalize   = false;
  /**
   * Read and written only through isOggJKM and setOggJKM; it plays no part in computeChecksum.
   */
  private boolean oggJKM                 = false;


  /**
   * Leaves project and name unset, and registers the KM with no project.
   */
  private OdiJKM() {}

  /**
   * Creates a new JKM object with given name and
   * adds it to the Knowledge Module collection of the parent Project.
   *
   * @param pProject Parent Project
   * @param pName JKM name
   * @see     #setName(String)     
   */
  public OdiJKM(OdiProject pProject, String pName) {
    // The OdiKM constructor stores the project and the name.
    super(pProject, pName);

    // set the "Multi Connection" flag to false by default
    super.setMultiConnectionSupported(false);

    // With a null project nothing registers the KM, and OdiKM.isGlobal reports true.
    if (null != pProject) {
      pProject.addJKM(this);
    }
  }


  /**
   * Returns boolean indicating if the JKM will journalize in
   * Consistent Set mode. Returns "false" if the JKM is in Simple
   * Set mode.
   * 
   * @return Boolean indicating if the JKM will journalize in Consistent Set mode.
   */
  public boolean isConsistentJournalize() {
    return consistentJournalize;
  }

  /**
   * Sets boolean indicating whether the JKM will journalize in Consistent Set
   * mode.
   * 
   * @param pConsistentJournal Flag indicating whether the JKM will journalize in Consistent Set
   *                mode.
   */
  public void setConsistentJournalize(boolean pConsistentJournal) {
    consistentJournalize = pConsistentJournal;
  }


  /**
   * Unsupported operation. "Multi Connection Supported" property isn't settable for
   * journalizing KMs.
   *
   * @param pMultiConnectionSupported ignored
   * 
   * @throws DomainRuntimeException always ({@link oracle.odi.domain.resources.Messages#ERR_PROJECT_MULTI_CONNECTION_SUPPORTED_ISNT_SETTABLE})
   */
  @Override
  public void setMultiConnectionSupported(boolean pMultiConnectionSupported) {
    // "JKM" is passed as the message argument identifying the KM kind.
    throw new DomainRuntimeException(
      Messages.ERR_PROJECT_MULTI_CONNECTION_SUPPORTED_ISNT_SETTABLE, "JKM");
  }

  /**
   * <p>Returns "false".
   *
   * "Multi Connection Supported" property isn't implemented for journalizing KMs.</p>
   *
   * @return always "false"
   */
  @Override
  public boolean isMultiConnectionSupported() {
    // Because this is fixed, computeChecksum always writes "0" here and skips the source
    // technology, and OdiKMComparator.computeWeight never scores a JKM's source technology.
    return false;
  }

  /**
   * Creates a new JKM line with given name
   *
   * @param pName Line name
   * @return JKM Line
   */
  @Override
  protected OdiJKMLine createLine(String pName) {
    return new OdiJKMLine(this, pName);
  }


  /**
   * The exact order and letter codes of every appended piece define the checksum, so changing any
   * of them changes the value for every JKM and makes stored checksums report status 2. The
   * options must pass the position check before any hashing starts.
   */
  @Override
  protected int computeChecksum() {
    
    // Throws KMChecksumException if any option has position 0 or shares a position with another
    // option.
    checkOptionPositionUniqueness();
    
//  build the string to be hashed
    String stringToHash = new String(SnpsStringTools.replaceNVL(getName()) + (isMultiConnectionSupported() ? "1" : "0"));
    // Never true for this class, since isMultiConnectionSupported returns false.
    if (isMultiConnectionSupported() && (null != getDefaultSourceTechnology())) {
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getDefaultSourceTechnology().getInternalName()));
    }
    if (null != getDefaultTargetTechnology()) {
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getDefaultTargetTechnology().getInternalName()));
    }
    // Continuing the example with consistent mode and a target technology, the string becomes
    // "JKM_A0" + the target internal name + "C".
    stringToHash = stringToHash.concat(isConsistentJournalize() ? "C" : "S");
    
//  KM lines
    List<OdiJKMLine> lineLst = getLines();
    for (OdiJKMLine currentLine : lineLst) {
      
      // Procedure line
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentLine.getName()));
      OdiProcedureLine.LogCounter enumLogCounter = currentLine.getLogCounter();
      // A null log counter makes this switch throw NullPointerException; any value not listed
      // appends nothing.
      switch (enumLogCounter){
        case DELETE :
          stringToHash = stringToHash.concat("D");
          break;
        case ERROR :
          stringToHash = stringToHash.concat("E");
          break;
        case INSERT :
          stringToHash = stringToHash.concat("I");
          break;
        case UPDATE :
          stringToHash = stringToHash.concat("U");
          break;
        default: break;
      }
      stringToHash = stringToHash.concat(String.valueOf(currentLine.getLogLevel()));
      stringToHash = stringToHash.concat(currentLine.isIgnoreError() ? "1" : "0");
      stringToHash = stringToHash.concat(currentLine.isAlwaysGenerated() ? "1" : "0");
      // fixed filler digits
      stringToHash = stringToHash.concat("000000");
      stringToHash = stringToHash.concat("00");
      stringToHash = stringToHash.concat("0");
      
      // JKM line specific data
      stringToHash =
          stringToHash.concat((currentLine.isStartModelJournal() ? "1" : "0") + 
                              (currentLine.isDropModelJournal() ? "1" : "0") +
                              (currentLine.isStartTableJournal() ? "1" : "0") +
                              (currentLine.isDropTableJournal() ? "1" : "0") +
                              (currentLine.isSubscribe() ? "1" : "0") +
                              (currentLine.isUnsubscribe() ? "1" : "0"));
      // The flags run extend window, purge, lock, unlock, so a line with only extend window set
      // adds "1000".
      stringToHash =
          stringToHash.concat((currentLine.isExtendWindow() ? "1" : "0") + 
                              (currentLine.isPurgeJournal() ? "1" : "0") +
                              (currentLine.isLockSubscriber() ? "1" : "0") +
                              (currentLine.isUnlockSubscriber() ? "1" : "0"));
      
      OdiJKMLine.RepeatOrder enumRepeatOrder = currentLine.getRepeatOrder();
      // NONE and any unlisted value both give "0". A null value would throw, but setRepeatOrder
      // rejects null and the field defaults to NONE.
      switch (enumRepeatOrder){
        case ASCENDING :
          stringToHash = stringToHash.concat("A");
          break;
        case DESCENDING :
          stringToHash = stringToHash.concat("D");
          break;
        case NONE :
        default :
          stringToHash = stringToHash.concat("0");
          break;
      }
       
      // fixed filler digits
      stringToHash = stringToHash.concat("00");
      stringToHash = stringToHash.concat("0");
      stringToHash = stringToHash.concat("0");
      
      // Command lines
      OdiProcedureLineCmd trgCommandLine = currentLine.getOnTargetCommand();
      // Each attribute is appended for the target command and then the source command. Absent
      // values add nothing, so neighbouring texts run together with no separator.
      if (trgCommandLine.getExpression()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getExpression().toString()));
      }
      OdiProcedureLineCmd srcCommandLine = currentLine.getOnSourceCommand();
      if (srcCommandLine.getExpression()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getExpression().toString()));
      }
      if (trgCommandLine.getTechnology()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getTechnology().getInternalName()));
      }
      if (srcCommandLine.getTechnology()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getTechnology().getInternalName()));
      }
      if (trgCommandLine.getExecutionContext()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getExecutionContext().getCode()));
      }
      if (srcCommandLine.getExecutionContext()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getExecutionContext().getCode()));
      }
      if (trgCommandLine.getLogicalSchema()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getLogicalSchema().getName()));
      }
      if (srcCommandLine.getLogicalSchema()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getLogicalSchema().getName()));
      }
      if (trgCommandLine.getTransactionChannel()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(String.valueOf(trgCommandLine.getTransactionChannel())));
      }
      if (srcCommandLine.getTransactionChannel()!=null) {
        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(String.valueOf(srcCommandLine.getTransactionChannel())));
      }
      
      // isolation level
      OdiProcedureLineCmd.IsolationLevel enumIsolationLevel = trgCommandLine.getIsolationLevel();
      if (enumIsolationLevel!=null) {
        switch (enumIsolationLevel){
          case DEFAULT :
            stringToHash = stringToHash.concat("D");
            break;
          case READ_COMMITTED :
            stringToHash = stringToHash.concat("2");
            break;
          case READ_UNCOMMITTED :
            stringToHash = stringToHash.concat("1");
            break;
          case REPEATABLE_READ :
            stringToHash = stringToHash.concat("4");
            break;
          case SERIALIZABLE :
            stringToHash = stringToHash.concat("8");
            break;
          default: break;
          }
      }
      enumIsolationLevel = srcCommandLine.getIsolationLevel();
      if (enumIsolationLevel!=null) {
        switch (enumIsolationLevel){
          case DEFAULT :
            stringToHash = stringToHash.concat("D");
            break;
          case READ_COMMITTED :
            stringToHash = stringToHash.concat("2");
            break;
          case READ_UNCOMMITTED :
            stringToHash = stringToHash.concat("1");
            break;
          case REPEATABLE_READ :
            stringToHash = stringToHash.concat("4");
            break;
          case SERIALIZABLE :
            stringToHash = stringToHash.concat("8");
            break;
          default: break;
          }
      }
      
      // commit mode
      OdiProcedureLineCmd.CommitMode enumCommitMode = trgCommandLine.getCommitMode();
      if (enumCommitMode!=null) {
        switch (enumCommitMode){
          case DO_NOT_COMMIT :
            stringToHash = stringToHash.concat("0");
            break;
          case COMMIT :
            stringToHash = stringToHash.concat("1");
            break;
          case COMMIT_AFTER_1000_ROWS :
            stringToHash = stringToHash.concat("2");
            break;
          default: break;
          }
      }      
      enumCommitMode = srcCommandLine.getCommitMode();
      if (enumCommitMode!=null) {
        switch (enumCommitMode){
          case DO_NOT_COMMIT :
            stringToHash = stringToHash.concat("0");
            break;
          case COMMIT :
            stringToHash = stringToHash.concat("1");
            break;
          case COMMIT_AFTER_1000_ROWS :
            stringToHash = stringToHash.concat("2");
            break;
          default: break;
          }
      }      

    }// end of Procedure line
    
    

//  Procedure options
    List<ProcedureOption> optionLst = getOptions();
    // Declared outside the loop, so an option with a null type formats its default using the
    // previous option's type, or CHECKBOX for the first option.
    ProcedureOption.OptionType enumOptionType = ProcedureOption.OptionType.CHECKBOX;
    for (ProcedureOption currentOption : optionLst) {
      
      // Procedure option
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentOption.getName()));
      if (null != currentOption.getOptionType()){
        enumOptionType = currentOption.getOptionType();
        switch (enumOptionType){
          case CHECKBOX :
            stringToHash = stringToHash.concat("C");
            break;
          case LONG_TEXT :
            stringToHash = stringToHash.concat("T");
            break;
          case SHORT_TEXT :
            stringToHash = stringToHash.concat("V");
            break;
          case CHOICE :
            stringToHash = stringToHash.concat("D");
            break;
          default: break;
        }
      }
      // The position is appended as decimal text, so position 3 adds "3".
      stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(String.valueOf(currentOption.getPosition())));
      if (null != currentOption.getDefaultOptionValue()) {
        // For a checkbox the default must be a Boolean, or the cast throws ClassCastException;
        // true appends "1".
        if (enumOptionType==ProcedureOption.OptionType.CHECKBOX) {
          stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(((Boolean)currentOption.getDefaultOptionValue()).booleanValue() ? "1" : "0"));
        } else {
          // For a choice option, the serialized choice values come before the default value's
          // text.
          if (enumOptionType==ProcedureOption.OptionType.CHOICE) {
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(OptionHelper.convertToStringFormat(currentOption.getChoiceOptionValues())));
          }
          stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentOption.getDefaultOptionValue().toString()));
        }
      }
      
    }//end of Procedure option
    
    // computeCrc32 hashes the string's bytes in the platform default charset and narrows the
    // unsigned CRC to int, so the result can be negative. A result of 0 is indistinguishable from
    // "no stored checksum" in getCustomizationStatus.
    int checksum = computeCrc32(stringToHash);
    
    return checksum;

  }

  @Override
  public IKnowledgeModule.KMType getKMType() {
      // Lets callers working through IKnowledgeModule recognise this module as a JKM.
      return IKnowledgeModule.KMType.JKM;
  }

  @Override
  public List<IProcedureLine> getProcedureLines() {
     // Builds a new list on each call from getLines, so adding to or removing from the result does
     // not change the KM's lines.
     List<IProcedureLine> result = new ArrayList<IProcedureLine>();
     for (OdiJKMLine line: super.getLines()) {
        result.add((IProcedureLine)line);
     }
     return result;
  }

  @Override
  public oracle.odi.domain.adapter.project.IProcedureOption addProcedureOption(
      String pOptionName, Enum pType, Object pDefaultValue) {
      // Unlike OdiKM's four-argument overload, no allowed-value set is passed when the default is
      // set. A null default leaves the default unset, and pType must be a
      // ProcedureOption.OptionType or the cast throws.
      ProcedureOption option = new ProcedureOption(this, pOptionName);
      option.setOptionType((ProcedureOption.OptionType)pType);
      if (pDefaultValue != null){
          option.setDefaultValue(pDefaultValue);
      }
      return option;
  }

  @Override
  public String getIntegrationType() {
      // A JKM reports no integration type, and no processing or LKM type below either.
      return null;
  }

  @Override
  public IKnowledgeModule.ProcessingType getProcessingType() {
      return null;
  }

  @Override
  public IKnowledgeModule.LKMType getLKMType() {
      return null;
  }

/**
 * Neither this flag nor consistentJournalize is part of OdiJKMLine.copyFrom; both belong to the
 * KM.
 */
public boolean isOggJKM() {
	return this.oggJKM;
}

public void setOggJKM(boolean pOggJKM){
	this.oggJKM=pOggJKM;
}

@Override
public Class getLineType() {
	// Tells generic procedure code which line class this KM creates in createLine.
	return OdiJKMLine.class;	
}

}
