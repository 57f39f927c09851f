package oracle.odi.mapping.generation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.di.util.DiLogger;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

/**
 * A Custom Abstract Syntax Tree.
 * 
 * The generated text comes from a string template held by the CustomAST and
 * its substitution map. An optional separate source template can be set to
 * produce the text used in the context of the source technology. The source
 * and target location, technology and line type can be overridden.
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "CUSTOM", type = CustomAST.class)
@AbstractSyntaxTree.KMTemplate(name = "CustomAST")
public class CustomAST extends AbstractSyntaxTree {

    private String mTemplate;
    /**
     * LinkedHashMap keeps the substitution variables in insertion order for the template parser.
     */
    private LinkedHashMap<String, Object> mTemplateSubstitutionMap = new LinkedHashMap<String, Object>();
    private String mSourceTemplate = null;
    private LinkedHashMap<String, Object> mSourceTemplateSubstitutionMap = new LinkedHashMap<String, Object>();

    // optional overrides of the source and/or target location and technology
    private ILocation mSourceLoc;
    private ILocation mTargetLoc;
    private ITechnology mSourceTechno;
    private ITechnology mTargetTechno;
    /**
     * The line type defaults to EX_UNIT_MAIN unless setLineType overrides it.
     */
    private IProcedureLine.LineType mLineType = IProcedureLine.LineType.EX_UNIT_MAIN;

    /**
     * @param componentKMName
     * @param template
     */
    public CustomAST(String componentKMName, String template) {
        super();
        mTemplate = template;
        // A null KM name is stored as an empty string, so the KM name is never null.
        super.setKMName(componentKMName == null ? "" : componentKMName); //$NON-NLS-1$
    }

    /**
     * Copy constructor used by cloneAST. The substitution maps are new maps, so adding keys to the
     * copy leaves the original unchanged, but the values themselves are shared.
     */
    public CustomAST(CustomAST otherAST) {
        super(otherAST);

        mTemplate = otherAST.mTemplate;
        mTemplateSubstitutionMap.putAll(otherAST.mTemplateSubstitutionMap); // note that this is shallow

        mSourceTemplate = otherAST.mSourceTemplate;
        mSourceTemplateSubstitutionMap.putAll(otherAST.mSourceTemplateSubstitutionMap); // note that this is shallow

        mSourceLoc = otherAST.mSourceLoc;
        mTargetLoc = otherAST.mTargetLoc;
        mSourceTechno = otherAST.mSourceTechno;
        mTargetTechno = otherAST.mTargetTechno;

        mLineType = otherAST.mLineType;
    }

    @Override
    public AbstractSyntaxTree cloneAST() {
        return new CustomAST(this);
    }

    public void addTemplateVarMap(Map<String, Object> substitutionMap) {
        // Entries whose keys already exist are overwritten by the incoming map.
        mTemplateSubstitutionMap.putAll(substitutionMap);
    }

    public void addTemplateVarItem(String key, Object value) {
        mTemplateSubstitutionMap.put(key, value);
    }

    public void addSourceTemplateVarMap(Map<String, Object> substitutionMap) {
        mSourceTemplateSubstitutionMap.putAll(substitutionMap);
    }

    public void addSourceTemplateVarItem(String key, Object value) {
        mSourceTemplateSubstitutionMap.put(key, value);
    }

    public void setSourceTemplate(String template) {
        mSourceTemplate = template;
    }

    public String getSourceTemplate() {
        return mSourceTemplate;
    }

    public void setSourceLocation(ILocation sourceLoc) {
        mSourceLoc = sourceLoc;
    }

    /*
     * Returns the source location set by the user, or null if none was set.
     */
    @Override
    public ILocation getSourceLocation() {
        return mSourceLoc;
    }

    public void setTargetLocation(ILocation sourceLoc) {
        mTargetLoc = sourceLoc;
    }

    /*
     * Returns the target location set by the user, or null if none was set.
     */
    @Override
    public ILocation getTargetLocation() {
        return mTargetLoc;
    }

    public void setSourceTechnology(ITechnology sourceTechno) {
        mSourceTechno = sourceTechno;
    }

    @Override
    public ITechnology getSourceTechnology() throws GenerationException {
        // An explicitly set technology takes precedence; otherwise the inherited lookup is used.
        // getTargetTechnology follows the same rule.
        if (mSourceTechno != null) {
            return mSourceTechno;
        }
        return super.getSourceTechnology();
    }

    public void setTargetTechnology(ITechnology targetTechno) {
        mTargetTechno = targetTechno;
    }

    @Override
    public ITechnology getTargetTechnology() throws GenerationException {
        if (mTargetTechno != null) {
            return mTargetTechno;
        }
        return super.getTargetTechnology();
    }

    public void setLineType(IProcedureLine.LineType lineType) {
        mLineType = lineType;
    }

    /**
     * Return the linetype.
     * 
     * @return LineType
     */
    @Override
    public IProcedureLine.LineType getLineType() {
        return mLineType;
    }

    /**
     * Return the code generated from the main template.
     * 
     * @throws GenerationException
     */
    @Override
    public String getText() throws GenerationException {
        return getText(getTemplateUtils());
    }

    /**
     * @see CustomAST.getText.
     * @return String
     * @throws GenerationException
     */
    @Override
    public String getTargetText() throws GenerationException {
        // The target text is the same as the main text, since the main template is the target
        // template.
        return getText(getTemplateUtils());
    }

    /**
     * Similar to getTargetText() this should be used when the text is in the
     * context of the source technology.
     * 
     * Returns null if no source template has been set.
     * 
     * @return String
     * @throws GenerationException
     */
    @Override
    public String getSourceText() throws GenerationException {
        return getSourceText(getTemplateUtils());
    }

    @Override
    public String getTargetText(TemplateUtils templateUtils) throws GenerationException {
        return getText(templateUtils);
    }

    @Override
    public Map<String, Object> getTemplateSubstitutionMap() {
        return mTemplateSubstitutionMap;
    }

    @Override
    public String getText(TemplateUtils templateUtils) throws GenerationException {
        try {
            // Always parses with the tree's own TemplateUtils, whatever is passed in the
            // templateUtils argument.
            return TemplateParser.mainCodeParser(getTemplateUtils(),
            mTemplateSubstitutionMap, mTemplate);
        } catch (ParseException e) {
            // A parse failure is logged at SEVERE and the method returns null, so callers must
            // handle a null result.
            DiLogger.logStackTrace(MappingUtils.JAVA_LOGGER, Level.SEVERE, e);
        }
        return null;
    }

    @Override
    public String getSourceText(TemplateUtils templateUtils) throws GenerationException {

        // With no source template set, there is no source text; the main template is never used in
        // its place.
        if (mSourceTemplate == null) {
            return null;
        }

        try {
            return TemplateParser.mainCodeParser(getTemplateUtils(), mSourceTemplateSubstitutionMap,
                    mSourceTemplate);
        } catch (ParseException e) {
            // a source template that cannot be parsed is logged and yields no source text
            DiLogger.logStackTrace(MappingUtils.JAVA_LOGGER, Level.SEVERE, e);
            return null;
        }
    }

    /**
     * Return true if both the source AND target code blocks are set
     * 
     * @return
     */
    @Override
    public boolean hasSourceAndTargetText() {
        // An empty string counts as not set, so both templates must be non-empty for this to be
        // true.
        return ((mTemplate != null) && (mTemplate.length() > 0))
                && ((mSourceTemplate != null) && (mSourceTemplate.length() > 0));
    }

    /**
     * Returns the class name of this tree type.
     * 
     * @return String
     */
    @Override
    public String getType() {
        return CustomAST.class.getName();
    }

    @Override
    public List<AbstractSyntaxTree> getChildren() {
        // A custom tree has no child trees, expressions or path points. It also cannot be
        // combined, so combineTree returns null.
        return null;
    }

    @Override
    public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
        return null;
    }

    @Override
    public List<Expression> getExpressions() {
        return null;
    }

    @Override
    public void addPathPoint(MapConnectorPoint point) {
    }
}
