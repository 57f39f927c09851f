package oracle.odi.domain.project;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.topology.OdiLanguageImpl;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.util.Assert;
import oracle.odi.mapping.generation.GenerationException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A Knowledge Module (KM) Line is the step of a KM generation script.
 * It corresponds to the instructions contained in the KM.
 * The ComponentKMLine entity maps this object.
 * 
 * <pre><B>Note:</B> Access to ComponentKMLines and their related objects is best done through the ComponentKM</pre>
 *
 */

@Entity
public class ComponentKMLine extends OdiProcedureLine implements IProcedureLine {

    /****************************************
     * Description returned in case of inheritance
     * Has no impact in the case of the use of categories
     ****************************************/
	public String getDescription() {
        return getName();
    }

    /******************************************
     * Return the type of the Component KM owner
     ******************************************/
	public IKnowledgeModule.KMType getKMType() {
        // This cast fails for an owner that is not an IKnowledgeModule. A non-ComponentKM owner,
        // or no owner at all, falls back to EKM.
        IKnowledgeModule km = (IKnowledgeModule)getProcedure();
        if (km instanceof ComponentKM) {
            ComponentKM compKM = (ComponentKM) km;
            return compKM.getKMType();
        }
        //Default if the type can't be found
        return IKnowledgeModule.KMType.EKM;
    }
    
    /*************************************************
     * Copy properties from the specified line to the 
     * new created line.
     * 
     * @param pLine the line to copy
     **************************************************/
    @Override
    void copyFrom(OdiProcedureLine pLine) {
        super.copyFrom(pLine);
        // Assumes the source is also a ComponentKMLine; any other subclass fails the cast.
        ComponentKMLine otherLine = (ComponentKMLine) pLine;
        // Copy the subtypes and the variable definition script text
        setSubtypes(otherLine.mSubtypes);
        setVariableDefScriptText(otherLine.getVariableDefScriptText());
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

    /*************************************************
     * Return the class name of the specific domain interface
     * in adapters.
     *
     * @return a string
     **************************************************/
    public String getDomainInterfaceType() {
    return IProcedureLine.class.getName();
    }

    /*************************************************
     * Return the name qualified with the owner procedure name.
     *
     * @return a string
     **************************************************/
    @Override
    public String getQualifiedName() {
        // Uses getKMName, which falls back to the stored KM name when the line has no owner.
        return getKMName() + "." + getName();
    }

    /****************************************
     * Returns the procedure linked to this line
     * @returns the associated procedure
     ****************************************/
    public ComponentKM getComponentKM() {
        return (ComponentKM) getProcedure();
    }

    /****************************************
     * Sets the name of the owner procedure of this Line
     * @param kmName name of the owner procedure of the line
     ****************************************/
    public void setComponentKMName(String kmName) {
        mComponentKMName = kmName;
    }

    /**
     * This enum lists the KM types a line can belong to
     */
    public static enum KMLineClassType {
       IKM, LKM, XKM, CKM
    }

    /**
     * Sets the KM type, that contains that procedure line
     * @param type
     */
    public void setKMLineClassType( KMLineClassType type) {
        this.mKMLineClassType = type;
    }

    /**
     * Sets the KM type, that contains that procedure line
     * @param type
     */
    public void setKMLineClassType( Class type) {
        
        KMLineClassType result = KMLineClassType.XKM;
        if (type == null) {
        } else if(type.equals(OdiIKMLine.class)) {
            result = KMLineClassType.IKM;
        } else if(type.equals(OdiLKMLine.class)) {
            result = KMLineClassType.LKM;
        } else if(type.equals(OdiCKMLine.class)) {
            result = KMLineClassType.CKM;
        }
        setKMLineClassType(result);
    }

    /*************************************************
     * Returns the name of the owner KM of this procedure
     *
     * @return the name of the KM
     **************************************************/
    public String getKMName() {
        // Getting of the KM

        OdiProcedure km = getProcedure();
        if (km == null) {
            return mComponentKMName;
        } else {
            return km.getName();
        }
    }

    /*************************************************
     * List of subtypes to execute : this line will only be executed for these subtypes
     * @param pSubtypes List of strings. If null, all subtypes will be executed
     **************************************************/
    public void setSubtypes(String pSubtypes) {
        mSubtypes = pSubtypes;
    }

    /*************************************************
     * @param pSubType Current subtype to check
     * @return True if this line needs to be executed, false otherwise
     **************************************************/
    public boolean isSubtypeSet(String pSubType) throws GenerationException {
        // A null subtype list means the line runs for every subtype, and this check comes before
        // the null-argument check, so a null subtype is accepted in that case.
        if (mSubtypes == null) return true;
        if (pSubType == null) {
            throw new GenerationException("ComponentKMLine.NullSubtypePassedInError");
        }
        // The match is a substring test on the stored text, so "AB" also matches a stored "XABY".
        // Callers must keep subtype names from being substrings of one another.
        return (mSubtypes.indexOf(pSubType) >= 0);
    }

    /**
     * Describe the different possible locations of the temporary index\n
     *  NONE : No temporary index\n
     *  ON_SOURCE : Temporary index on source\n
     *  ON_TARGET : Temporary index on target\n
     */
    public static enum TemporaryIndexLocation {
        NONE,
        ON_SOURCE,
        ON_TARGET;
    }
    
    /**
     * 
     * @param value for this TemporaryIndexLocation.
     */
    public void setTemporaryIndexLocationByString(String value) {
        // valueOf throws IllegalArgumentException for any text that is not exactly NONE, ON_SOURCE
        // or ON_TARGET, and NullPointerException on null.
        temporaryIndexLoc = TemporaryIndexLocation.valueOf(value);
    }
    
    /**
     * Get the TemporaryIndexLocation for this component KM line.
     * @return TemporaryIndexLocation for this component KM line
     */
    public TemporaryIndexLocation getTemporaryIndexLoc() {
        return temporaryIndexLoc;
    }

    /*************************************************
     * @return Returns printable interpretation of this object
     **************************************************/
    public String toString() {
        return this.getClass().getSimpleName() + " KM:" + getKMName() + " Line:" + getName() + "(" + getOrder(true) + ")";
    }

    /**
     * @return the included KM line
     */
    public ComponentKMLine getIncludedKMLine() {
        return (ComponentKMLine) ValueHolderHelper.getValue(this.mIncludedKMLine);
    }

    @Override
    protected void validateOption(ProcedureOption pOption) {
        ComponentKM currentKM = getComponentKM();
        while (currentKM != null && !pOption.getProcedure().equals(currentKM)) {
            currentKM = currentKM.getBaseComponentKM();
        }
        Assert.isTrue(currentKM != null, Messages.ERR_PROJECT_OPTION_MUST_BE_IN_THE_SAME_PROC);
    }

    /**
     * @param includedKMLine the included KM line to set
     */
    public void setIncludedKMLine(ComponentKMLine includedKMLine) {
        Assert.notNull(includedKMLine, "mIncludedKMLine");
        Assert.notNull(includedKMLine.getLineType(), Messages.ERR_KM_LINE_TYPE_NULL);
        // The included line must share this line's type and may not be this line itself. This
        // line's own type must already be set, or the reference is rejected.
        Assert.isTrue(getLineType() != null && includedKMLine.getLineType().equals(getLineType()) && !includedKMLine.equals(this), Messages.ERR_KM_WRONG_LINE_REFERENCE);
        
        // Delete the lines associated to the removed referenced KM line
        List<ComponentKMLine> existingLines =
            (List<ComponentKMLine>) getComponentKM().getLines(getLineType(), false);
        for (ComponentKMLine existingLine : existingLines) {
            if (existingLine.getIncludedKM() != null &&
                includedKMLine.getComponentKM().equals(existingLine.getIncludedKM())) {
                getComponentKM().removeLine(existingLine);
            }
        }
        // The value holder is set only after the cleanup loop, so a failed assertion above leaves
        // the previous reference in place.
        this.mIncludedKMLine.setValue(includedKMLine);
    }
    
    /**
     * @return the included KM
     */
    public ComponentKM getIncludedKM() {
        return (ComponentKM) ValueHolderHelper.getValue(this.mIncludedKM);
    }

    /**
     * @param includedKM the included KM to set
     */
    public void setIncludedKM(ComponentKM includedKM) {
        Assert.notNull(includedKM, "mIncludedKM");
        Assert.notNull(includedKM.getLineType(), Messages.ERR_KM_LINE_TYPE_NULL);
        // The included KM must have the same line type as the owning KM and must not be the owning
        // KM itself.
        Assert.isTrue(getComponentKM().getLineType() != null && includedKM.getLineType().equals(getComponentKM().getLineType()) && !includedKM.equals(getComponentKM()), Messages.ERR_KM_WRONG_LINE_REFERENCE);
        
        // Delete the lines associated to the removed referenced KM line
        List<ComponentKMLine> existingLines =
            getComponentKM().getLines(getLineType(), false);
        for (ComponentKMLine existingLine : existingLines) {
            if (existingLine.getIncludedKMLine() != null &&
                includedKM.equals(existingLine.getIncludedKMLine().getComponentKM())) {
                getComponentKM().removeLine(existingLine);
            }
        }
        this.mIncludedKM.setValue(includedKM);
    }

    /**
     * @return the sourceLanguage
     */
    public OdiLanguage getSourceLanguage() {
    	OdiLanguage language = (OdiLanguage) ValueHolderHelper.getValue(sourceLanguage);
    	if (language == null && getComponentKM() != null) {
    		return getComponentKM().getSourceLanguage();
    	}
        // if not overriden or component KM is null then get the default impl from the source command
        if (language == null && getOnSourceCommand() != null && getOnSourceCommand().getTechnology() != null) {
        	ILanguage langImpl = getOnSourceCommand().getTechnology().getDefaultLanguageImpl();
        	if(langImpl != null) {
        		language = ((OdiLanguageImpl) langImpl).getOverriddenLanguage();
        	}
        }
        return language;

    }
    
    /**
     * Returns the language specified for the source of this line, or <code>null</code>
     * if none is set on the line itself.
     * @return the source language to override with, or <code>null</code>
     */
    public OdiLanguage getSourceLanguageOverride() {
    	OdiLanguage language = (OdiLanguage) ValueHolderHelper.getValue(sourceLanguage);
        return language;
    }

    /**
     * @param sourceLanguage the sourceLanguage to set
     */
    public void setSourceLanguage(OdiLanguage sourceLanguage) {
        this.sourceLanguage.setValue(sourceLanguage);
    }

    /**
     * @return the targetLanguage
     */
    public OdiLanguage getTargetLanguage() {
        OdiLanguage language = (OdiLanguage) ValueHolderHelper.getValue(targetLanguage);
        if (language == null && getComponentKM() != null) {
            return getComponentKM().getTargetLanguage();
        }
        // if not overriden or component KM is null then get the default impl from the target command
        if (language == null && getOnTargetCommand() != null && getOnTargetCommand().getTechnology() != null) {
            ILanguage langImpl = getOnTargetCommand().getTechnology().getDefaultLanguageImpl();
            if(langImpl != null) {
                language = ((OdiLanguageImpl) langImpl).getOverriddenLanguage();
            }
        }
        return language;
    }

    /**
     * @param targetLanguage the targetLanguage to set
     */
    public void setTargetLanguage(OdiLanguage targetLanguage) {
        this.targetLanguage.setValue(targetLanguage);
    }
    public OdiTechnology getSourceTechnology(){
    	// Assumes a source command is present. The owner KM's default technology is used only when
    	// the command has no technology.
    	OdiTechnology srcTechno = getOnSourceCommand().getTechnology();
    	if (srcTechno != null){
    		return srcTechno;
    	}
    	else{
    		if (getProcedure() != null){
				return ((AbstractComponentKM)getProcedure()).getDefaultSourceTechnology();
    		}
    	} 
    	return null;
    }
    
    public OdiTechnology getTargetTechnology(){
    	// Assumes a target command is present. The owner KM's default technology is used only when
    	// the command has no technology.
    	OdiTechnology tgtTechno = getOnTargetCommand().getTechnology();
		if (tgtTechno != null){
			return tgtTechno;
		}
		else {
    		if (getProcedure() != null){
				return ((AbstractComponentKM)getProcedure()).getDefaultTargetTechnology();
    		}
		}
	
    	return null;
    }

    /*******************************
     * @return the type of this line (Procedure line type of included component Km line)
     *******************************/
    public LineType getLineType()
    {
        // A line's own type wins. An included line lends its type only when none is set here.
        LineType result = super.getLineType();
        if (result == null && getIncludedKMLine() != null)
        {
            result = getIncludedKMLine().getLineType();
        }
        return result;
    }

    /*******************************
     * Resets the line and clears the included KM line and included KM
     *******************************/
    @Override
    void resetToDefaults()
    {
        // After the base reset, both include references are cleared so that a reset line points at
        // neither an included line nor an included KM.
        super.resetToDefaults();
        mIncludedKMLine.setValue(null);
        mIncludedKM.setValue(null);
    }

    private KMLineClassType mKMLineClassType = KMLineClassType.XKM;
    private String          mSubtypes;
    private String          mVariableDefinitionText;
    
    //For client side code memory
    @Transient
    private String          mComponentKMName = null;

    protected TemporaryIndexLocation temporaryIndexLoc = TemporaryIndexLocation.NONE;
    
    /**
     * Whether or not to generate the statement only if the journalized table is in the interface. 
     */
    protected boolean generatedIfJrnTableInInterface = false;
    
    /**
     * Whether or not to generate the statement only if the journalized table is in the staging area. 
     */
    protected boolean generatedIfJrnTableInStagingArea = false;
    
    /**
     * Whether or not to generate the Delete statement with a SELECT subquery . 
     */
    protected boolean derivedSelectStatement = false;

    /**
     * Whether or not to generate the Statement for source columns only when a journalized table is set for at least one of the column. 
     */
    protected Boolean generatedIfJrnTableInSourceSet = false;
    
    private ValueHolderInterface mIncludedKMLine = new ValueHolder();
    private ValueHolderInterface mIncludedKM = new ValueHolder();
    private ValueHolderInterface sourceLanguage = new ValueHolder();
    private ValueHolderInterface targetLanguage = new ValueHolder();

    //////////////////////////
    //  PUBLIC API          //
    //////////////////////////
    /**
     * Constructor.
     */
    protected ComponentKMLine() {
        super();
    }

    public ComponentKMLine(IKnowledgeModule parent, String
            name) {
        super(parent, name);
    }
    
    public ComponentKMLine(LineType lineType, IKnowledgeModule parent, 
			String name) {
		super(parent, name);
        // The type is copied by round-tripping through its name, which fails with valueOf errors
        // if the name is not a LineType constant.
        setLineType(LineType.valueOf(lineType.toString()));

	}

    public ComponentKMLine(LineType lineType, String name) {
		// A line built here has no owner, so getKMName falls back to the name set through
		// setComponentKMName.
		super(null, name);
        setLineType(LineType.valueOf(lineType.toString()));
	}

    public int getOrder(boolean useRefLineValue)
    {
        // With useRefLineValue, an order of 0 or less is taken from the included line. For
        // example, an order of 0 with a referenced line at order 5 gives 5.
        int result = super.getOrder();
        if (useRefLineValue && result <= 0)
        {
            ComponentKMLine refLine = getIncludedKMLine();
            if (refLine != null)
            {
                result = refLine.getOrder();
            }
        }       
        return result;
    }
}
