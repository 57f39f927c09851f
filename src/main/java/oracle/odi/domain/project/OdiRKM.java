/*
 * Defines the reverse-engineering knowledge module, whose lines are OdiRKMLine objects built
 * through createLine; it registers itself with its project when created with one. Its main logic
 * is computeChecksum, which walks the module header, then every line with its target and source
 * commands, then every option, all in list order. For each setting it appends a short text code to
 * one string and reduces that string to a CRC32 int. Adding, dropping or reordering any appended
 * piece changes every checksum produced, so values stored earlier would stop matching.
 * Integration, processing and LKM type queries return null for this KM kind.
 */
package oracle.odi.domain.project;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.project.IProcedureOption;
import oracle.odi.domain.procusage.OptionHelper;

public final class OdiRKM extends OdiKM<OdiRKMLine> {

  /**
   * Hidden empty constructor.
   */
  private OdiRKM() {
    super();
  }  

  /**
   * Registers the new module with the project only when one is given; a null project leaves it
   * unattached.
   */
  public OdiRKM(OdiProject pProject, String pName) {
    super(pProject, pName);
    if( pProject != null )
      pProject.addRKM(this);
  }
  
  /**
   * Factory the parent KM uses to build lines of this module's own line type, each tied back to
   * this module.
   */
  protected OdiRKMLine createLine(String pName) {
    return new OdiRKMLine(this, pName);
  }

  protected int computeChecksum(){
       // Runs before any text is gathered, so the check happens on every checksum request.
       checkOptionPositionUniqueness();
       // Header starts with the name (NVL-replaced) and a multi-connection flag, e.g. name "R",
       // single connection gives "R0".
       String stringToHash = new String(SnpsStringTools.replaceNVL(getName()) + (isMultiConnectionSupported() ? "1":"0"));
       // The source technology counts only for multi-connection modules, so changing it on a
       // single-connection module leaves the checksum unchanged.
       if(this.isMultiConnectionSupported() && getDefaultSourceTechnology() != null){
           stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getDefaultSourceTechnology().getInternalName()));
       }
       
       if(getDefaultTargetTechnology() != null) {
           stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getDefaultTargetTechnology().getInternalName()));
       }
       
       // Fixed "S" between header and lines, e.g. "R0" plus target "ORACLE" becomes "R0ORACLES"
       // before the first line.
       stringToHash = stringToHash.concat("S");
       List<OdiRKMLine> lineLst = this.getLines();
       
       // Each line adds its name, a log counter letter, its log level and two flags, e.g. line
       // "L1" with INSERT, level 5, errors not ignored, always generated adds "L1I501".
       for(OdiRKMLine currentLine:lineLst){
           
           stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentLine.getName()));
           
           OdiProcedureLine.LogCounter enumLogCounter = currentLine.getLogCounter();
    
           switch(enumLogCounter){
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
           }
           
           // Log level is appended in decimal text, so 5 adds "5".
           stringToHash = stringToHash.concat(String.valueOf(currentLine.getLogLevel()));
    
           stringToHash = stringToHash.concat(currentLine.isIgnoreError() ? "1" : "0");
           stringToHash = stringToHash.concat(currentLine.isAlwaysGenerated() ? "1" : "0");
           // Fixed literal characters appended for every line whatever its content; changing them
           // would change every checksum.
           stringToHash = stringToHash.concat("000000");
           stringToHash = stringToHash.concat("00");
           stringToHash = stringToHash.concat("0");
           stringToHash = stringToHash.concat("000000");
           stringToHash = stringToHash.concat("00000");
           stringToHash = stringToHash.concat("00");
           stringToHash = stringToHash.concat("0");
           stringToHash = stringToHash.concat("0"); 
           // Target and source command values are appended in pairs, target first each time:
           // expressions, then technologies, contexts, logical schemas and transaction channels,
           // each only when present.
           OdiProcedureLineCmd trgCommandLine = currentLine.getOnTargetCommand();
           if(trgCommandLine.getExpression() != null) {
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getExpression().toString()));               
           }
           
           OdiProcedureLineCmd srcCommandLine = currentLine.getOnSourceCommand();
           if(srcCommandLine.getExpression() != null) {
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getExpression().toString()));               
           }
                          
           if(trgCommandLine.getTechnology() !=null){
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getTechnology().getInternalName()));
           }
           
           
           if(srcCommandLine.getTechnology() !=null){
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getTechnology().getInternalName()));
           }
           
           if(trgCommandLine.getExecutionContext() !=null){
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getExecutionContext().getCode()));
           }
           
           if(srcCommandLine.getExecutionContext() !=null){
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getExecutionContext().getCode()));
           }
          
           if(trgCommandLine.getLogicalSchema()!=null){
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getLogicalSchema().getName()));
           }
           
           if(srcCommandLine.getLogicalSchema()!=null){
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getLogicalSchema().getName()));
           }
          
           // The channel is turned into text with String.valueOf before being appended.
           if(trgCommandLine.getTransactionChannel()!=null){
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(String.valueOf(trgCommandLine.getTransactionChannel())));               
           }
           
           if(srcCommandLine.getTransactionChannel()!=null){ 
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(String.valueOf(srcCommandLine.getTransactionChannel())));                              
           }  
              
           // Isolation levels map DEFAULT to "D" and the other four to "1", "2", "4" and "8"; a
           // null level adds nothing.
           OdiProcedureLineCmd.IsolationLevel enumIsolationLevel = trgCommandLine.getIsolationLevel(); 
           
           if(enumIsolationLevel != null){
           
               switch(enumIsolationLevel){
                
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
               }
           }
           enumIsolationLevel = srcCommandLine.getIsolationLevel(); 

           if(enumIsolationLevel != null){
               switch(enumIsolationLevel){
               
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
               }
           } 
           
           // Commit modes map to "0", "1" and "2"; a null mode adds nothing, target first, then
           // source.
           OdiProcedureLineCmd.CommitMode enumCommitMode = trgCommandLine.getCommitMode();          
           
           if(enumCommitMode != null){
               switch(enumCommitMode){
               
                   case DO_NOT_COMMIT:
                        stringToHash = stringToHash.concat("0");
                        break;
                   case COMMIT:
                        stringToHash = stringToHash.concat("1");
                        break;
                   case COMMIT_AFTER_1000_ROWS:
                        stringToHash = stringToHash.concat("2");
                        break;
               }
           }
           
           enumCommitMode = srcCommandLine.getCommitMode();

           
           if(enumCommitMode != null){
               switch(enumCommitMode){
                   case DO_NOT_COMMIT:
                        stringToHash = stringToHash.concat("0");
                        break;
                   case COMMIT:
                        stringToHash = stringToHash.concat("1");
                        break;
                   case COMMIT_AFTER_1000_ROWS:
                        stringToHash = stringToHash.concat("2");
                        break;
               }
           }
       }
       
      // Options are hashed after all lines, in the order getOptions returns them.
      List<ProcedureOption> optionLst = this.getOptions();
      // Starts as CHECKBOX and is only reassigned when an option has a type, so an option with a
      // null type is handled with the previous option's type.
      ProcedureOption.OptionType enumOptionType = ProcedureOption.OptionType.CHECKBOX;

      for(ProcedureOption currentOption : optionLst){           
           stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentOption.getName()));
           if(currentOption.getOptionType()!=null){
            enumOptionType = currentOption.getOptionType();
           
            // Type codes: CHECKBOX "C", LONG_TEXT "T", SHORT_TEXT "V", CHOICE "D".
            switch(enumOptionType){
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
            }
           }
        
           // Position is appended as decimal text, e.g. position 3 adds "3".
           stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(String.valueOf(currentOption.getPosition())));
           if(currentOption.getDefaultOptionValue() != null ){
                // For checkbox options the default is cast to Boolean and written as "1" or "0";
                // other types append the default's toString text.
                if(enumOptionType==ProcedureOption.OptionType.CHECKBOX){
               
                   stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(((Boolean)currentOption.getDefaultOptionValue()) ? "1" : "0"));  
                }else{
                   // Choice options add the serialized list of allowed values before their
                   // default, so editing the choices changes the checksum.
                   if(enumOptionType==ProcedureOption.OptionType.CHOICE){                
                       stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(OptionHelper.convertToStringFormat(currentOption.getChoiceOptionValues())));               
                   }
              stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentOption.getDefaultOptionValue().toString()));
                }
            }
     }
                          
        // The complete string is reduced to a CRC32-based int, which is the method's result.
        int checksum = computeCrc32(stringToHash);
        return checksum;
   }

  @Override
  public KMType getKMType() {
    return KMType.RKM;
  }
  
  /**
   * Return the list of procedure lines.
   * @return The procedure lines.
   */
  @Override
  public List<IProcedureLine> getProcedureLines() {
      // Builds a new list on each call, so adding to or removing from the result does not change
      // the module's own lines.
      List<IProcedureLine> result = new ArrayList<IProcedureLine>();
      for (OdiRKMLine line : super.getLines()) {
          result.add(line);
      }
      return result;
  }
  
  public IProcedureOption addProcedureOption(String pOptionName, 
                                             Enum pType, 
                                             Object pDefaultValue) {
    // The option is built against this module; a default is set only when one is passed, so null
    // leaves the option's own default untouched.
    ProcedureOption option = new ProcedureOption(this, pOptionName);
    // The type must be a ProcedureOption.OptionType constant; any other enum makes this cast throw
    // ClassCastException.
    option.setOptionType((ProcedureOption.OptionType) pType);
    if(pDefaultValue != null){
      option.setDefaultValue(pDefaultValue);
    }
    return option;
  }
    
  @Override
  public String getIntegrationType() {
    return null;
  }

  @Override
  public ProcessingType getProcessingType() {
    return null;
  }

  @Override
  public LKMType getLKMType() {
    return null;
  }

  @Override
  public Class getLineType() {
    // Tells callers which concrete line class this module holds.
    return OdiRKMLine.class;
  }
}
