/*
 * Models a service knowledge module that holds one command text plus a name, build number, stored
 * checksum and default source and target technologies. It belongs to a project or, when it has
 * none, is global. Each technology is kept both as a lazy holder and as an internal-name string.
 * computeChecksum hashes the name, both technology strings, fixed literals and the command text
 * with CRC32, and getCustomizationStatus compares that result with the stored checksum. The
 * command text lives in a private nested entity that setCommandString creates on first use.
 */
package oracle.odi.domain.project;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.Serializable;
import java.util.zip.CRC32;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public final class OdiSKM extends AbstractOdiEntity implements IWorkDevelopmentOdiEntity, IExportable,
                                                               ISmartExportable, IAuditableFirstClassObject {
  @SuppressWarnings("compatibility:3433130423642106155")
  private static final int NAME_MAX_LENGTH = 400;

  /**
     * SKM Name
     */
  private String name;
  private String buildNumber = "";
  /**
   * A stored value of 0 makes getCustomizationStatus report 0 without looking at the computed
   * checksum.
   */
  private int checksum = 0; 
  /**
   * Internal-name strings read by computeChecksum; the technology setters below keep them aligned
   * with the holders.
   */
  private String srcTechnology = "";
  private String trgTechnology = "";
  private ValueHolderInterface description = new ValueHolder();

  /**
     * The project the SKM belongs to, or no project for a global SKM.
     */
  private ValueHolderInterface project = new ValueHolder();

  /**
     * SKM ID
     */
  private Number skmId;

  /**
   * Stays empty until setCommandString first runs, so getCommandString returns null before that.
   */
  private ValueHolderInterface command = new ValueHolder();
  private ValueHolderInterface sourceTechnology = new ValueHolder();
  private ValueHolderInterface targetTechnology = new ValueHolder();
  private final String SKM_TYPE = "KS";

  /**
       * Hidden empty constructor.
       */
  private OdiSKM() {
    super();
  }
    
  /**
   * The project is set before the name is checked, so a blank or too-long name throws before the
   * SKM is added to the project.
   */
  public OdiSKM(OdiProject pProject, String pName) {
        setProject(pProject);
        setName(pName);
        if (pProject != null)
                pProject.addSKM(this);
    }  

  public String getDescription() {
        return WorkText.getText(description);
    }

  public String getKMBuildNumber (){
      return buildNumber;
    }
    
  public void setKMBuildNumber(String pBuildNumber){
        buildNumber = pBuildNumber;
    }
    
  public int getChecksum (){
        return checksum;
    }
    
  public void setChecksum(int pChecksum){
        checksum = pChecksum;
    }
    
  public String getSrcTargetTechnology (){
        return srcTechnology;
    }
    
  /**
   * Changes only the string used by the checksum, not the technology holder that
   * getDefaultSourceTechnology reads.
   */
  public void setSrcTargetTechnology(String pSrcTechnology){
        srcTechnology = pSrcTechnology;
    }
    
  public String getTrgTargetTechnology (){
        return trgTechnology;
    }
    
  public void setTrgTargetTechnology(String pTrgTechnology){
        trgTechnology = pTrgTechnology;
    }
    

  public void setDescription(String pDescription) {
        WorkText.setText(description, WorkTextOrig.PROCEDURE_DESCRIPTION, pDescription);
    }
    
  public String getName() {
        return name;
    }

  /**
   * Rejects names without text and names longer than 400 characters before storing anything.
   */
  public void setName(String pName) {
        Assert.hasText(pName, "name");
        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                      new Object[] { "name", NAME_MAX_LENGTH });
        name = pName;
    }
    
  public OdiProject getProject() {
        return (OdiProject)ValueHolderHelper.getValue(project);
    }

  private void setProject(OdiProject pProject) {
        project.setValue(pProject);
   }

  public String getCommandString(){        
        // Returns null when no command entity exists yet, otherwise that entity's stored text.
        return command.getValue() !=null? ((OdiSKMCommand)command.getValue()).getValue():null;
  }
    
  public void setCommandString(String pCmd){
        // Creates the command entity on first call and reuses it afterwards, so each SKM holds at
        // most one.
        OdiSKMCommand cmd = (OdiSKMCommand)command.getValue();
        if(cmd == null){
          cmd = new OdiSKMCommand(this);
          command.setValue(cmd);
        }
        cmd.setValue(pCmd);
    }
  /**
   * Global means no project is attached, as set by the constructor.
   */
  public boolean isGlobal() {
          return (getProject() == null);
        }
  public Serializable getInternalId() {
        return getSKMId();
    }
  public IRepositoryEntity getSecurityContainer() {
        return getProject();
    } 

  /**
   * Child entity holding the SKM's command text; its security container is the owning SKM.
   */
  private static class OdiSKMCommand 
    extends AbstractRepositoryEntity 
  {
    /** Parent SKM */
    private OdiSKM skm;
    
    /** Line Id */
    private int lineId;
    
    /** Line's order */
    private int order = 1;
    
    /** Expression Text of the line */
    private ValueHolderInterface expression = new ValueHolder();
    
    
    /**
     * Hidden empty constructor.
     */
    private OdiSKMCommand() {
      super();
    } 
    
    public OdiSKMCommand(OdiSKM pSKM) {
      super();
      this.skm = pSKM;
    }

    public void setValue(String pExpr) {
        // Text is stored under the procedure line text origin through WorkText.
        WorkText.setText(expression,WorkTextOrig.PROCEDURE_DEF_LINE_TEXT, pExpr);
    }
    
    public String getValue() {
      return WorkText.getText(expression);
    }

    public Serializable getInternalId() {
      return lineId;
    }
    
    public IRepositoryEntity getSecurityContainer() {
      return skm;
    }
  
  }

  /**
   * CRC32 of the string's bytes in the default charset; the unsigned 32-bit value is narrowed to
   * int, so a CRC of 0xFFFFFFFF comes back as -1.
   */
  protected int computeCrc32(String stringtoHash){
        
        byte bytesToHash[] = stringtoHash.getBytes();
        CRC32 crc = new CRC32();
        crc.update(bytesToHash);
        return (int)crc.getValue();
        
    }
  
  /**
   * Example: name "K", no source string, target "T" and command "X" hash "KTSSKMLine31" followed
   * by the fixed zero blocks and then "X".
   */
  protected int computeChecksum(){
       String stringToHash = new String(SnpsStringTools.replaceNVL(getName()));
       stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getSrcTargetTechnology()) + SnpsStringTools.replaceNVL(getTrgTargetTechnology()) + "S");
       stringToHash = stringToHash.concat("SKMLine");
       stringToHash = stringToHash.concat("3");
       stringToHash = stringToHash.concat("1");
       stringToHash = stringToHash.concat("000000");
       stringToHash = stringToHash.concat("00000");
       stringToHash = stringToHash.concat("00");
       stringToHash = stringToHash.concat("0");
       stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getCommandString()));               
       
       int checksum = computeCrc32(stringToHash);
       return checksum;
   }

  /**
   * Returns 0 when no checksum is stored, 1 when the stored checksum equals a freshly computed
   * one, and 2 when they differ.
   */
  public int getCustomizationStatus(){
       int status = 0;
       int currentChecksum = getChecksum();
       int computedChecksum = computeChecksum();              
       if(currentChecksum == 0){
         status = 0;
       }else{
         if(currentChecksum == computedChecksum){
            status = 1;
         }else{
            status = 2;
         }
       }       
      return status;
   }

  /**
   * Stores the internal name and the technology that getDefaultSourceTechnology returns.
   */
  public void setDefaultSourceTechnology(OdiTechnology pTechnology){
            // Updates the name string and the holder together; null stores an empty string and
            // clears the holder.
            srcTechnology = (pTechnology != null ? pTechnology.getInternalName() : "");
            sourceTechnology.setValue(pTechnology);
    }

  public OdiTechnology getDefaultSourceTechnology(){
            return (OdiTechnology)this.sourceTechnology.getValue();
    }

  public void setDefaultTargetTechnology(OdiTechnology pTechnology){
            trgTechnology = (pTechnology != null ? pTechnology.getInternalName() :"");
            targetTechnology.setValue(pTechnology);
    }

  public OdiTechnology getDefaultTargetTechnology(){
            return (OdiTechnology)this.targetTechnology.getValue();
    }        

  public Number getSKMId() {
          return skmId;
  }
}
