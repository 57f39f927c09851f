package oracle.odi.domain.project;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.project.IProject;

/**
 * 
 * The Execution Unit KM class maps the ExecutionUnit KM object.
 *
 */

@Entity
public class ExecutionUnitKM <L extends ComponentKMLine> extends OdiKM<L> implements IKnowledgeModule  {
    
    public ExecutionUnitKM() {
        super();
    }

    public ExecutionUnitKM(String name) {
        super(null, name);
    }

    public ExecutionUnitKM(IProject pProject, String name) {
        this(name);
        this.project.setValue(pProject);
    }


    public boolean isSeeded() 
    {
        return mIsSeeded;
    }
    
    public void setIsSeeded(boolean pIsSeeded) 
    {
        mIsSeeded = pIsSeeded;
    }    
    
    public void setGlobalId(String pGUID) 
    {
    	initGlobalId(pGUID);
    }

    /**
     * Sets the variable definition script text, ie. the textual definition of a variable
     * (for example a path) that will be passed as an output parameter. 
     * @param text Script text to set
     */
    public void setVariableDefScriptText(String text) {
        mVariableDefinitionText=text;
    }
    
    /*************************************************
     * Appends script text to the variable definition script.
     *
     * @param text added text
     **************************************************/
    public void addVariableDefScriptText(String text) {
        // A null text starts as an empty string before appending, so the first append never
        // produces "null" followed by the text.
        if (mVariableDefinitionText == null) mVariableDefinitionText = "";
        mVariableDefinitionText += text;
    }
    
    /**
     * Gets the variable definition script text, ie. the textual definition of a variable
     * (for example a path) that will be passed as an output parameter. 
     * @return the text script
     */
    public String getVariableDefScriptText() {
        return mVariableDefinitionText;
    }



    @Override
    protected int computeChecksum() {
        // The checksum is always 0 for this KM type, so it never tells two of these KMs apart.
        return 0;
    }

    @Override
    protected L createLine(String pName) {
        // Lines are always created as plain ComponentKMLine. The unchecked cast holds only when L
        // is ComponentKMLine itself.
        @SuppressWarnings("unchecked")
        L result= (L) new ComponentKMLine(this, pName);
        return result;
    }

    /*************************************************
     * Return the class name of the specific domain interface
     * in adapters.
     *
     * @return a string
     **************************************************/
    public String getDomainInterfaceType() {
        return IKnowledgeModule.class.getName();
    }

    /*************************************************
     * Return the name as qualified string.
     *
     * @return a string
     **************************************************/
    public String getQualifiedName() {
        // Without a project, the qualified name is just the KM name.
        IProject projValue = (IProject) project.getValue();
        if(projValue==null) return getName();
        return projValue.getName() + "." + getName();
    }

    /**
     * @return the type of this component KM
     */
    public IKnowledgeModule.KMType getKMType() {
        return KMType.EKM;
    }
    
    public List<IProcedureLine> getProcedureLines() {
        List<IProcedureLine> result = new java.util.ArrayList<IProcedureLine>();
        
        for (ComponentKMLine line : super.getLines()) { result.add(line);  }
        return result;
    }
    
    public List<oracle.odi.domain.adapter.project.IProcedureOption> getProcedureOptions() {
        List<ProcedureOption> opts = getOptions();
        List<oracle.odi.domain.adapter.project.IProcedureOption> result = new java.util.ArrayList<oracle.odi.domain.adapter.project.IProcedureOption>();
        for (ProcedureOption opt : opts) { result.add(opt); }
        return result;
    }

    /**
     * The option type must be a ProcedureOption.OptionType, or the cast fails. The option is built
     * against this KM, and nothing is added here to the list returned by getOptions.
     */
    @Override
    public IProcedureOption addProcedureOption(String pOptionName, Enum pType, Object pDefaultValue) {
        ProcedureOption option = new ProcedureOption(this, pOptionName);
        option.setOptionType((ProcedureOption.OptionType) pType);
        option.setDefaultValue(pDefaultValue);
        return option;
    }
    
   public String getIntegrationType(){
       //ignored
       return null;
   }
   
   public ProcessingType getProcessingType(){
       // defaulted to the processing type of for EKM as TARGET
       return ProcessingType.TARGET;
   }

   public LKMType getLKMType(){
       // Default value for EKM
       return LKMType.NONE;
   }
   /**
    * @return the mGenerateMTI
    */
   public boolean generateMTI() {
     return mGenerateMTI;
   }
   /**
    * @param pGenerateMTI the mGenerateMTI to set
    */
   public void setGenerateMTI(boolean pGenerateMTI) {
       mGenerateMTI = pGenerateMTI;
   }
   String mVariableDefinitionText= null;
   private boolean mGenerateMTI = false;
   private boolean mIsSeeded = false;            // Backing field for the Is Seeded property

    @Override
    public List<L> getLines() 
    {
        // Returns a fresh copy, so changes to the returned list do not reach the KM's own line
        // list.
        List<L> result = new ArrayList<L>();
        result.addAll(super.getLines());
        return result;
    }

@Override
    public Class getLineType()
    {
        return ComponentKMLine.class;
    }

}
