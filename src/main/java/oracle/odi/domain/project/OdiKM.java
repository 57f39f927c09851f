package oracle.odi.domain.project;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.topology.OdiLanguageImpl;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.impexp.smartie.ISmartExportable;

/**
 * Base Knowledge Module for all KM types.
 *
 * @param <L>
 *            Knowledge Module line object
 */
public abstract class OdiKM<L extends OdiProcedureLine>
        extends OdiProcedure<L>
        implements IExportable, ISmartExportable, IKnowledgeModule, IAuditableFirstClassObject
{

    protected OdiKM() {}

    OdiKM(IProject pProject, String pName) {
        // The cast to OdiProject means any other IProject implementation throws ClassCastException
        // here.
        this.setProject((OdiProject) pProject);
        this.setName(pName);
    }

    
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
      // Security checks are scoped to the owning project. A global KM returns null here.
      return this.getProject();
    }

    @Override
    public boolean isInstanceLevelSecurityNeeded()
    {
      return true;
    }
    
    /**
     * Returns the Project for this KM.
     * @return Project for this KM
     */
    public OdiProject getProject() {
        return (OdiProject) project.getValue();
    }

    /**
     * Sets the Project for this KM.
     * @param pProject the Project for this KM.
     */
    public void setProject(OdiProject pProject) {
        project.setValue(pProject);
    }

     /** The Default KM property. */
    private boolean     defaultKm        = false;
    
    private boolean     setBasedOperatorSupported = false;

    private String buildNumber = "";
    
    private int checksum = 0;

    // - Default KM property -

    /**
     * Returns the Default KM property value.
     * @return the Default KM property
     */
    public boolean isDefaultKM() {
        return defaultKm;
    }

    /**
     * Sets the Default KM property.
     * @param pDefaultKM the Default KM property to set
     */
    public void setDefaultKM(boolean pDefaultKM) {
        defaultKm = pDefaultKM;
    }

   
    /**
     * Sets the "Set Based Operator Supported" property value.
     * @param pSetBasedOperatorSupported the property value
     */
    public void setSetBasedOperatorSupported(boolean pSetBasedOperatorSupported) {
        this.setBasedOperatorSupported = pSetBasedOperatorSupported;
    }

    /**
     * Returns the "Set Based Operator Supported" property value.
     * @return the property value
     */
    public boolean isSetBasedOperatorSupported() {
        return setBasedOperatorSupported;
    }    

    
    /**
     * Returns "true" if the KM is global (not associated to any project)
     * @return "true" if the KM is global (not associated to any project)
     */
    public boolean isGlobal(){
      // A KM is global when it has no project, for example when it was built with a null project.
      return null==getProject();
    }
    
    public String getKMBuildNumber(){
      return this.buildNumber;
    }
    
    public void setKMBuildNumber(String pBuildNumber){
      this.buildNumber = pBuildNumber;
    }
    
    
    public int getChecksum() {
      return checksum;
    }

    
    public void setChecksum(int pChecksum) {
      this.checksum = pChecksum;
    }
    
   
    protected int computeCrc32(String stringtoHash) {
      
      // getBytes uses the platform default charset, so names with non-ASCII characters can hash
      // differently on different platforms.
      byte bytesToHash[] = stringtoHash.getBytes();
      CRC32 crc = new CRC32();
      crc.update(bytesToHash);
      
      // Keeps the low 32 bits of the CRC, so values above Integer.MAX_VALUE become negative. For
      // example, 0xFFFFFFFF becomes -1.
      return (int)crc.getValue();
    }


    protected abstract int computeChecksum();
    
    
    
    protected void checkOptionPositionUniqueness(){
      
      List<ProcedureOption> optionLst = getOptions();
      HashSet<Integer> optionPositions = new HashSet<Integer>();
      for (ProcedureOption currentOption : optionLst) {
        // Position 0 is rejected, as is any position that another option already uses. The first
        // offending option stops the check.
        if ((0 == currentOption.getPosition()) || 
            optionPositions.contains(currentOption.getPosition())) {
          throw new KMChecksumException();
        } else {
          optionPositions.add(currentOption.getPosition());
        }
      }
    }
    
    
    /**
     * Returns 0 when no checksum is stored, 1 when the stored checksum matches a fresh
     * computation, and 2 when it differs. A stored value of 0 always means "none", even if a real
     * CRC could be 0.
     */
    public int getCustomizationStatus() {
      
      int status = 0;
      
      int currentChecksum = getChecksum();
      // The checksum is computed even when the stored value is 0, so an invalid option position
      // throws here in every case.
      int computedChecksum = computeChecksum();

      if (0 == currentChecksum) {
        status = 0;   // no stored checksum
      } else {
        if ( currentChecksum == computedChecksum) {
          status = 1; // stored checksum matches
        } else {
          status = 2; // stored checksum differs
        }
      }
      
      return status;
    }
    
    public boolean isSeeded() {
      return false; 
    }

    @Override
    public String getProducedASTClassName() {
        return null;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " " + this.getName() + "[" + getInternalId() + "]";
    }
    
    @Override
    public IProcedureOption addProcedureOption(
        String pOptionName, Enum pType, Object pDefaultValue, Set<String> optionValueSet) {
        ProcedureOption option = new ProcedureOption(this, pOptionName);
        option.setOptionType((ProcedureOption.OptionType)pType);
        if (pDefaultValue != null){
            option.setDefaultValue(pDefaultValue, optionValueSet);
        }
        return option;
    }

    // Helper method to get source language
    @Override
    public OdiLanguage getSourceLanguage() {
        OdiTechnology sourceTechno = getDefaultSourceTechnology();
        if (sourceTechno != null) {
          OdiLanguageImpl langImpl = (OdiLanguageImpl)sourceTechno.getDefaultLanguageImpl();
          if (langImpl != null) {
            return langImpl.getOverriddenLanguage();
          }
        }
        return null;
    }

    // Helper method to get target language
    @Override
    public OdiLanguage getTargetLanguage() {
        OdiTechnology targetTechno = getDefaultTargetTechnology();
          if (targetTechno != null) {
            OdiLanguageImpl langImpl = (OdiLanguageImpl)targetTechno.getDefaultLanguageImpl();
            if (langImpl != null) {
              return langImpl.getOverriddenLanguage();
            }
          }
        return null;
    }

}
