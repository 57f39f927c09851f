package oracle.odi.domain.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.generator.IComponentGenerator;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.topology.OdiLanguageImpl;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.util.Assert;
import oracle.odi.mapping.generation.GenerationException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This is the Abstraction of all Component KM's<br/>
 * 
 */
public abstract class AbstractComponentKM<T extends ComponentKMLine> extends OdiKM<T> implements IKnowledgeModule {

  /** The Constant JAVA_LOGGER. */
  private static final Logger JAVA_LOGGER = Logger.getLogger(AbstractComponentKM.class.getName());

  /** Start delimiter of the class declaration section. */
  private static final String CLASS_DEF_TXT_BEGIN = "/%%";

  /** End delimiter of the class declaration section. */
  private final static String CLASS_DEF_TXT_END = "%%/";

  /** The All subtype. */
  public final static String SUBTYPE_ALL_LINES = "ALL";

  /** Undefined subtype. */
  public final static String SUBTYPE_UNDEFINED = "ALL";

  /** Comparator that compares the order property of ComponentKMLines */
  protected static Comparator<ComponentKMLine> BY_ORDER_COMPKM_LINE_COMPARATOR = new Comparator<ComponentKMLine>() {
    public int compare(ComponentKMLine pLine1, ComponentKMLine pLine2) {
      // Compares by getOrder(true). Lines with equal order keep their relative position because
      // Collections.sort is stable.
      return (new Integer(pLine1.getOrder(true))).compareTo(new Integer(pLine2.getOrder(true)));
    }
  };

  /** The mComponentType. */
  private String mComponentType; // Empty for 11g KMs

  /** The mIntegrationType. */
  private String mIntegrationType;

  /** The mSubtype. */
  private String mSubtype;

  /** The mProcessingType. */
  private ProcessingType mProcessingType = ProcessingType.SOURCE;

  /** The mLKMType. */
  private LKMType mLKMType = LKMType.NONE;

  /** The mVariableDefinition text. */
  private String mVariableDefinitionText = null;
  
  /** The mTemplate text. */
  private String mGeneratorDelegateScriptText = null;

  /** the e-tech-name of the KM's MIG subgenerator. */
  private String mGeneratorDelegateStaticClassName = null;
  
  /** The script file name for groovy MIG generator delegate. */
  private String mGeneratorDelegateGroovyScriptPath = null;

  /** The mBaseComponentKM. */
  private AbstractComponentKM mBaseComponentKM = null;
  
  /** The static generator delegate's expected upstream ASTNode class. */
  private String mExpectedUpstreamASTClassName = null;

  /** The static generator delegate's produced ASTNode class. */
  private String mProducedASTClassName = null;

  /** The m is seeded. */
  private boolean mIsSeeded = false;

  /** The m is hidden. */
  private boolean mIsHidden = false;

  /** The m ind exclude map begin. */
  private boolean mIndExcludeMapBegin = false;

  /** The m ind exclude ex unit begin. */
  private boolean mIndExcludeExUnitBegin = false;

  /** The m ind exclude ex unit main. */
  private boolean mIndExcludeExUnitMain = false;

  /** The m ind exclude ex unit end. */
  private boolean mIndExcludeExUnitEnd = false;

  /** The m ind exclude map end. */
  private boolean mIndExcludeMapEnd = false;

  /** The m ind exclude map cleanup. */
  private boolean mIndExcludeMapCleanUp = false;

  /** The m generate m ti. */
  private boolean mGenerateMTI = false;

  /** The auto generate loading task. */
  private boolean autoGenerateLoadingTask = false;

  /** The source language. */
  private ValueHolderInterface sourceLanguage = new ValueHolder();
  
  /** The target language. */
  private ValueHolderInterface targetLanguage = new ValueHolder();

  /** The List of Automatically Applied OdiKMTemplateJoin */
  private List<OdiKMTemplateJoin> odiKMTemplateJoinList = new ArrayList<OdiKMTemplateJoin>();
  
  /** The code KMType */
  private String mKMType;

  /**
   * The Constructor.<br/>
   */
  protected AbstractComponentKM() {
  }

  /**
   * The Constructor.<br/>
   * 
   * @param project
   *          the project
   * @param name
   *          the name
   * @param createBaseKM
   *          the create base km
   */
  protected AbstractComponentKM(final IProject project, final String name, final boolean createBaseKM) {
    // The KM registers with its project only when a project is given.
    super(project, name);
    if (project != null) {
      getProject().addComponentKM(this);
    }
    if (createBaseKM) {
      // A base KM is created with processing type NONE, which isBaseOnlyKM reads as base-only once
      // a component type is set.
      setProcessingType(IKnowledgeModule.ProcessingType.NONE);
    }
  }

  /**
   * The Constructor.<br/>
   * 
   * @param project
   *          the project
   * @param name
   *          the name
   */
  protected AbstractComponentKM(final IProject project, final String name) {
    this(project, name, false);
  }
  
  /**
   * Constructor. Creates a new ComponentKM object.
   * 
   * @param project the parent IProject
   * @param baseComponentKM the base ComponentKM
   * @param name the name
   * @param createBaseKM true if it is creating a Base KM
   */
  protected AbstractComponentKM(final IProject project, final AbstractComponentKM baseComponentKM, final String name, final boolean createBaseKM) {
    this(project, name, createBaseKM);
    // The base is set after the project link, so inherited values and reference-line cleanup see a
    // registered KM.
    setBaseComponentKM(baseComponentKM);
    setDefaultsFromBaseKM(baseComponentKM);
  }

  /**
   * Constructor.
   * 
   * @param project the parent IProject
   * @param baseComponentKM the base ComponentKM
   * @param name the name
   */
  protected AbstractComponentKM(final IProject project, final AbstractComponentKM baseComponentKM, final String name) {
    this(project, baseComponentKM, name, false);
    setDefaultsFromBaseKM(baseComponentKM);
  }

  /**
   * sets some properties of the current KM, when the base KM gets set. this method is called automatically, if the base KM is set.
   * in general, this method must be called by each component, that uses the standard properties of a KM.
   */
  public void setDefaultsFromBaseKM() {
    setDefaultsFromBaseKM(mBaseComponentKM);
  }

  /**
   * Sets some properties of the current KM, when it is cloned/copied from an other KM.
   * 
   * @param base the base KM
   */
  private void setDefaultsFromBaseKM(AbstractComponentKM base) {
    // With a base, the LKM type, the MTI flag and auto-generation of the loading task are copied
    // from it. A CKM never takes over the multi-connection setting.
    if (base != null) {
      if (!(this instanceof OdiCKM)) {
        setMultiConnectionSupported(base.isMultiConnectionSupported());
      }
      mLKMType = base.mLKMType;
      mGenerateMTI = base.mGenerateMTI;
      autoGenerateLoadingTask = base.autoGenerateLoadingTask;
      // if the subtype of the base is subtype-inheriting, and the
      // current KM is not, then the baselines will be converted into reference lines
      if (base.isSubtypeUsedForInheritance() && !this.isSubtypeUsedForInheritance()) {
        internalConvertBaseLinesToReferenceLines(null);
      }
    } else {
      // Clearing the base resets the inherited flags. An LKM keeps its own LKM type and
      // multi-connection setting, and a CKM also keeps its multi-connection setting.
      if (!(this instanceof OdiLKM)) {
        if (!(this instanceof OdiCKM)) {
          setMultiConnectionSupported(false);
        }
        mLKMType = IKnowledgeModule.LKMType.NONE;
      }
      mGenerateMTI = false;
      autoGenerateLoadingTask = false;
      // Without a base there is nothing to inherit by subtype, so a trailing "*" is removed from
      // the raw subtype.
      setIsSubtypeUsedForInheritance(false);
    }
  }

  /**
   * Sets the base KM.<br/>
   */
  public void setBaseComponentKM(final AbstractComponentKM base) {
    // The cycle check runs before any state changes, so a rejected base leaves lines and fields
    // untouched.
    validateBaseKM(base);

    // Must run while mBaseComponentKM still holds the old base, because that is what decides which
    // reference lines are stale.
    deleteDummyLinesForBaseKMChanged(base);
    mBaseComponentKM = base;
    // Copying defaults after the assignment means getters that fall back to the base already see
    // the new one.
    setDefaultsFromBaseKM(base);
  }
  
  /**
   * Checks if the current base KM is in the inheritance tree of the given KM.
   * @param base the base KM 
   */
  private Boolean oldBaseKMInInheritance(AbstractComponentKM base){
    // Walks only the ancestors of the new base, not the new base itself. It is true when the
    // current base sits somewhere above it, so the reference lines still point into the
    // inheritance chain.
    Boolean result = false;
    while (base != null && base.getBaseComponentKM() != null) {
      if (base.getBaseComponentKM().equals(this.mBaseComponentKM)) {
        result = true;
        break;
      } else {
        base = base.getBaseComponentKM();
      }
    }
    return result;
  }
  
  /**
   * Gets called by {@link #setBaseComponentKM(AbstractComponentKM)} 
   * of a component KM (e.g. XKM, IKM, LKM).<br>
   * Deletes the reference lines from the current KM after the setting of a new BaseKM.<br/>
   * Such dummy lines are created in the inheritance process (e.g. during the cloning of a KM)
   * if there are no BaseKMLines,
   * which are necessary for switching to subtype inheritance.
   * 
   * @param base the new base KM
   */
  private void deleteDummyLinesForBaseKMChanged(AbstractComponentKM base) {
    // Reference lines are removed only when the base really changes (to null or to another KM) and
    // the old base is not an ancestor of the new one. Re-setting the same base keeps them.
    if (this.mBaseComponentKM != null
        && (base == null || (!this.mBaseComponentKM.equals(base)))
        // check if the old baseKM is part of the inheritance tree of the new BaseKM 
        && (!oldBaseKMInInheritance(base))) {
      List<T> unModifiableOwnedLines = super.getLines();
      // Iterates over a copy because removeLine changes the owned list being walked.
      List<T> ownedLines = new ArrayList<T>();
      ownedLines.addAll(unModifiableOwnedLines);
      for (final T line : ownedLines) {
        ComponentKMLine compKMLine = (ComponentKMLine) line;
        // Any owned line that includes another line or KM is treated as a reference line and
        // removed, whichever KM it points to.
        if (compKMLine.getIncludedKMLine() != null
            || compKMLine.getIncludedKM() != null) {
          removeLine(line);
        }
      }
    }
  }

  /**
   * This method converts all base lines into reference lines 
   * for the given lineType.<br/>
   * Should be called when a KM gets seeded or switches from subtype-inheritance to reference-line-inheritance.
   * 
   * @param lineType the line type; if <code>null</code> all line types will be converted 
   * 
   * @return <code>true</code> if at least one line was converted into a reference line 
   */
  private boolean internalConvertBaseLinesToReferenceLines(IProcedureLine.LineType lineType) {
    // Without a base there are no base lines to convert, so nothing is added.
    if (getBaseComponentKM() == null) {
      return false;
    }
    // Unresolved lines are read so that base lines appear as themselves rather than being expanded
    // into the lines they reference.
    List<ComponentKMLine> lines = this.getAllLines(false, lineType);
    boolean oneConverted = false;
    for (ComponentKMLine line : lines) {
      // Lines whose procedure is this KM are already owned and are skipped. Each base line gets
      // one new owned line with the same name and line type that references it.
      if (!equals(line.getProcedure())) { // include only base lines
        OdiProcedureLine newTask = this.addLine(line.getName());
        newTask.setLineType(line.getLineType());
        ((ComponentKMLine) newTask).setIncludedKMLine(line);
        oneConverted = true;
      }
    }
    return oneConverted;
  }
  
  /**
   * This method converts the base lines of the given lineType into reference lines,
   * if all lines of that type come from the base KM.
   * 
   * @param lineType the line type
   * 
   * @return <code>true</code> if at least one line was converted into a reference line 
   */
  private boolean convertBaseLinesToReferenceLines(IProcedureLine.LineType lineType) {
    // Conversion happens only when this KM owns no line of that type. Otherwise the type is
    // already overridden locally and base lines of it no longer appear.
    if (areAllLinesFromBase(lineType)) {
      return internalConvertBaseLinesToReferenceLines(lineType);
    }
    return false;
  }

  /**
   * This method converts all base lines into reference lines.<br/>
   * Should be called when a KM gets seeded or switches from subtype-inheritance to reference-line-inheritance.
   *  
   * @return <code>true</code> if subtype-inheritance was used and has been converted 
   */
  public boolean convertSubtypeInheritanceToReferenceLines() {
    // The reference lines are created while subtype inheritance is still on, so getAllLines still
    // selects base lines by subtype. Only then is the "*" removed.
    if (isSubtypeUsedForInheritance()) {
      internalConvertBaseLinesToReferenceLines(null);
      setIsSubtypeUsedForInheritance(false);
      return true;
    }
    return false;
  }

  /**
   * Returns <code>true</code> if subtype-inheritance is used.<br/>
   * Is false for old-style (less than 12c) KMs.
   * 
   * @return <code>true</code> if subtype-inheritance is used
   */
  public boolean isSubtypeUsedForInheritance() {
    // With no component type set the KM counts as 11g, and subtype inheritance is reported off
    // even if the subtype string ends with "*".
    if (is11gKM()) { // old-style KM
      return false; // subtype-inheritance will never be used for old-style KMs
    }
    // The check reads the raw subtype without inheritance. Only a "*" stored on this KM itself
    // turns subtype inheritance on.
    String subtypeNoInheritance = getRawSubtype(false);
    boolean useSubtypeForInheritance = subtypeNoInheritance != null
        && subtypeNoInheritance.endsWith("*");
    return useSubtypeForInheritance;
  }

  /**
   * Sets whether subtype-inheritance is used, by adding or removing the trailing "*" of the raw subtype.
   * 
   * @param value
   */
  public void setIsSubtypeUsedForInheritance(boolean value) {
    // The flag lives only in the trailing "*" of the raw subtype. Setting it on an unset subtype
    // stores "*". Clearing it turns "A:B*" into "A:B". Calling either way twice changes nothing.
    String subtypeNoInheritance = getRawSubtype(false);
    if (value) { // synchronize the subtype
      String newRawSubtypeValue = null;
      if (subtypeNoInheritance == null) {
        newRawSubtypeValue = "*";
        internalSetSubtype(newRawSubtypeValue);
      } else if (!(subtypeNoInheritance.endsWith("*"))) {
        newRawSubtypeValue = subtypeNoInheritance + "*";
        internalSetSubtype(newRawSubtypeValue);
      }
    } else {
      // remove the "*", if it exists
      if (subtypeNoInheritance != null && subtypeNoInheritance.endsWith("*")) {
        String newRawSubtypeValue = subtypeNoInheritance.substring(0, subtypeNoInheritance.length() -1);  
        internalSetSubtype(newRawSubtypeValue);
      }
    }
  }
  
  /**
   * Gets the parent project as OdiProject.
   * @return the associated OdiProject
   */
  public OdiProject getOdiProject() {
    return getProject();
  }

  /**
   * Return the component type. Etech name of the relevant OdiComponentType.<br/>
   * 
   * @return the component type
   */
  public String getComponentType() {
    // A null component type, and so 11g status, is inherited from the base. An empty string stops
    // the inheritance and still counts as 11g.
    String result = mComponentType;
    if (result == null && getBaseComponentKM() != null) {
      return getBaseComponentKM().getComponentType();
    }
    return result;
  }

  /**
   * Sets the component type.<br/>
   * 
   * @param compType
   *          the new component type
   */
  public void setComponentType(final String compType) {
    // The 11g state must be captured before the assignment because is11gKM reads the component
    // type.
    Boolean is11gKMBefore = is11gKM();
    mComponentType = compType;
    // Moving from 11g to 12c, or setting a component type while the processing type is null,
    // reassigns the default processing type for the concrete KM kind, keeping NONE for a base KM.
    // A 12c KM keeps its processing type when the component type changes.
    if (is11gKMBefore || mProcessingType == null) {
      // switch from 11g to 12c or newly created and the component type is set
      setDefaultProcessingType(mProcessingType == ProcessingType.NONE);
    }
  }
  
  /**
   * Sets the default processing type.<br/>
   * 
   * @param createBaseKM
   *          true if a base KM should be created
   */
  private void setDefaultProcessingType(boolean createBaseKM) {
    // Defaults: base-only KM NONE, IKM TARGET, LKM BOTH, CKM NONE, anything else SOURCE.
    if (createBaseKM) {
      mProcessingType = ProcessingType.NONE;
    } else if (this instanceof OdiIKM) {
      mProcessingType = ProcessingType.TARGET;
    } else if (this instanceof OdiLKM) {
      mProcessingType = ProcessingType.BOTH;
    } else if (this instanceof OdiCKM) {
      mProcessingType = ProcessingType.NONE;
    } else {
      mProcessingType = ProcessingType.SOURCE;
    }
  }
  

  /**
   * Checks if is seeded.<br/>
   * 
   * @return true, if is seeded
   */
  public boolean isSeeded() {
    return mIsSeeded;
  }

  /**
   * Sets the checks if is seeded.<br/>
   * 
   * @param value
   *          the new checks if is seeded
   */
  public void setIsSeeded(final boolean value) {
    mIsSeeded = value;
  }

  /**
   * Checks if is hidden.<br/>
   * 
   * @return true, if is hidden
   */
  public boolean isHidden() {
    return mIsHidden;
  }

  /**
   * Sets the checks if is hidden.<br/>
   * 
   * @param value
   *          the new checks if is hidden
   */
  public void setIsHidden(final boolean value) {
    mIsHidden = value;
  }

  /**
   * Sets the ind exclude map begin.<br/>
   * 
   * @param value
   *          the new ind exclude map begin
   */
  public void setIndExcludeMapBegin(final boolean value) {
    mIndExcludeMapBegin = value;
  }

  /**
   * Gets the ind exclude map begin.<br/>
   * 
   * @return the ind exclude map begin
   */
  public boolean getIndExcludeMapBegin() {
    return mIndExcludeMapBegin;
  }

  /**
   * Sets the ind exclude ex unit begin.<br/>
   * 
   * @param value
   *          the new ind exclude ex unit begin
   */
  public void setIndExcludeExUnitBegin(final boolean value) {
    mIndExcludeExUnitBegin = value;
  }

  /**
   * Gets the ind exclude ex unit begin.<br/>
   * 
   * @return the ind exclude ex unit begin
   */
  public boolean getIndExcludeExUnitBegin() {
    return mIndExcludeExUnitBegin;
  }

  /**
   * Sets the ind exclude ex unit main.<br/>
   * 
   * @param value
   *          the new ind exclude ex unit main
   */
  public void setIndExcludeExUnitMain(final boolean value) {
    mIndExcludeExUnitMain = value;
  }

  /**
   * Gets the ind exclude ex unit main.<br/>
   * 
   * @return the ind exclude ex unit main
   */
  public boolean getIndExcludeExUnitMain() {
    return mIndExcludeExUnitMain;
  }

  /**
   * Sets the ind exclude ex unit end.<br/>
   * 
   * @param value
   *          the new ind exclude ex unit end
   */
  public void setIndExcludeExUnitEnd(final boolean value) {
    mIndExcludeExUnitEnd = value;
  }

  /**
   * Gets the ind exclude ex unit end.<br/>
   * 
   * @return the ind exclude ex unit end
   */
  public boolean getIndExcludeExUnitEnd() {
    return mIndExcludeExUnitEnd;
  }

  /**
   * Sets the ind exclude map end.<br/>
   * 
   * @param value
   *          the new ind exclude map end
   */
  public void setIndExcludeMapEnd(final boolean value) {
    mIndExcludeMapEnd = value;
  }

  /**
   * Gets the ind exclude map end.<br/>
   * 
   * @return the ind exclude map end
   */
  public boolean getIndExcludeMapEnd() {
    return mIndExcludeMapEnd;
  }

  /**
   * Sets the ind exclude map clean up.<br/>
   * 
   * @param value
   *          the new ind exclude map clean up
   */
  public void setIndExcludeMapCleanUp(final boolean value) {
    mIndExcludeMapCleanUp = value;
  }

  /**
   * Gets the ind exclude map clean up.<br/>
   * 
   * @return the ind exclude map clean up
   */
  public boolean getIndExcludeMapCleanUp() {
    return mIndExcludeMapCleanUp;
  }

  /**
   * Gets the base component km.<br/>
   * 
   * @return the base component km
   */
  public AbstractComponentKM getBaseComponentKM() {
    return mBaseComponentKM;
  }

  /**
   * Returns the classname of the Basecomponent of this KM, if inheritance is used.
   * 
   * @return the className or null, if BaseComponentKM is not set
   */
  public String getStaticBaseClassName() {
    AbstractComponentKM baseCompKM = this.getBaseComponentKM();
    if (baseCompKM == null) { // not derived from any other KM
      return null;
    }
    return baseCompKM.getDelegateClassName(true);
  }

  /**
   * Sets the name of a class which corresponds to the ASTNode being produced by this static generator delegate.
   * @param name FQ name of the ASTNode class.
   */
  public void setProducedASTClassName(String name) {
    mProducedASTClassName = name;
  }
  
  /**
   * Gets the class which corresponds to the ASTNode being produced by this generator delegate.<br/>
   * If the produced class is not set, this method tries walking up the KM inheritance tree for it.
   * 
   * @return the etech-name of the corresponding ASTNode class
   */
  @Override
  public String getProducedASTClassName() {
    // A blank name counts as unset and the search continues in the base chain.
    if (mProducedASTClassName != null && mProducedASTClassName.trim().length() > 0) {
      return mProducedASTClassName;
    }
    AbstractComponentKM baseKM = null;
    try {
      baseKM = getBaseComponentKM();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    if (baseKM != null) {
      return baseKM.getProducedASTClassName();
    }
    return null;
  }

  /**
   * Sets the e-tech name of the code-generator delegate class together with all it's arguments.
   *  
   * @param staticDelegateClassName
   *          FQ e-tech class name of the delegate
   */
  public void setDelegateClassName(final String staticDelegateClassName) {
    mGeneratorDelegateStaticClassName = staticDelegateClassName;
  }

  /**
   * Returns the static generator-delegate class name, if this KM is defined as static MIG-delegating KM.<br/>
   * The parameter enableInheritance is used to turn on/off the inheritance. (for internal use only)
   * 
   * @param enableInheritance
   *          flag if inheritance should be used
   * @return the FQ etech-name of the MIG subgenerator for this KM
   */
  public String getDelegateClassName(final boolean enableInheritance) {
    // An own class name wins over inheritance. A blank or whitespace-only name counts as unset.
    if (mGeneratorDelegateStaticClassName != null && mGeneratorDelegateStaticClassName.trim().length() > 0) {
      return mGeneratorDelegateStaticClassName;
    }
    if(!enableInheritance) {
      return null;
    }
    AbstractComponentKM baseKM = this.getBaseComponentKM();
    if (baseKM != null) {
      // The inherited search stops at the first base with a delegate script, which hides any class
      // name further up the chain.
      if(baseKM.mGeneratorDelegateScriptText != null && baseKM.mGeneratorDelegateScriptText.trim().length() > 0) {
        return null; // a base KM with a delegate script provides no static delegate
      }
      return baseKM.getDelegateClassName(enableInheritance);
    }
    return null;
  }

  /**
   * Gets the Static Generator DelegateClass of this knowledge module.
   * 
   * @return the Static Generator DelegateClass of this knowledge module
   * @throws GenerationException
   *           is thrown if there is a problem with the generation
   */
  public IComponentGenerator getStaticGeneratorDelegate() throws GenerationException {

    IComponentGenerator result = null;

    String delegateClassName = getDelegateClassName(true);
    if (delegateClassName != null) {
      try {
        // The class is loaded by name and needs a public no-argument constructor. Any failure,
        // including a class that does not implement IComponentGenerator, becomes a
        // GenerationException.
        Class<?> delegateClazz = Class.forName(delegateClassName);
        result = (IComponentGenerator) delegateClazz.newInstance();
      } catch (Exception ex) {
        throw new GenerationException("Cannot instantiate static generator delegate class: " + delegateClassName, ex);
      }
    }
    return result;
  }

  /**
   * Set the script file name for seeded Groovy MIG generators.
   * 
   * @param groovyDelegateClassPath
   *          script file name
   */
  public void setGroovyDelegateScriptPath(final String groovyDelegateClassPath) {
    mGeneratorDelegateGroovyScriptPath = groovyDelegateClassPath;
  }

  /**
   * Get the script file name for seeded Groovy MIG generators.
   * 
   * @return the script file name or null if none is set
   */
  public String getGroovyDelegateScriptPath() {
    return mGeneratorDelegateGroovyScriptPath;
  }
  
  /**
   * Sets the name of the static generator delegate's expected upstream ASTNode class.
   * 
   * @param className
   *          FQ e-tech name of the class
   */
  public void setExpectedUpstreamASTClassName(final String className) {
    mExpectedUpstreamASTClassName = className;
  }
  
  /**
   * Gets the static generator delegate's expected upstream ASTNode class.<br/>
   * If the expected class is not set, this method tries walking up the KM inheritance tree for it.
   * 
   * @return the etech-name of the corresponding ASTNode class
   */
  public String getExpectedUpstreamASTClassName() {
    // Unlike the produced class name, a whitespace-only value counts as set here.
    if (mExpectedUpstreamASTClassName != null && mExpectedUpstreamASTClassName.length() > 0) {
      return mExpectedUpstreamASTClassName;
    }
    if (mBaseComponentKM != null) {
      return mBaseComponentKM.getExpectedUpstreamASTClassName();
    }
    return null;
  }
  
  /**
   * Sets the sub type string.<br/>
   * If it is a KM with two sub types separated with ":', one could use the method {@link setSubtype(ProcessingType, String)} to set the source
   * or target only.
   * <br/><br/>
   * For subtype-inheritance. If the old subtype-string has a "*" at its end,
   * then the new subtype-string must have a "*" also at its end. So if the "*" is missing in the new string,
   * it will be added.  
   * 
   * @param subtype
   *          the new subtype string
   */
  public void setSubtype(String subtype) {
    // Once the stored subtype ends with "*", a new value without one gets it appended. For
    // example, old "X*" with new "Y" stores "Y*", so this setter can never switch subtype
    // inheritance off. Use setIsSubtypeUsedForInheritance for that.
    if (mSubtype != null 
        && ("*".equals(mSubtype) || mSubtype.endsWith("*"))
        && !subtype.endsWith("*")) {
      // in case of subtype inheritance, daher synchronisieren sich die Subtypes:
      // wenn das Alte mit einem * endet, muss es auch das Neue
      subtype = subtype + "*";
    }
    internalSetSubtype(subtype);
  }
  
  private void internalSetSubtype(String subtype) {
    mSubtype = subtype;
  }
  
  /**
   * Sets the sub type string for IKM, LKM, CKM types.
   * 
   * @param processingType
   *          the processing type used for ordering 'SOURCE' or 'TARGET'
   * @param subtype
   *          the subtype
   * @see ProcessingType
   */
  public void setSubtype(IKnowledgeModule.ProcessingType processingType, String subtype) {
    // An LKM keeps both parts in one "target:source" string. Setting one part re-reads the other
    // through getSubtype, which may return an inherited or defaulted value, and that value is then
    // stored here.
    if (IKnowledgeModule.KMType.LKM.equals(getKMType())) {
      String oldSourceSubtype = getSubtype(IKnowledgeModule.ProcessingType.SOURCE);
      String oldTargetSubtype = getSubtype(IKnowledgeModule.ProcessingType.TARGET);
      if (processingType == IKnowledgeModule.ProcessingType.SOURCE) {
        mSubtype = oldTargetSubtype + ":" + subtype;
      } else {
        // When a target is set and no source exists, the ":" is omitted, so the string stays
        // single-part and getSubtype reads it as target only.
        mSubtype = subtype + (oldSourceSubtype == null ? "" : (":" + oldSourceSubtype));
      }
    } else {
      // For non-LKM types the whole string is replaced, including any trailing "*", unlike
      // setSubtype(String).
      mSubtype = subtype;
    }
  }

  /**
   * Gets the sub type.<br/>
   * 
   * @return the sub type
   */
  public String getSubtype() {
    // Uses the KM's own processing type. Falls back to the base KM only when
    // getSubtype(ProcessingType) yields null, for example for BOTH with nothing stored.
    String result = getSubtype(getProcessingType());
    if (result == null && getBaseComponentKM() != null) {
      return mBaseComponentKM.getSubtype();
    }
    return result;
  }

  /**
   * Gets the sub type.<br/>
   * 
   * @param procType
   *          the processing type used for ordering 'SOURCE' or 'TARGET'
   * @return the sub type
   * @see ProcessingType 
   */
  public String getSubtype(IKnowledgeModule.ProcessingType procType) {

    // The raw subtype is read with inheritance, so an unset or bare "*" subtype here takes the
    // base KM's raw value.
    String subType = getRawSubtype(true);
    // A trailing "*" only flags subtype inheritance and is stripped before parsing. A bare "*"
    // becomes null.
    if (subType != null && subType.endsWith("*")) {
      // subtype inheritance is used
      subType = subType.substring(0, subType.length() - 1);
      if (subType.length() == 0) {
        subType = null;
      }
    }
    String targetSubtype = subType;
    String sourceSubtype = subType;

    // The layout is "target:source". For example, "A:B" gives target "A" and source "B". A string
    // with more than one ":" does not split, and both parts keep the whole string.
    if (subType != null && subType.indexOf(":") >= 0) {
      String[] subtypes = subType.split(":");
      if (subtypes.length == 2) {
        targetSubtype = subtypes[0];
        sourceSubtype = subtypes[1];
      }
    }
    // An LKM with a single subtype treats it as the target subtype only. The source is then null,
    // and this early return skips the base-KM fallback and the "SELECT"/"ALL" defaults below.
    if (subType != null && subType.indexOf(":") < 0 && this.getKMType() == IKnowledgeModule.KMType.LKM ) {
      // an LKM, but only one subtype is defined
      targetSubtype = subType;
      sourceSubtype = null;
      if (procType == IKnowledgeModule.ProcessingType.SOURCE) {
        return sourceSubtype;
      } else if (procType == IKnowledgeModule.ProcessingType.TARGET) {
        return targetSubtype;
      }
    }
    String result = null;
    // An XKM always answers with the source part, whatever processing type is asked for.
    if (procType == IKnowledgeModule.ProcessingType.SOURCE || this.getKMType() == IKnowledgeModule.KMType.XKM) {
      result = sourceSubtype;
    } else {
      result = targetSubtype;
    }
    // A missing part is taken from the base KM before any default is applied. For example, an own
    // "A:" on a KM whose base has "X:Y" takes source "Y" from the base.
    if (result == null && getBaseComponentKM() != null) {
      return mBaseComponentKM.getSubtype(procType);
    }
    // Only when nothing is stored here and no base supplies a value does the method fall back to
    // "SELECT" for SOURCE and "ALL" for TARGET or NONE. BOTH gets null.
    if (subType == null) {
      // the KM refers to the SELECT / ALL subtype which isn't returned by the getRawSubtype method,
      // therefore we explicitly return these subtypes here
      if (procType == IKnowledgeModule.ProcessingType.SOURCE) {
        return "SELECT";
      } else if (procType == IKnowledgeModule.ProcessingType.NONE || procType == IKnowledgeModule.ProcessingType.TARGET) {
        return "ALL";
      }
    }
    return result;
  }

  /**
   * Sets the LKM type for the LKM knowledge module.<br/>
   * 
   * @param type
   *          the type
   */
  public void setLKMType(IKnowledgeModule.LKMType type) {
    mLKMType = type;
  }

  /**
   * Gets the LKM type for the LKM knowledge module.<br/>
   * 
   * @return the LKM type
   */
  public LKMType getLKMType() {
    // An LKM with type NONE inherits the base's LKM type. For other KM types NONE is returned as
    // is.
    if (mLKMType == LKMType.NONE && getKMType() == KMType.LKM && getBaseComponentKM() != null) {
      return getBaseComponentKM().getLKMType();
    }
    return mLKMType;
  }

  /**
   * Set the type of a KM.
   * 
   * @param type
   *          the type
   */
  public void setProcessingType(IKnowledgeModule.ProcessingType type) {
    mProcessingType = type;
  }

  /**
   * Get the type of this KM.
   * 
   * @return the type enumeration
   */
  public ProcessingType getProcessingType() {
    // A null processing type falls back to the base KM. A newly constructed KM starts with SOURCE.
    if (mProcessingType == null && getBaseComponentKM() != null) {
      return getBaseComponentKM().getProcessingType();
    }
    return mProcessingType;
  }
  
  /**
   * Gets the integration type.<br/>
   * 
   * @return the integration type
   */
  public String getIntegrationType() {
    String result = mIntegrationType;
    if (result == null && getBaseComponentKM() != null) {
      return getBaseComponentKM().getIntegrationType();
    }
    return result;
  }

  /**
   * Sets the integration type.<br/>
   * 
   * @param type
   *          the new integration type
   */
  public void setIntegrationType(final String type) {
    mIntegrationType = type;
  }

  /**
   * Gets the delegate script text (aka template).<br/>
   * 
   * @param enableInheritance
   *          flag if inheritance should be used or not
   * @return the delegate script text
   */
  public String getDelegateScriptText(final boolean enableInheritance) {
    // Blank or whitespace-only text counts as unset. With inheritance, the nearest base with
    // non-blank text provides it.
    if (mGeneratorDelegateScriptText != null && mGeneratorDelegateScriptText.trim().length() > 0) {
      return mGeneratorDelegateScriptText;
    }
    if(!enableInheritance) {
      return null;
    }
    AbstractComponentKM baseCompKM = getBaseComponentKM();
    if (baseCompKM != null) {
      return baseCompKM.getDelegateScriptText(enableInheritance);
    }
    return null;
  }

  /**
   * Returns true, if this KM has some Delegate-template (aka groovy script).
   * The parameter enableInheritance is used to turn on/off the inheritance. (for internal use only)
   *
   * @param enableInheritance flag if base KM should be included in checking
   * @return true, if at least one template configured in this KM or in any of its base KMs
   */
  public boolean hasDelegateScriptText(final boolean enableInheritance) {
    return getDelegateScriptText(enableInheritance) != null;
  }

  /**
   * Returns true, if a static delegate class name is defined for this KM or, with inheritance, for a base KM.
   * The parameter enableInheritance is used to turn on/off the inheritance. (for internal use only)
   *
   * @param enableInheritance flag if base KM should be included in checking
   * @return true, if a static delegate class name is found
   */
  public boolean hasStaticDelegateClassName(final boolean enableInheritance) {
      return getDelegateClassName(enableInheritance) != null;
  }

  /**
   * Gets the template text (aka template).<br/>
   * 
   * @return the template text
   */
  private String getTemplateText() {
    return mGeneratorDelegateScriptText;
  }

  /**
   * Returns the ASTNode class, which is produced by this generator delegate.<br/>
   * Tries to find ASTNode class, supporting inheritance.
   * 
   * @return ASTNode class
   */
  public String getASTClassName() {
    return getProducedASTClassName();
  }

  /**
   * Sets the delegate script text (aka template).<br/>
   * A template is an alternative to the delegation to a static delegate class. Using templates results in dynamic MIGs.
   * 
   * @param text
   *          the new delegate script text
   */
  public void setDelegateScriptText(final String text) {
    mGeneratorDelegateScriptText = text;
  }

  /**
   * Add the specified text to the delegate script text (aka template).<br/>
   * 
   * @param text
   *          the text
   */
  public void addDelegateScriptText(final String text) {
    if (mGeneratorDelegateScriptText == null) {
      mGeneratorDelegateScriptText = "";
    }
    mGeneratorDelegateScriptText += text;
  }

  /**
   * Sets the variable definition script text (aka template).<br/>
   * 
   * @param text
   *          the new variable definition script text
   */
  public void setVariableDefScriptText(final String text) {
    // Only the variable part is replaced. The class declaration section already stored survives
    // because it is split out first and written back around the new text.
    String[] texts = extractTextsFromVarDefText(mVariableDefinitionText);
    mVariableDefinitionText = compositeVarDefText(texts[0], text);
  }

  /**
   * Add the specified text to the variable definition script text (aka template).<br/>
   * 
   * @param text
   *          the text
   */
  public void addVariableDefScriptText(final String text) {
    if (mVariableDefinitionText == null) {
      mVariableDefinitionText = "";
    }
    // Appends to the raw stored text, so the added text lands after any class declaration section
    // and is read back as part of the variable definitions.
    mVariableDefinitionText += text;
  }

  /**
   * Gets the variable definition script text (aka template).<br/>
   * 
   * @param includeBaseText
   *          the flag whether to include the var def text from the base KM
   * @return the variable definition script text
   */
  public String getVariableDefScriptText(final boolean includeBaseText) {
    StringBuffer result = new StringBuffer();
    // Base text comes first, recursively including its own bases, and is headed by a "//" line
    // naming the base KM. The own variable part always follows last.
    if (includeBaseText && getBaseComponentKM() != null) {
      String baseText = getBaseComponentKM().getVariableDefScriptText(true);
      if (baseText != null && baseText.length() > 0) {
        if (result.length() > 0) {
          result.append("\n\n");
        }
        result.append("// " + getBaseComponentKM().getName() + "\n");
        result.append(baseText);
      }
    }
    result.append(internalGetVariableDefScriptText());
    return result.toString();
  }

  /**
   * Gets the variable definition script text (aka template).<br/>
   * 
   * @return the variable definition script text
   */
  public String getVariableDefScriptText() {
    return getVariableDefScriptText(false);
  }

  /**
   * Internal get variable def script text.<br/>
   * The variable definition text contains 2 parts(strings): the class definition part and the variable definition part.<br/>
   * They are concatenated in the setter method {@link #setVariableDefScriptText(String)} se below.<br/>
   * This method strips out the string of the variable definition part.
   * 
   * @return the string
   */
  protected String internalGetVariableDefScriptText() {
    // Returns only the part after the class declaration section. Callers never see the "/%%" and
    // "%%/" markers.
    return extractTextsFromVarDefText(mVariableDefinitionText)[1];
  }

  /**
   * Gets the class declaration script text.<br/>
   * The class declaration script text is the first substring (enclosed by placeholder) of the original concatenated string as set by
   * {@link #setVariableDefScriptText(String)} See above for further explanation.<br/>
   * 
   * @return the class declaration text
   */
  public String getClassDeclarationText() {
    return extractTextsFromVarDefText(mVariableDefinitionText)[0];
  }

  /**
   * Adds the specified text to the class definition script text.<br/>
   * 
   * @param text
   *          the text to append
   */
  public void addClassDeclarationText(final String text) {
    String[] texts = extractTextsFromVarDefText(mVariableDefinitionText);
    // Appends inside the class section and keeps the variable part, rebuilding the delimited
    // layout.
    mVariableDefinitionText = compositeVarDefText(texts[0] + text, texts[1]);
  }

  /**
   * Sets the class definition text.<br/>
   * 
   * @param text
   *          the new class declaration text
   */
  public void setClassDeclarationText(final String text) {
    String[] texts = extractTextsFromVarDefText(mVariableDefinitionText);
    // An empty or null text removes the class section and its delimiters, leaving only the
    // variable part.
    mVariableDefinitionText = compositeVarDefText(text, texts[1]);
  }

  /**
   * Parses the var def text.<br/>
   * 
   * @param rawVarDefText
   *          the raw var def text
   * @return the string[]
   */
  private String[] extractTextsFromVarDefText(String rawVarDefText) {
    // A null stored text behaves like an empty one, so callers always get back a two-element array
    // of non-null strings.
    rawVarDefText = rawVarDefText == null ? "" : rawVarDefText.trim();
    int s = rawVarDefText.indexOf(CLASS_DEF_TXT_BEGIN);
    int e = rawVarDefText.indexOf(CLASS_DEF_TXT_END);
    // Without both delimiters, or with the end delimiter ahead of the start, the whole trimmed
    // text counts as variable definition and the class part is empty. For example, "/%%X%%/Y"
    // splits into "X" and "Y", but "abc" gives "" and "abc".
    if (s < 0 || e <= 0 || (e - s) < CLASS_DEF_TXT_END.length()) {
      return new String[] { "", rawVarDefText };
    }
    // The class part is everything between the delimiters, newlines included. The variable part is
    // everything after the end delimiter, so text in front of "/%%" is dropped.
    return new String[] { rawVarDefText.substring(s + CLASS_DEF_TXT_BEGIN.length(), e), rawVarDefText.substring(e + CLASS_DEF_TXT_END.length(),
        rawVarDefText.length()) };
  }

  /**
   * Composite var def text.<br/>
   * 
   * @param classDefText
   *          the class def text
   * @param varDefText
   *          the var def text
   * @return the string
   */
  private String compositeVarDefText(String classDefText, String varDefText) {
    // An empty class part writes no delimiters at all. The stored text is then plain
    // variable-definition text, which extractTextsFromVarDefText reads back unchanged as the
    // variable part.
    if (classDefText == null || classDefText.isEmpty()) {
      return varDefText;
    }
    // Each delimiter gets its own line. For example, class "C" and variables "V" are stored as
    // "/%%\nC\n%%/\nV".
    return CLASS_DEF_TXT_BEGIN + "\n" + classDefText + "\n" + CLASS_DEF_TXT_END + "\n" + varDefText;
  }

  /**
   * Returns the target technology of this component (I/LKM).<br/>
   * 
   * @return the target technology
   */
  public ITechnology getTargetTechnology() {
    return getDefaultTargetTechnology();
  }

  /**
   * Sets the target technology for this component (I/LKM).<br/>
   * 
   * @param techno
   *          the new target technology
   */
  public void setTargetTechnology(final ITechnology techno) {
    if (techno instanceof OdiTechnology) {
      super.setDefaultTargetTechnology((OdiTechnology) techno);
    }
  }

  /**
   * Returns the source technology of this component (C/LKM).<br/>
   * This is as sybon for multiconnect
   * 
   * @return the source technology
   */
  public ITechnology getSourceTechnology() {
    // Any failure, including the assertion in getDefaultSourceTechnology for KMs without source
    // support, is reported as no source technology.
    try {
      return getDefaultSourceTechnology();
    } catch (Exception e) {
      return null;
    }
  }
  
  @Override
  public void setMultiConnectionSupported(boolean pMultiConnectionSupported) {
    super.setMultiConnectionSupported(pMultiConnectionSupported);
  }

  /**
   * Returns the source technology of this component (C/LKM).<br/>
   * This is as sybon for multiconnect
   * 
   * @return the source technology
   */
  @Override
  public OdiTechnology getDefaultSourceTechnology() {

    // Fails unless the KM is an XKM or supports multi-connection. getSourceTechnology relies on
    // this failure to return null.
    Assert.isTrue(isSourceSupported(), Messages.ERR_PROJECT_METHOD_IS_NOT_VALID);
    OdiTechnology result = super.internalGetDefaultSourceTechnology();
    // The base's source technology is inherited only when the base itself supports
    // multi-connection.
    if (result == null && getBaseComponentKM() != null && getBaseComponentKM().isMultiConnectionSupported()) {
      return getBaseComponentKM().getDefaultSourceTechnology();
    }
    return result;
  }

  /**
   * Returns true if the KM is a XKM or supports multiple connections
   * 
   * @return true if a source technology is supported
   */
  public boolean isSourceSupported() {
    return IKnowledgeModule.KMType.XKM == this.getKMType() || isMultiConnectionSupported();
  }

  /**
   * Gets the target technology; overridden from OdiKM{@link #getDefaultTargetTechnology()}.<br/>
   * If there is no target-tech and it exists a base-KM (inheritance), then the target-tech of its base-KM will be returned.
   * 
   * @return the target technology
   */
  @Override
  public OdiTechnology getDefaultTargetTechnology() {
    OdiTechnology result = super.getDefaultTargetTechnology();
    // A missing target technology is taken from the nearest base that has one.
    if (result == null && getBaseComponentKM() != null) {
      return getBaseComponentKM().getDefaultTargetTechnology();
    }
    return result;
  }

  /**
   * Duplicates an Option in a KM.<br/>
   * 
   * @param pOption
   *          the option
   * @return the duplicated Option
   */
  @Override
  public ProcedureOption duplicateOption(final ProcedureOption pOption) {
    ProcedureOption duplicateOption = super.internalDuplicateOption(pOption);
    return duplicateOption;
  }
  
  /**
   * Sets the source technology for this component (C/LKM).<br/>
   * This is as synonym for multiconnect.<br/>
   * 
   * @param techno
   *          the new source technology
   */
  public void setSourceTechnology(final ITechnology techno) {
    if (techno instanceof OdiTechnology) {
      setDefaultSourceTechnology((OdiTechnology) techno);
    }
  }
  
  @Override
  public void setDefaultSourceTechnology(final OdiTechnology pTechnology) {
    // Clearing with null is always allowed. Setting a technology requires an XKM or
    // multi-connection support.
    Assert.isTrue(pTechnology == null || IKnowledgeModule.KMType.XKM == this.getKMType() || this.isMultiConnectionSupported(),
                  Messages.ERR_PROJECT_METHOD_IS_NOT_VALID);
    internalSetDefaultSourceTechnology(pTechnology);
  }

  /**
   * Gets the generate m ti.<br/>
   * 
   * @return the generate m ti
   */
  public boolean getGenerateMTI() {
    // Any KM whose name contains this text always reports MTI generation, ignoring the stored
    // flag.
    if (this.getName().indexOf("IKM Oracle Multi-Insert") > -1) {
      return true;
    }
    return mGenerateMTI;
  }

  /**
   * Sets the m generate m ti.<br/>
   * 
   * @param pGenerateMTI
   *          the new m generate m ti
   */
  public void setGenerateMTI(final boolean pGenerateMTI) {
    mGenerateMTI = pGenerateMTI;
  }

  /**
   * Gets the domain interface type.<br/>
   * 
   * @return the domain interface type
   */
  @Override
  public String getDomainInterfaceType() {
    return IKnowledgeModule.class.getName();
  }

  /**
   * Gets the qualified name.<br/>
   * 
   * @return the qualified name
   */
  public String getQualifiedName() {
    // Without a project the plain name is returned. Otherwise it is "project.name".
    OdiProject project = getProject();
    if (project == null) {
      return getName();
    }
    return project.getName() + "." + getName();
  }

  /**
   * Gets the own top level lines for insertion.<br/>
   * 
   * @param subtype
   *          the desired subtype
   * @return the list of the own lines for the subtype
   * @throws GenerationException
   *           is thrown if there's a problem with the generation
   */
  protected List<ComponentKMLine> getTopLevelInsertionLines(final String subtype) throws GenerationException {
    List<ComponentKMLine> result = new ArrayList<ComponentKMLine>();
    List<T> topLevelLines = super.getLines();
    for (T line : topLevelLines) {
      ComponentKMLine compKMLine = (ComponentKMLine) line;
      // Passing SUBTYPE_ALL_LINES returns every owned top-level line. Any other value keeps only
      // lines with that subtype set.
      if (SUBTYPE_ALL_LINES == subtype || compKMLine.isSubtypeSet(subtype)) {
        result.add(compKMLine);
      }
    }
    return result;
  }

  /**
   * Gets a list of all ComponentKMLines for the desired subtype.<br/>
   * The list includes the lines from the base KM, but without the overridden lines
   * 
   * @param subtype
   *          the desidered subtype
   * @return list of lines
   */
  public List<ComponentKMLine> getInsertionLines(final String subtype) throws GenerationException {
    List<ComponentKMLine> result = new ArrayList<ComponentKMLine>();

    // Owned lines take precedence. Any base line with the same name is left out, and an owned
    // EX_UNIT_MAIN line hides every base EX_UNIT_MAIN line.
    List<ComponentKMLine> ownedLines = getTopLevelInsertionLines(subtype);
    List<String> compKMLineNameList = new ArrayList<String>();
    boolean exUnitMainTaskDefined = false;
    for (ComponentKMLine line : ownedLines) {
      compKMLineNameList.add(line.getName());
      if (line.getLineType() == IProcedureLine.LineType.EX_UNIT_MAIN) {
        exUnitMainTaskDefined = true;
      }
    }
    if (mBaseComponentKM != null) {
      // The base is asked for all of its lines, including its own inherited ones, and the subtype
      // filter is applied here. A base line is then kept only if it carries the requested subtype.
      List<ComponentKMLine> baseClassLines = this.mBaseComponentKM.getInsertionLines(SUBTYPE_ALL_LINES);
      for (ComponentKMLine baseClassLine : baseClassLines) {
        if (!compKMLineNameList.contains(baseClassLine.getName())
           && (SUBTYPE_ALL_LINES.equals(subtype) || baseClassLine.isSubtypeSet(subtype)) 
           && !(exUnitMainTaskDefined && baseClassLine.getLineType() == IProcedureLine.LineType.EX_UNIT_MAIN)) {
          result.add(baseClassLine);
          // Recording the name also keeps a later base line with the same name from being added
          // twice.
          compKMLineNameList.add(baseClassLine.getName());
        }
      }
    }
    // Base lines come first in the returned list and owned lines last. Callers sort by order
    // afterwards when sequence matters.
    result.addAll(ownedLines);
    return result;
  }

  /**
   * All lines from current KM and for each(!) line type from the base KM.
   * 
   * @param resolved
   *          true if reference line should be resolved
   * @return the list of lines
   */
  public List<ComponentKMLine> getAllLines(final boolean resolved) {
    return getAllLines(resolved, null);
  }

  /**
   * All lines from current KM and for each line type from the base KM, or only the lines of the requested type.
   * 
   * @param resolved
   *          true if reference line should be resolved
   * @param lineType
   *          the requested combined line type or null to get all lines
   * @return the list of lines
   */
  public List<ComponentKMLine> getAllLines(final boolean resolved, final IProcedureLine.LineType lineType) {
    return getAllLines(resolved, lineType, IKnowledgeModule.ProcessingType.TARGET);
  }

  /**
   * Returns all lines for a line type.
   * With subtype-inheritance, the lines are selected by the subtype of the given processing type.
   * 
   * @param resolved
   *          true if reference lines should be resolved
   * @param lineType
   *          the requested combined line type or null to get all lines
   * @param procType
   *          the processing type of the requested KM(Source, Target, None)
   * @return the list of lines
   * @see ProcessingType 
   */
  public List<ComponentKMLine> getAllLines(final boolean resolved, final IProcedureLine.LineType lineType, final IKnowledgeModule.ProcessingType procType) {
    List<ComponentKMLine> compKMLines = new ArrayList<ComponentKMLine>();

    // With subtype inheritance, lines are chosen by the subtype of the requested processing type.
    // A base-only KM ignores its subtype and takes all lines.
    if (this.isSubtypeUsedForInheritance()) {
      // Subtype-KM Inheritance enabled
      try {
        String insertionSubtype = getSubtype(procType);
        if (this.isBaseOnlyKM()) {
          insertionSubtype = SUBTYPE_ALL_LINES;
        }
        List<ComponentKMLine> allInsertionLines = this.getInsertionLines(insertionSubtype);
        for (ComponentKMLine insertionLine : allInsertionLines) {
          // Keeps a line if it has the requested line type (or no type was asked for) and it is
          // not a base line hidden by a non-always-generated reference to the base KM.
          if (!(lineType != null && !lineType.equals(insertionLine.getLineType())) 
              && !(this.isBaseLinesExcludedForInsertionSubtype(insertionLine))) {
            compKMLines.add(insertionLine);
          }
        }
      } catch (GenerationException ex) {
        ex.printStackTrace();
      }
      Collections.sort(compKMLines, BY_ORDER_COMPKM_LINE_COMPARATOR);
      if (!resolved) {
        return compKMLines; // the returned lines are the inserted lines from all sub types
      } else {
        return this.getResolvedLines(compKMLines); // resolving the reference lines
      }
    }
    // Old KM Inheritance
    List<String> compKMLineNameList = new ArrayList<String>();
    // Marks every line type owned here. In the old scheme, owning one line of a type hides all
    // base lines of that type, not just those with the same name.
    Map<IProcedureLine.LineType, Boolean> lineTypeOverriddenMap = new LinkedHashMap<IProcedureLine.LineType, Boolean>();
    List<T> ownedLinesView = super.getLines();
    // The filtered list is a copy because removing from the live owned-lines view is not possible.
    // Names and types are still recorded from every owned line, filtered or not.
    List<T> ownedLines = new ArrayList<T>();
    ownedLines.addAll(ownedLinesView);
    for (final T compKMLine : ownedLinesView) {
      IProcedureLine.LineType type = compKMLine.getLineType();
      if (null != lineType && !lineType.equals(type)) {
        ownedLines.remove(compKMLine);
      }
      compKMLineNameList.add(compKMLine.getName());
      lineTypeOverriddenMap.put(type, Boolean.TRUE);
    }

    if (mBaseComponentKM != null) {
      List<T> baseLines = mBaseComponentKM.getAllLines(resolved);
      // only base lines of the line class or from a base-only KM are added,
      // as long as they are not overridden
      for (final T baseLine : baseLines) {
        // Only base lines of this KM's line class, or lines coming from a base-only KM, are
        // inherited. Other line kinds from the base are dropped.
        if (!((this.getLineType().isAssignableFrom(baseLine.getClass())) 
              || ((AbstractComponentKM) baseLine.getProcedure()).isBaseOnlyKM())) {
          continue; // ignore the line
        }
        boolean lineTypeOverridden = lineTypeOverriddenMap.get(baseLine.getLineType()) != null;
        if (lineTypeOverridden || compKMLineNameList.contains(baseLine.getName())) {
          // ignore base lines whose line type is overridden or whose name exists in the local KM
          continue;
        }
        if (null != lineType && !lineType.equals(baseLine.getLineType())) {
          continue;
        }
        compKMLines.add(baseLine);
        compKMLineNameList.add(baseLine.getName());
      }
    }
    // Inherited lines keep the order they came with. Owned lines are sorted and appended, and the
    // resolved path renumbers everything in the order of this combined list.
    Collections.sort(ownedLines, BY_ORDER_COMPKM_LINE_COMPARATOR);
    compKMLines.addAll(ownedLines);
    if (!resolved) {
      // The unresolved result is sorted by the lines' own order values, mixing base and owned
      // lines.
      Collections.sort(compKMLines, BY_ORDER_COMPKM_LINE_COMPARATOR);
      return compKMLines;
    } else {
      return this.getResolvedLines(compKMLines); // resolving the reference lines
    }
  }

  /**
   * Tests if base lines are excluded for a subtype, because a line of same lineType has been already defined and the inherited base line isn't for all subtypes.
   * 
   * @param insertionLine
   *          the insertion line to test
   * @return true, if base lines are excluded
   */
  private boolean isBaseLinesExcludedForInsertionSubtype(ComponentKMLine insertionLine) {
    // Only lines owned by an ancestor can be hidden. Lines owned by this KM are always kept.
    if (!isBaseKMLine(insertionLine)) {
      return false;
    }
    // A reference line of the same type pointing at the base KM as a whole, and not always
    // generated, means the base lines of that type must not be inserted on their own.
    for (ComponentKMLine dummyLine : getLines(insertionLine.getLineType(), false)) {
      if (dummyLine.getIncludedKM() != null && dummyLine.getIncludedKM().equals(getBaseComponentKM()) 
          && !dummyLine.isAlwaysGenerated()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The Class ComponentKMLineWrapper.<br/>
   */
  private static class ComponentKMLineWrapper {

    /** The line. */
    private ComponentKMLine line;

    /** The order. */
    private int order;

    /**
     * The Constructor.<br/>
     * 
     * @param line
     *          the line
     */
    public ComponentKMLineWrapper(final ComponentKMLine line) {
      this.line = line;
    }

    /**
     * Gets the line.<br/>
     * 
     * @return the line
     */
    public ComponentKMLine getLine() {
      return line;
    }

    /**
     * Sets the order.<br/>
     * 
     * @param order
     *          the new order
     */
    public void setOrder(int order) {
      this.order = order;
    }

    /**
     * Gets the order.<br/>
     * 
     * @return the order
     */
    public int getOrder() {
      return order;
    }
  }

  /**
   * Comparator that compares the order property of ComponentKMLineWrappers.
   */
  protected static Comparator<ComponentKMLineWrapper> BY_ORDER_LINE_WRAPPER_COMPARATOR = new Comparator<ComponentKMLineWrapper>() {
    public int compare(ComponentKMLineWrapper pLine1, ComponentKMLineWrapper pLine2) {
      return (new Integer(pLine1.getOrder())).compareTo(new Integer(pLine2.getOrder()));
    }
  };

  /**
   * Gets the resolved lines.<br/>
   * If a line is a reference to another component KM, then, the referenced lines are resolved.
   * 
   * @param lines
   *          the lines
   * @return the resolved lines
   */
  protected List<ComponentKMLine> getResolvedLines(final List<ComponentKMLine> lines) {
    List<ComponentKMLineWrapper> wrappedResult = new ArrayList<ComponentKMLineWrapper>();
    // Orders are reassigned in steps of 10 starting at 10. A line that expands to three lines gets
    // 10, 20, 30, and the next line continues at 40.
    int order = 10;
    for (ComponentKMLine line : lines) {
      List<ComponentKMLineWrapper> wrappedResolvedLines = resolveLine(line, order);
      // A reference that resolves to nothing leaves the order counter unchanged, so it leaves no
      // gap.
      if (wrappedResolvedLines.size() == 0) {
        continue;
      }
      wrappedResult.addAll(wrappedResolvedLines);
      // take as new order basis the order value of the last added line:
      order = wrappedResult.get(wrappedResult.size() - 1).getOrder() + 10;
    }
    // The sort is stable, so wrappers with equal order keep their insertion order.
    Collections.sort(wrappedResult, BY_ORDER_LINE_WRAPPER_COMPARATOR);
    List<ComponentKMLine> result = new ArrayList<ComponentKMLine>();
    for (ComponentKMLineWrapper wrapper : wrappedResult) {
      result.add(wrapper.getLine());
    }
    return result;
  }

  /**
   * Resolve lines.<br/>
   * 
   * @param line
   *          the line to resolve
   * @param order
   *          the order
   * @return the list< component km line wrapper>
   */
  private List<ComponentKMLineWrapper> resolveLine(final ComponentKMLine line, int order) {
    List<ComponentKMLineWrapper> result = new ArrayList<ComponentKMLineWrapper>();
    // A reference to a single line is followed recursively until a plain line is reached, and that
    // line takes the order handed down.
    if (line.getIncludedKMLine() != null) {
      result.addAll(resolveLine(line.getIncludedKMLine(), order));
    } else if (line.getIncludedKM() != null) {
      // A reference to a whole KM contributes that KM's own lines of the same line type, and only
      // when it is always generated. Otherwise it resolves to nothing.
      if (line.isAlwaysGenerated()) {
        List<T> kmLines = line.getIncludedKM().getLines(line.getLineType(), false);
        for (T kmLine : kmLines) {
          result.addAll(resolveLine(kmLine, order));
          // Each expanded line continues numbering after the last one produced, so nested
          // expansions stay contiguous.
          if (!result.isEmpty()) {
            order = result.get(result.size() - 1).getOrder() + 10;
          }
        }
      }
    } else {
      // A plain line is wrapped rather than changed, so the new order never touches the line's
      // stored order.
      ComponentKMLineWrapper wrapper = new ComponentKMLineWrapper(line);
      wrapper.setOrder(order);
      result.add(wrapper);
    }
    return result;
  }

  /**
   * Gets the lines.<br/>
   * 
   * @param type
   *          the type
   * @param resolved
   *          true if reference line should be resolved
   * @return the lines
   */
  public List<ComponentKMLine> getLines(final IProcedureLine.LineType type, boolean resolved) {
    // Reads the internal owned list, so only lines of this KM are considered, never base lines.
    List<ComponentKMLine> list = (List<ComponentKMLine>) (List) internalGetLines();
    List<ComponentKMLine> result = new ArrayList<ComponentKMLine>();
    
    // A null line type yields an empty list rather than all lines.
    if (type == null) return result;
    
    for (ComponentKMLine i : list) {
      if (type.equals(i.getLineType())) {
        result.add(i);
      }
    }
    
    Collections.sort(result, BY_ORDER_COMPKM_LINE_COMPARATOR);
    if (resolved) {
      result = this.getResolvedLines(result);
    }
    // Unmodifiable, so callers that need to change it must copy it first.
    return Collections.unmodifiableList(result);
  }

  /**
   * Returns the not overridden line from the base KM.
   * 
   * @return the list< component km line>
   */
  public List<ComponentKMLine> getExcludedBaseKMLines() throws GenerationException {
    List<ComponentKMLine> result = new ArrayList<ComponentKMLine>();

    if (this.mBaseComponentKM != null) {
      // really all lines:
      List<ComponentKMLine> includedLines = this.getAllLines(true);

      List<ComponentKMLine> baseLines = getAllBaseKMLines();

      // A base line counts as excluded when it does not appear among this KM's resolved lines,
      // i.e. it is neither inherited directly nor reached through a reference.
      for (final ComponentKMLine baseLine : baseLines) {
        if (!((this.getLineType().isAssignableFrom(baseLine.getClass())) 
              || ((AbstractComponentKM) baseLine.getProcedure()).isBaseOnlyKM())) {
          // Remark: only ComponentKMLines are felevant
          continue; // ignore the line
        }
        if (!(includedLines.contains(baseLine))) {
          // this base line isn't overridden
          result.add(baseLine);
        }
      }
    }
    return result;
  }

  /**
   * Returns a list of all BaseKMLines; also derived ones!
   * 
   * @return a list of all BaseKMLines
   */
  public List<ComponentKMLine> getAllBaseKMLines() {
    List<ComponentKMLine> result = new ArrayList<ComponentKMLine>();
    internalGetAllBaseKMLines(result);
    return result;
  }
  
  /**
   * Collects all lines from the baseKM and its base KMs,
   * and adds them in the result list.
   * 
   * @param result
   *          the result
   */
  protected void internalGetAllBaseKMLines(List<ComponentKMLine> result) {
    // Collects owned lines of every ancestor, nearest base first, filtered by line class like the
    // inheritance in getAllLines.
    if (this.mBaseComponentKM != null) {
      List<ComponentKMLine> baseLines = this.mBaseComponentKM.getOwnedLines();
      for (final ComponentKMLine baseLine : baseLines) {
        if ((this.getLineType().isAssignableFrom(baseLine.getClass())) || ((AbstractComponentKM) baseLine.getProcedure()).isBaseOnlyKM()) {
          result.add(baseLine);
        }
      }
      mBaseComponentKM.internalGetAllBaseKMLines(result);
    }
  }

  /**
   * Gets the owned lines, only Current KM.
   * 
   * @return the owned lines
   */
  public List<T> getOwnedLines() {
    return super.getLines();
  }

  /**
   * Gets the owned lines, only current KM for the given linetype.
   * 
   * @param lineType
   *          the requested line type
   * @return the lines for the given line type
   */
  public List<T> getOwnedLines(IProcedureLine.LineType lineType) {
    List<T> allLines = super.getLines();
    List<T> result = new ArrayList<T>();
    for (T line : allLines) {
      if (!(null != lineType && !lineType.equals(line.getLineType()))) {
        result.add(line);
      }
    }
    return result;
  }

  /**
   * Gets the raw subtype of the KM.<br/>
   * 
   * @param useInheritance
   *          the flag whether to use to base KM or not if the subtype is not set at this KM
   * @return the raw subtype or null if none is set
   */
  public String getRawSubtype(final boolean useInheritance) {
    String result = mSubtype;
    // A subtype of just "*" marks inheritance without naming a subtype, so it is treated like an
    // unset one and the base KM's value is used.
    if (useInheritance && (result == null || result.equals("*")) && mBaseComponentKM != null) {
      return mBaseComponentKM.getRawSubtype(useInheritance);
    }
    return result;
  }

  /**
   * Gets the procedure lines.<br/>
   * 
   * @return the procedure lines
   */
  @Override
  public List<IProcedureLine> getProcedureLines() {
    List<IProcedureLine> result = new ArrayList<IProcedureLine>();
    for (final ComponentKMLine line : super.getLines()) {
      result.add(line);
    }
    return result;
  }

  /**
   * search for the first line whose name contains the given text
   * 
   * @param nameText
   *          the name text
   * @return the first line found
   */
  public IProcedureLine findLine(final String nameText) {
    // Matches on a name substring over all resolved lines, own and inherited, and returns the
    // first in order.
    List<ComponentKMLine> lines = this.getAllLines(true);
    for (final ComponentKMLine line : lines) {
      if (line.getName().indexOf(nameText) >= 0) {
        return line;
      }
    }
    return null;
  }

  /**
   * Finds the compKMLine, which is a reference to another given resolved line.
   * Traversal through all owned lines, and tries to resolve them.
   * If the refered KMLine is found, then the ComponentKMLine from the traversal will be returned.
   * @param resolvedLine the given line
   * 
   * @return the compKMLine, which is a reference to the given resolved line
   */
  public ComponentKMLine findReferenceLine(ComponentKMLine resolvedLine) {
    // Only owned lines are searched, and each is resolved on the fly. The first owned line whose
    // expansion contains the given line is returned.
    List<T> lines = this.getLines();
    for (final ComponentKMLine line : lines) {
      // try to resolve it
      List<ComponentKMLineWrapper> resolvedLines = resolveLine(line, 10);
      for (ComponentKMLineWrapper lineWrapper : resolvedLines) {
        if (resolvedLine.equals(lineWrapper.getLine())) {
          return line;
        }
      }
    }
    return null;
  }

  /**
   * Init required options for this kind of KM.<br/>
   */
  public void initCustomTemplateOption() {
    final List<ProcedureOption> opts = this.getAllOptions();
    boolean foundCustomTemplateOpt = false;
    for (ProcedureOption opt : opts) {
      // The name is matched case-insensitively, so an existing option in any case, own or
      // inherited, prevents adding a second one.
      if ("CUSTOM_TEMPLATE".equalsIgnoreCase(opt.getName())) {
        foundCustomTemplateOpt = true;
        break;
      }
    }

    if (!foundCustomTemplateOpt) {
      final ProcedureOption customTemplateOpt = this.addOption("CUSTOM_TEMPLATE");
      customTemplateOpt.setOptionType(ProcedureOption.OptionType.LONG_TEXT);
      customTemplateOpt.setDescription("Use to set a custom template for code generation");
      customTemplateOpt.setDefaultValue("");
    }
  }

  /**
   * Gets the <code>ProcedureOption</code> with the given name.
   * 
   * @param pName
   *          the name
   * @return the IProcedureOption or null
   */
  @Override
  public ProcedureOption getOption(final String pName) {
      for (final ProcedureOption option : this.getAllOptions()) {
          // Unlike initCustomTemplateOption, the name must match exactly. Base options are
          // searched too.
          if (option.getName().equals(pName)) {
              return option;
          }
      }
      return null;
  }
  
  /**
   * Gets the KMType enumeration.<br/>
   * 
   * @return the Enumeration KMType
   */
  @Override
  public KMType getKMType() {
    return this.getInternalKMType();
  }
  
  /**
   * Returns the name of the object.<br/>
   * 
   * @return String name of the object
   */
  public String getName() {
      return super.getName();
  }

  /**
   * new line factory
   * 
   * @param pName
   *          the name
   * @return the abstract component km line
   */
  @Override
  protected T createLine(final String pName) {
    ComponentKMLine newLine;
    newLine = new ComponentKMLine(this, pName);
    return (T) newLine;
  }

  /**
   * Builds a list of <code>IProcedureOption</code>s.<br/>
   * used by domain validation
   * 
   * @return all declared <code>IProcedureOption</code>s.
   */
  @Override
  public List<oracle.odi.domain.adapter.project.IProcedureOption> getProcedureOptions() {
    List<ProcedureOption> opts = this.getAllOptions();
    List<oracle.odi.domain.adapter.project.IProcedureOption> result = new ArrayList<oracle.odi.domain.adapter.project.IProcedureOption>();
    for (ProcedureOption opt : opts) {
      result.add(opt);
    }
    return result;
  }

  /**
   * Return all procedureOptions - own options plus options from base modules<br/>.
   * 
   * @return the all options
   */
  public List<ProcedureOption> getAllOptions() {
    List<ProcedureOption> result = new ArrayList<ProcedureOption>();
    internalGetOptions(result);
    // The final order comes from the position comparator, not from the order in which options were
    // collected.
    Collections.sort(result, BY_POSITION_OPTION_COMPARATOR);
    return result;
  }

  /**
   * Collects all procedureOptions - own options plus options from base modules - into the given list.
   * 
   * @param result
   *          the list to fill
   */
  protected void internalGetOptions(List<ProcedureOption> result) {
    // Own options come first. A base option is added only when no option with the same name was
    // collected yet, so the nearest KM wins for each name.
    result.addAll(super.getOptions());
    if (mBaseComponentKM != null) {
      Vector<String> resultOptNames = new Vector<String>();
      for (ProcedureOption opt : result) {
        resultOptNames.add(opt.getName());
      }
      List<ProcedureOption> baseOptions = new ArrayList<ProcedureOption>();
      mBaseComponentKM.internalGetOptions(baseOptions);
      for (ProcedureOption baseOpt : baseOptions) {
        if (!resultOptNames.contains(baseOpt.getName())) {
          result.add(baseOpt);
          resultOptNames.add(baseOpt.getName());
        }
      }
    }
  }

  /**
   * @param pOptionName
   *          the name
   * @param pType
   *          the option type enum
   * @param pDefaultValue
   *          the default value which could be initialized
   * @return the IOption
   */
  @Override
  public IProcedureOption addProcedureOption(final String pOptionName, final Enum pType, final Object pDefaultValue) {
    ProcedureOption option = new ProcedureOption(this, pOptionName);
    option.setOptionType((ProcedureOption.OptionType) pType);
    if (pDefaultValue != null) {
      option.setDefaultValue(pDefaultValue);
    }
    return option;
  }


  /**
   * Compute checksum.<br/>
   * 
   * @return the int
   */
  @Override
  protected int computeChecksum() {
    return 0;
  }

  /**
   * Checks if is multi connect ikm.<br/>
   * 
   * @return true, if is multi connect ikm
   */
  public boolean isMultiConnectIKM() {
    return this.getKMType() == IKnowledgeModule.KMType.IKM && this.isMultiConnectionSupported();
  }

  /**
   * Checks if is multi connect lkm.<br/>
   * 
   * @return true, if is multi connect lkm
   */
  public boolean isMultiConnectLKM() {
    // Depends on the integration type, which may be inherited from the base KM.
    return this.getKMType() == IKnowledgeModule.KMType.LKM && "SQL_MULTI_CONNECT".equalsIgnoreCase(this.getIntegrationType());
  }

  /**
   * Returns <code>true</code> if the given compKMLine is part of the list of compKMLines.
   * 
   * @param line
   *          the compKMLine
   * @return true, if is procedure line
   */
  @Override
  public boolean isProcedureLine(final OdiProcedureLine line) {
    return super.isProcedureLine(line) || isBaseKMLine(line);
  }

  /**
   * Returns <code>true</code> if the given compKMLine is part of the list of compKMLines in the base KM.
   * 
   * @param line
   *          the compKMLine
   * @return true, if is base KM line
   */
  public boolean isBaseKMLine(final OdiProcedureLine line) {
    // Checks each ancestor in turn, so lines of indirect bases count as base lines too.
    if (mBaseComponentKM == null) return false;
    if (mBaseComponentKM.isProcedureLine(line)) return true;
    return mBaseComponentKM.isBaseKMLine(line);
  }

  /**
   * Checks if is transparent LKM.<br/>
   * 
   * @return true, if is transparent LKM
   */
  public boolean isTransparentLKM() {
    if (this.getKMType() != KMType.LKM) {
      return false;
    }
    return this.getLKMType() == LKMType.TRANSPARENT_SOURCE || this.getLKMType() == LKMType.TRANSPARENT_TARGET || this.getLKMType() == LKMType.TRANSPARENT_BOTH;
  }

  /**
   * Returns true if, and only if, this KM has generator delegate defined (either script text, static java class name, or Groovy script file path).
   * 
   * @return flag indicating something is defined
   */
  public boolean hasGeneratorDelegate() throws GenerationException {
    // True when any of script text, static class name or script path is non-blank on this KM or on
    // any base.
    boolean hasDelegate = (mGeneratorDelegateScriptText != null && mGeneratorDelegateScriptText.trim().length() > 0)
                          || (mGeneratorDelegateStaticClassName != null && mGeneratorDelegateStaticClassName.trim().length() > 0)
                          || (mGeneratorDelegateGroovyScriptPath != null && mGeneratorDelegateGroovyScriptPath.trim().length() > 0);
    if (hasDelegate) {
      return true;
    }
    AbstractComponentKM baseKM = this.getBaseComponentKM();
    if (baseKM != null) {
      return baseKM.hasGeneratorDelegate();
    }
    return false;
  }
  
  /**
   * Gets the derived sub select line, if available.
   * 
   * @return the derived subselect line
   */
  public OdiIKMLine getDerivedSubSelectLine() {
    // Searches the resolved lines, so a derived select line reached through a reference or the
    // base KM is found too.
    List<ComponentKMLine> lines = this.getAllLines(true);
    for (final ComponentKMLine line : lines) {
      if (line instanceof OdiIKMLine) {
        OdiIKMLine ikmLine = (OdiIKMLine) line;
        if (ikmLine.isDerivedSelectStatement()) {
          return ikmLine;
        }
      }
    }
    return null;
  }
  
  /**
   * Gets the text of the derived sub select statement, if available.
   * 
   * @return the derived subselect statement
   */
  public String getDerivedSubSelectTemplate() {
    OdiIKMLine ssLine = getDerivedSubSelectLine();
    if (ssLine == null) {
      return null;
    }
    return ssLine.getTargetExpressionText();
  }
  
  
  @Override
  public Class getLineType() {
    return ComponentKMLine.class;
  }
  
  /**
   * Checks it is a 11gKM
   * @return true, if is a 11gKM; <code>false</code> if it is a 12cKM
   */
  public boolean is11gKM() {
    // Null or empty component type means an 11g KM. Several getters change behaviour on this.
    return getComponentType() == null || getComponentType().isEmpty();
  }
  
  /**
   * @return List<ProcedureOptionGroup> all option groups belonging to this KM + the KM's base KM's groups
   */
  public List<ProcedureOptionGroup> getAllOptionGroups() {
    Map<String, ProcedureOptionGroup> groupMap = new HashMap<String, ProcedureOptionGroup>();
    for (ProcedureOptionGroup group : getOptionGroups()) {
      groupMap.put(group.getName(), group);
    }

    if (mBaseComponentKM != null) {
      List<ProcedureOptionGroup> baseGroups = mBaseComponentKM.getAllOptionGroups();
      for (ProcedureOptionGroup baseGroup : baseGroups) {
        // Groups are unique by name and own groups win over base groups. HashMap order is
        // discarded by the position sort.
        if (!groupMap.containsKey(baseGroup.getName())) {
          groupMap.put(baseGroup.getName(), baseGroup);
        }
      }
    }

    List<ProcedureOptionGroup> groups = new ArrayList<ProcedureOptionGroup>(groupMap.values());
    Collections.sort(groups, BY_POSITION_GROUP_COMPARATOR);
    return groups;
  }

  /**
   * @return List<ProcedureOption> all options not belonging to any group under this KM + the KM's base KM's similar options
   */
  public List<ProcedureOption> getAllOptionsWithNoGroup() {
    List<ProcedureOption> optionsList = new ArrayList<ProcedureOption>();
    for (ProcedureOption option : getAllOptions()) {
      if (option.getOptionGroup() == null) {
        optionsList.add(option);
      }
    }
    return optionsList;
  }
  
  /**
   * This method checks if the base has a possible ref on this KM. 
   * Circular dependency is not allowed, otherwise throws KMInheritanceException<br/>
   * 
   * @param base
   *          the base KM
   * @throws KMInheritanceException
   *           if the base has a cyclic reference
   */
  private void validateBaseKM(AbstractComponentKM base) {
    if (base == null) {
      return;
    }
    if (isCircularDependent(base)) {
      throw new KMInheritanceException(Messages.ERR_KM_INCORRECT_BASE_TYPE);
    }
  }

  /**
   * This method returns true if base KM has any ref to this KM<br/>
   * @param base
   *          the base KM
   * @return whether a circular dependency exists
   */
  private boolean isCircularDependent(AbstractComponentKM base) {
    // Walks the proposed base's chain upward. Meeting this KM anywhere, including the base being
    // this KM itself, means a cycle.
    if (base.equals(this)) {
      return true;
    }
    if (base.getBaseComponentKM() == null) {
      return false;
    }
    return isCircularDependent(base.getBaseComponentKM());
  }

  /**
   * Check if it is a LKM/IKM whose first source/target task will be ready only after the loading/integration tasks commit.
   *
   * @return whether autogenerate loading task
   */
  public boolean autoGenerateLoadingTask() {
    // 11g KMs never auto-generate the loading task, whatever the stored flag says.
    if (is11gKM()) {
      return false;
    }
    return autoGenerateLoadingTask;
  }

  /**
   * Check if it is a LKM/IKM whose first source/target task will be ready only after the loading/integration tasks commit.
   *
   * @param autoGenerateLoadingTask true / false
   */
  public void setAutoGenerateLoadingTask(boolean autoGenerateLoadingTask) {
    this.autoGenerateLoadingTask = autoGenerateLoadingTask;
  }
  
  /**
   * Gets the source language of the technology.<br/>
   * If null, it is the one associated with the default source technology of this KM, if any.
   * 
   * @return the source language of this KM
   */
  @Override
  public OdiLanguage getSourceLanguage() {
    // Lookup order: own language, then the base KM's source language, then the override language
    // of the base source technology's default implementation, then that of this KM's own source
    // technology. The first non-null value wins.
    OdiLanguage language = (OdiLanguage) ValueHolderHelper.getValue(sourceLanguage);
    // Get the override language of the source language impl of the base KM if not defined on this KM
    if (language == null && getBaseComponentKM() != null) {
      language = getBaseComponentKM().getSourceLanguage();
      // Get the override language of the source tech default language impl of the base KM if not defined on this KM
      if (language == null && getBaseComponentKM().getSourceTechnology() != null) {
        ILanguage langImpl = getBaseComponentKM().getSourceTechnology().getDefaultLanguageImpl();
        // if not null, it is an OdiLanguageImpl
        if (langImpl != null)  {
          language = ((OdiLanguageImpl) langImpl).getOverriddenLanguage();
        }
      }
    }
    // Get the override language of the default language impl of the source tech
    if (language == null && getSourceTechnology() != null) {
      ILanguage langImpl = getSourceTechnology().getDefaultLanguageImpl();
      // if not null, it is an OdiLanguageImpl
      if (langImpl != null)  {
        language = ((OdiLanguageImpl) langImpl).getOverriddenLanguage();
      }
    }
    return language;
  }

  /**
   * Sets the source language of the technology.
   * 
   * @param sourceLanguage the sourceLanguage to set
   */
  public void setSourceLanguage(OdiLanguage sourceLanguage) {
    OdiTechnology sourceTechnology = (OdiTechnology) getSourceTechnology();
    this.sourceLanguage.setValue(sourceLanguage);
  }
  
  /**
   * Gets the target language of the technology.<br/>
   * If null, it is the one associated with the default target technology of this KM, if any.
   * 
   * @return the target language of this KM
   */
  @Override
  public OdiLanguage getTargetLanguage() {
    // Same order as for the source language, using target languages and technologies.
    OdiLanguage language = (OdiLanguage) ValueHolderHelper.getValue(targetLanguage);
    // Get the override language of the target language impl of the base KM if not defined on this KM
      if (language == null && getBaseComponentKM() != null) {
        language = getBaseComponentKM().getTargetLanguage();
        // Get the override language of the target tech default language impl of the base KM if not defined on this KM
        if (language == null && getBaseComponentKM().getTargetTechnology() != null) {
          ILanguage langImpl = getBaseComponentKM().getTargetTechnology().getDefaultLanguageImpl();
          // if not null, it is an OdiLanguageImpl
          if (langImpl != null)  {
            language = ((OdiLanguageImpl) langImpl).getOverriddenLanguage();
          }
        }
      }
    // Get the override language of the default language impl of the target tech
    if (language == null && getTargetTechnology() != null) {
      ILanguage langImpl = getTargetTechnology().getDefaultLanguageImpl();
      // if not null, it is an OdiLanguageImpl
      if (langImpl != null)  {
        language = ((OdiLanguageImpl) langImpl).getOverriddenLanguage();
      }
    }
    return language;
  }
  
  /**
   * Checks if is base only KM, i.e, only to be used in KM inheritance.<br/>
   * 
   * @return true if is base only, else false
   */
  public boolean isBaseOnlyKM() {
    // A KM counts as base-only only in 12c form. An 11g KM with processing type NONE is not
    // base-only.
    return !is11gKM() && getProcessingType() == IKnowledgeModule.ProcessingType.NONE;
  }
  
  /**
   * Sets is this is base only KM, i.e, only to be used in KM inheritance.<br/>
   * 
   * @param isBaseOnlyKM true if is base only KM
   */
  public void setIsBaseOnlyKM(boolean isBaseOnlyKM)  {
    // For an 11g KM this does nothing, because isBaseOnlyKM could not report the change anyway.
    if (!is11gKM()) {
    if (isBaseOnlyKM) {
        setDefaultProcessingType(true);
      } else {
        setDefaultProcessingType(false);
      }
    }
  }
  
  /**
   * Gets the Odi KM templates associated to this KM.<br/> 
   *
   * @return the list of OdiKMTemplates
   */
  public List<OdiKMTemplate> getOdiKMTemplateList() {
    List<OdiKMTemplate> odiKMTemplateList = new ArrayList<OdiKMTemplate>();
    for (OdiKMTemplateJoin odiKMTemplateJoin : odiKMTemplateJoinList) {
      odiKMTemplateList.add(odiKMTemplateJoin.getKMTemplate()); 
    }
    // A new list is built on every call, so later template changes do not show up in a list
    // already returned.
    return Collections.unmodifiableList(odiKMTemplateList);
  }
  
  /**
   * Removes the Odi KM template from the KM.<br/> 
   * 
   * @param odiKMTemplate the template to remove
   * @return the removed OdiKMTemplateJoin, or null if none was found
   */
  public oracle.odi.domain.project.OdiKMTemplateJoin removeOdiKMTemplate(OdiKMTemplate odiKMTemplate) {
    Assert.notNull(odiKMTemplate, "odiKMTemplate");
    OdiKMTemplateJoin join = getKMTemplateJoinFromList(odiKMTemplate);
    // Removing a template that is not joined passes null to remove, which leaves the list
    // unchanged, and null is returned.
    odiKMTemplateJoinList.remove(join);
    return join;
  }
  
  /**
   * Adds the Odi KM template to the KM.<br/> 
   *
   * @param odiKMTemplate the template to add
   * @return the OdiKMTemplateJoin that was added
   */
  public OdiKMTemplateJoin addOdiKMTemplate(OdiKMTemplate odiKMTemplate) {
    Assert.notNull(odiKMTemplate, "odiKMTemplate");
    OdiKMTemplateJoin join = null;
    // Add only if it is not already present
    if (getKMTemplateJoinFromList(odiKMTemplate) == null) {
      join = new OdiKMTemplateJoin(this, odiKMTemplate);
      odiKMTemplateJoinList.add(join);
    }
    return join;
  }
  
  /**
   * Adds the list of Odi KM templates to the KM.<br/> 
   *
   * @param odiKMTemplateList the list of OdiKMTemplates to add
   */
  public void addOdiKMTemplateList(List<OdiKMTemplate> odiKMTemplateList) {
    Assert.notNull(odiKMTemplateList, "odiKMTemplateList");
    for (OdiKMTemplate odiKMTemplate : odiKMTemplateList) {
      addOdiKMTemplate(odiKMTemplate);
    }
  }
  
  /**
   * Gets the Join of a KM Template from the JoinList<br/> 
   * 
   * @param kmTemplate the template
   * @return the OdiKMTemplateJoin
   */
  private OdiKMTemplateJoin getKMTemplateJoinFromList(OdiKMTemplate kmTemplate) {
    for (OdiKMTemplateJoin odiKMTemplateJoin : odiKMTemplateJoinList) {
      // Matching uses equals on the template, so at most one join per equal template is kept.
      if (odiKMTemplateJoin.getKMTemplate().equals(kmTemplate)) {
        return odiKMTemplateJoin;
       }
    }
    return null;
  }
  
  /**
   * Sets the target language of the technology.
   * 
   * @param targetLanguage the targetLanguage to set
   */
  public void setTargetLanguage(OdiLanguage targetLanguage) {
    OdiTechnology targetTechnology = (OdiTechnology) getTargetTechnology();
    this.targetLanguage.setValue(targetLanguage);
  }
  
  /**
   * Computes the corresponding resolved ComponentKMLine of the
   * given line,
   * adds it to the list of owned lines of the current KM,
   * moves it at the place of the overriden line,
   * and removes the given line(if necessary) from the owned lines list.
   * ACHUTUNG: Use this method only to override
   * a line which is not owned by the current KM(can be resolved).
   * To override an owned line, please use the method duplicateLine().
   * @param line the line to be resolved and overriden
   * 
   * @return the overriding added ComponentKMLine
   */
  public ComponentKMLine overrideLine(ComponentKMLine line) {
    // The line to override is either an owned reference line, which is replaced by a copy of its
    // target, or a base line itself.
    if (line == null) {
      return null;
    }
    ComponentKMLine resolvedBaseLine = null;
    if (this.equals(line.getProcedure())) {
      resolvedBaseLine = line.getIncludedKMLine();
    } else {
      resolvedBaseLine = line;
    }
    // An owned line that references no line cannot be overridden this way, and null is returned.
    if (resolvedBaseLine == null) {
      return null;
    }
    
    // convert all lines for the given(!) line type into reference lines
    convertBaseLinesToReferenceLines(line.getLineType());
    
    // now, move the new line to the place of the derived line
    ComponentKMLine duplTask = (ComponentKMLine) duplicateLine((T) resolvedBaseLine);
    // The copy keeps the base line's name, which hides the base line by name in getInsertionLines
    // and getAllLines.
    duplTask.setName(resolvedBaseLine.getName());
    //assign new line after the derived line being abandoned
    int idxOfChild = -1;
    // The copy is put right after the reference line it replaces, and that reference line is then
    // removed, so the overridden line keeps its position.
    ComponentKMLine unresolvedRefLine = (ComponentKMLine) getUnresolvedLine(line);
    if (unresolvedRefLine != null) {
      moveLineAfter((T) duplTask, (T) unresolvedRefLine);
      removeLine((T) unresolvedRefLine);
    }
    return duplTask;
  }

  /**
   * Adds a new procedure line with the given name and it's position being after the last task.<br/>
   * Overridden from OdiKM{@link ##addProcedureLine(String)}.
   * 
   * @param pName
   *          the new Procedure line's name
   */
  @Override
  public IProcedureLine addProcedureLine(final String pName) {
    // Before adding a line to a non-seeded KM, subtype inheritance is converted into reference
    // lines. Otherwise the new line would change which base lines are selected.
    if (!this.isSeeded()) {
      this.convertSubtypeInheritanceToReferenceLines();
    }
    return super.addProcedureLine(pName); 
  }
  
  /**
   * Adds a new procedure line with the given class and with the given name and it's position being after the last task.<br/>
   * Overridden from OdiKM{@link #addProcedureLine(Class, String)}.
   * 
   * @param pLineClass
   *          the line class
   * @param pName
   *          the new Procedure line's name
   */
  @Override
  public IProcedureLine addProcedureLine(final Class pLineClass, final String pName) {
    if (!this.isSeeded()) {
      this.convertSubtypeInheritanceToReferenceLines();
    }
    return super.addProcedureLine(pLineClass, pName);
  }
  
  /**
   * Removes the procedure line.<br/>
   * Overridden from OdiKM{@link #removeProcedureLine(IProcedureLine)}.
   * 
   * @param line
   *          the line
   */
  @Override
  public void removeProcedureLine(IProcedureLine line) {
    // Removing or moving a line of a type whose lines all come from the base first converts them
    // into owned reference lines. The argument, which may be a base line, is then swapped for the
    // reference line that now stands for it.
    if (!this.isSeeded() && line != null) {
      boolean conversionDone = this.convertSubtypeInheritanceToReferenceLines();
      // The second conversion is skipped when the first already ran, because the first converted
      // every line type.
      conversionDone = conversionDone || this.convertBaseLinesToReferenceLines(line.getLineType());
      if (conversionDone) {
        line = this.getUnresolvedLine(line);
      }
    }
    super.removeProcedureLine(line);
  }

  /**
   * Moves the first line after the second one.<br/>
   * Overridden from OdiKM{@link #moveLineAfter(T, T)}.
   * 
   * @param pSource
   *          the source Line
   * @param pAfter
   *          the target Line
   */
  @Override
  public void moveLineAfter(T pSource, T pAfter) {
    // Both lines are mapped to their reference lines, since after conversion only owned lines can
    // be reordered.
    if (!this.isSeeded() && pSource != null && pAfter != null) {
      boolean conversionDone = this.convertSubtypeInheritanceToReferenceLines();
      conversionDone = conversionDone || this.convertBaseLinesToReferenceLines(pSource.getLineType());
      if (conversionDone) {
        pSource = (T) this.getUnresolvedLine(pSource);
        pAfter = (T) this.getUnresolvedLine(pAfter);
      }
    }
    super.moveLineAfter(pSource, pAfter);
  }
  
  /**
   * Moves the first argument Line before the second argument Line.<br/>
   * Overridden from OdiKM{@link #moveLineBefore(T, T)}.
   * 
   * @param pSource
   *          The line to be moved
   * @param pBefore
   *          Line before which the line should be moved
   */
  @Override
  public void moveLineBefore(T pSource, T pBefore) {
    if (!this.isSeeded() && pSource != null && pBefore != null) {
      boolean conversionDone = this.convertSubtypeInheritanceToReferenceLines();
      conversionDone = conversionDone || this.convertBaseLinesToReferenceLines(pSource.getLineType());
      if (conversionDone) {
        pSource = (T) this.getUnresolvedLine(pSource);
        pBefore = (T) this.getUnresolvedLine(pBefore);
      }
    }
    super.moveLineBefore(pSource, pBefore);
  }
  
  /**
   * Moves the particular line to the end.<br/>
   * Overridden from OdiKM{@link #moveLineToBottom(T)}.
   * 
   * @param pLine
   *          The line to modified
   */
  @SuppressWarnings("unchecked")
  @Override
  public void moveLineToBottom(T pLine) {
    if (!this.isSeeded() && pLine != null) {
      boolean conversionDone = this.convertSubtypeInheritanceToReferenceLines();
      conversionDone = conversionDone || this.convertBaseLinesToReferenceLines(pLine.getLineType());
      if (conversionDone) {
        pLine = (T) this.getUnresolvedLine(pLine);
      }
    }
    super.moveLineToBottom(pLine);
  }
  
  /**
   * Moves the particular line to the top.<br/>
   * Overridden from OdiKM{@link #moveLineToTop(T)}.
   * 
   * @param pLine
   *          The line to modified
   */
  @Override
  public void moveLineToTop(T pLine) {
    if (!this.isSeeded() && pLine != null) {
      boolean conversionDone = this.convertSubtypeInheritanceToReferenceLines();
      conversionDone = conversionDone || this.convertBaseLinesToReferenceLines(pLine.getLineType());
      if (conversionDone) {
        pLine = (T) this.getUnresolvedLine(pLine);
      }
    }
    super.moveLineToTop(pLine);
  }
  
  /**
   * Returns the unresolved line that references the given line, or the given line itself if there is none.<br/>
   * 
   * @param line
   *          the referenced line
   * @return the referencing line or the given line
   */
  public IProcedureLine getUnresolvedLine(IProcedureLine line) {
    IProcedureLine result = line;
    // Scans unresolved lines, own and inherited, for one that references the given line directly.
    // Without a match the line itself is returned, so callers can pass either form.
    for (ComponentKMLine unresolvedLine : getAllLines(false)) {
      ComponentKMLine refLine = unresolvedLine.getIncludedKMLine();
      if (refLine != null && refLine.equals(line)) {
        result = unresolvedLine;
        break;
      }
    }
    return result;
  }
  
  /**
   * Returns true if no own line for the given line type exists in this KM.
   * It returns false if BaseKM is <code>null</code> or 
   * a local line is defined for the given line type.
   * 
   * @param lineType
   *          The lineType
   * @return <code>true</code> if all lines of the given line type come from the base KM
   */
  public boolean areAllLinesFromBase(IProcedureLine.LineType lineType) {
    if (this.getBaseComponentKM() == null) {
      return false;
    }
    
    // Only owned lines are counted. Reference lines count as owned, so after a conversion the type
    // no longer reports as coming entirely from the base.
    Collection tasks = this.getLines(lineType, false);
    return tasks.size() == 0;
  }

  /**
   * Returns true if for at least one line type no own line exists in this KM.
   * It returns false if BaseKM is <code>null</code>.
   * 
   * @return <code>true</code> as soon as one line type is found whose lines all come from the base KM
   */
  public boolean areAllLinesFromBaseForAnyType() {
    if (this.getBaseComponentKM() == null) {
      return false;
    }
    
    IProcedureLine.LineType lineType = IProcedureLine.LineType.MAP_BEGIN;
    // Checks the six line types in fixed order and stops at the first one with no owned line.
    for (int i=0; i<6; i++) {
      if (i==0) {
        lineType = IProcedureLine.LineType.MAP_BEGIN;
      } else if (i==1) {
        lineType = IProcedureLine.LineType.EX_UNIT_BEGIN;
      } else if (i==2) {
        lineType = IProcedureLine.LineType.EX_UNIT_MAIN;
      } else if (i==3) {
        lineType = IProcedureLine.LineType.EX_UNIT_END;
      } else if (i==4) {
        lineType = IProcedureLine.LineType.MAP_END;
      } else if (i==5) {
        lineType = IProcedureLine.LineType.MAP_CLEANUP;
      }
      if (this.areAllLinesFromBase(lineType)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * @see #addProcedureLine(Class, String)
   */
  @Override
  protected T createLine(final Class pLineClass, final String pName) {
      ComponentKMLine newLine = null;
      // Only the two named line classes get their own instances. Any other class, or null, falls
      // back to a plain ComponentKMLine.
      if (pLineClass != null && pLineClass.equals(OdiIKMLine.class)) {
          newLine = new OdiIKMLine(this, pName);
      } else if (pLineClass != null && pLineClass.equals(OdiLKMLine.class)) {
          newLine =  new OdiLKMLine(this, pName);
      } else {
          newLine = this.createLine(pName);
      }
      return (T) newLine;
  }
  
  /**
   * Sets the KMType code.<br/>
   * 
   * @param type the KMType
   */
  public void setKMType(IKnowledgeModule.KMType type) {
    mKMType = this.getKMTypeCode(type);
  }

  /**
   * Gets the internal KMType enum.<br/>
   * 
   * @return the KMType
   */
  public KMType getInternalKMType() {
    return getKMTypeFromCode(mKMType);
  }

  /**
   * Gets the KMType code from the KMType enum.<br/>
   * 
   * @param type the KMType enum
   * @return the KMType code
   */
  public String getKMTypeCode(IKnowledgeModule.KMType type) {
    // Types without a code, including null, map to an empty string.
    String result = "";
    if (type == KMType.IKM) {
        result = "KI";
    } else if (type == KMType.LKM) {
        result = "KL";
    } else if (type == KMType.XKM) {
        result = "CK";
    } else if (type == KMType.CKM) {
        result = "KC";
    } else if (type == KMType.EKM) {
        result = "EK";
    }
    return result;
  }

  /**
   * Gets the KMType enum from the KMType code.<br/>
   * 
   * @param code the KMType code
   * @return the KMType enum
   */
  public KMType getKMTypeFromCode(String code) {
    // Any code other than these five, including null or empty, reads back as COMPONENT_KM.
    KMType type = KMType.COMPONENT_KM;
    if ("KI".equals(code)) {
        type = KMType.IKM;
    } else if ("KL".equals(code)) {
        type = KMType.LKM;
    } else if ("CK".equals(code)) {
        type = KMType.XKM;
    } else if ("KC".equals(code)) {
        type = KMType.CKM;
    } else if ("EK".equals(code)) {
        type = KMType.EKM;
    } 
    return type;
  }
}
