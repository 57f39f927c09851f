package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.ExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.root.IMappingObject;

/**
 * Internal class use for generation expression.
 * All class members are internal and are subject to change in future releases.
 */

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "Expression")
public abstract class Expression extends AbstractSyntaxTree implements ISelectItem {

    public static final Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

    /**
     * The template associated with this expression
     */
    protected        String  m_template;
    protected        String  m_defaultValueTemplate;
    protected boolean m_isPassive;
    protected       Expression newExpForInlineView = null;
    protected String    m_targetColumnName      = null;


    private MapPathSpecifier mRefPath = new MapPathSpecifier();

    private IMappingObject mSourceObj = null;

    private IExpressionReferencedObject mRefObject = null;
    
    // accompanyingExpressions contains the expressions interfering with
    // current expression but cannot be merged into current expression.
    // they can be in different scopes.  for example, one expression might
    // need be combined with a join, and another one need be computed in
    // in-line view. this object is mainly for those existing in-line view
    // scope, from current scope point of view.
    private List<Expression> accompanyingExpressions = null;

    /**
     * Default constructor
     *
     * @param pTemplate Template of the expression (source code)
     * @param pMappingObject Mapping object that is the origin of this expression
     */
    public Expression(String pTemplate,IMappingObject pMappingObject) {
        m_template = pTemplate;
        mSourceObj = pMappingObject;
    }

    public Expression(String pTemplate,IMappingObject pMappingObject, IExpressionReferencedObject pRefObject) {
        m_template = pTemplate;
        mRefObject = pRefObject;
        mSourceObj = pMappingObject;
    }

    /**
     * The reference path is copied so that adding points to the copy leaves the source
     * expression's path unchanged; the reference object and source object stay shared. The
     * default-value template and passive flag are not carried over.
     */
    public Expression(Expression exp) {
        m_template = exp.getTemplate();
        mRefObject  = exp.mRefObject;
        m_targetColumnName = exp.getTargetColumnName();
        mRefPath    = new MapPathSpecifier(exp.mRefPath);
        mSourceObj = exp.mSourceObj;
    }

    /**
     * Returns the underlying template
     *
     * @return the source code
     */
    public String getTemplate() {
        return m_template;
    }

    /**
     * Sets the underlying template (source code)
     *
     * @param pTemplate  the source code to be set
     */
    public void setTemplate(String pTemplate) {
        m_template = pTemplate;
    }

    public String getDefaultValueTemplate() {
        return m_defaultValueTemplate;
    }

    public void setDefaultValueTemplate(String pTemplate){
        m_defaultValueTemplate = pTemplate;
    }

    @Override
    public void addPathPoint(MapConnectorPoint point) {
        if (point == null) {
            return;
        }
				
         // The path may have been cleared to null through setRefPath, so it is recreated here
         // before the point is appended.
         if (mRefPath == null) {
            mRefPath = new MapPathSpecifier();
        }

        mRefPath.addPoint(point);

        // A MapAttributeWithPath reference carries its own path, which must receive the same point
        // or it falls out of step with mRefPath.
        if (mRefObject instanceof MapAttributeWithPath) {
            ((MapAttributeWithPath)mRefObject).getPathSpecifier().addPoint(point);
        }								
    }

    public boolean isPassive() {
        return m_isPassive;
    }

    public void setIsPassive(boolean v) {
        m_isPassive = v;
    }

    @Override
    public void setRefObject(IExpressionReferencedObject pRefObject) {
        mRefObject = pRefObject;
    }

    @Override
    public IExpressionReferencedObject getRefObject() {
        return mRefObject;
    }

    @Override
    public void setRefPath(MapPathSpecifier pPath) {
        mRefPath = pPath;
    }

    @Override
    public MapPathSpecifier getRefPath() {
        return mRefPath;
    }

    @Override
    public int getMaxColumnLength() {
        // This is a fixed upper bound on generated column name length for every expression.
        return 30;
    }

    /**
     * This method should return true if we can optimize the generation of this expression
     *
     * @return
     */
    public abstract boolean isSimpleExpression();

    /**
     * This method should return true if we can attach expressions to this tree
     *
     * @return
     */
    protected boolean hasUpstreamSplitPath() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Expression)) {
            return false;
        }

        final Expression other = (Expression)obj;

        // Null-safe template comparison
        if (m_template != null) {
            if (!m_template.equals(other.m_template)) {
                return false;
            }
        } else {
            // With a null template, equality depends only on the other template also being null;
            // the reference object and path are not compared.
            return other.m_template == null;
        }

        //If the referenced object is in use in both objects and they are not the
        //same, return false
        if (getRefObject() != null && other.getRefObject() != null) {
            if (!getRefObject().equals(other.getRefObject())) {
                return false;
            }
        }

        return isRefPathEquals(other);
    }
    
    /**
     * Checks if the refpath is same as the other refpath.
     * @param other
     * @return 
     */
    protected boolean isRefPathEquals( Expression other){
    boolean refPathEqual = false;
    //If mReferencePath is in use in only one object or not the same, return false
    if (mRefPath != null && mRefPath.getPathCount() != 0) {
        try {
            // If matching throws, the trace is printed and the paths count as unequal.
            refPathEqual = mRefPath.isMatchingPath(other.mRefPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } else {
        refPathEqual =
                (other.mRefPath == null || other.mRefPath.getPathCount() == 0);
    }
        
     return   refPathEqual;
    }

    @Override
    public int hashCode() {
        // Only the template is hashed, which keeps equal expressions on equal hashes, since equals
        // always requires equal templates.
        int result = 0;
        result = m_template == null ? 0 : m_template.hashCode();
        return result;
    }

    private static enum AggregationFunctionType {
        AGGREGATION,
        WINDOW
    }

    /**
     * Returns true if the expression contains a window function
     *
     * @param pTech
     *
     * @return true if window function
     */
    @Override
    public boolean hasWindowFunction(ITechnology pTech) {
        return isAggregation(pTech, AggregationFunctionType.WINDOW);
    }
    /**
     * Returns true is the expression is an aggregation operator
     *
     * @param pTech
     *
     * @return true if aggregation
     */
    @Override
    public boolean isAggregation(ITechnology pTech) {
        return isAggregation(pTech, AggregationFunctionType.AGGREGATION);
    }
    /**
     * Returns true if the expression contains a function of the given type
     *
     * @param pTech
     *
     * @return true if such a function is found
     */
    public boolean isAggregation(ITechnology pTech, AggregationFunctionType pType) {

        // With no technology given, the generic mapping technology supplies the aggregate list and
        // keyword rules.
        if (pTech == null) {
            pTech = MappingGenericTechnology.getInstance(null);
        }

        final List<String> aggFnList = pTech.getAggregateFunctionList();

        boolean functionFound = false;
        try {

            ExpressionNode expNode = ExpressionParserManager.parse(getText());

            final List<ExpressionParserManager.FunctionCallInfo> funcCalls =
                ExpressionParserManager.getFunctionCallList(expNode);
            boolean isKeySensitive = false;
		      if (pTech.getDefaultLanguageImpl() != null)
			{
				isKeySensitive = pTech.getDefaultLanguageImpl().isKeywordsCaseSensitive();
            }

            final Iterator<ExpressionParserManager.FunctionCallInfo> funcCallIterator =
                funcCalls.iterator();
            ExpressionParserManager.FunctionCallInfo funcCall = null;
            // The loop stops at the first hit. For WINDOW, any function call counts as the first
            // hit, and the search for OVER then continues from the call after it.
            while (!functionFound && funcCallIterator.hasNext()) {
                funcCall = funcCallIterator.next();
                if (pType == AggregationFunctionType.WINDOW) {
                    //If its a window function then it must be aggregate fn
                    //hence one is over
                    functionFound = true;
                } else if (isKeySensitive &&
                           aggFnList.contains(funcCall.getFunctionName())) {
                    functionFound = true;
                } else if (!isKeySensitive &&
                           ( aggFnList.contains(funcCall.getFunctionName()) ||
                             aggFnList.contains(funcCall.getFunctionName().toUpperCase())
                           )) {
                    functionFound = true;
                }
            }


            //For window functions, look for an OVER call among the remaining calls
            if ( functionFound && pType == AggregationFunctionType.WINDOW) {
                functionFound = false;
                while (funcCallIterator.hasNext()) {
                    funcCall = funcCallIterator.next();
                    if ( funcCall.getFunctionName().equalsIgnoreCase("OVER") ) {
                        functionFound = true;
                        break;
                    }
                }
            }
        } catch (ExpressionParseException ex) {
            ex.printStackTrace();
        }

        return functionFound;
    }

    /**
     * This abstract class should return the actual text in SQL format
     *
     * @return resolved string
     */
    @Override
    public abstract String getText();


    public abstract HashMap<ISelectItem, List<ISelectItem>> modifyColumnExpressionWithAlias(HashMap<ISelectItem, List<ISelectItem>> selectItemMap, String str);

    public abstract Expression getExpForInlineView();


    /**
     * Adds an expression that should be executed along with this expression.
     *
     * @param expr This expression should not have a valid/non null reference map name.
     */
    public void addAccompanyingExpression(Expression expr) {
        if ( accompanyingExpressions == null ) {
            accompanyingExpressions = new ArrayList<Expression>();
        }
        // Duplicates are detected with Expression.equals, that is, by template and reference path.
        if (!accompanyingExpressions.contains(expr)) {
            accompanyingExpressions.add(expr);
        }
    }

    public void addAccompanyingExpressions(List<Expression> exprs) {
        if ( exprs != null && !exprs.isEmpty()) {

            if ( accompanyingExpressions == null ) {
                accompanyingExpressions = new ArrayList<Expression>();
            }
            for ( Expression expr : exprs ) {
                addAccompanyingExpression(expr);
            }
        }
    }

    public void removeAccompanyingExpression(Expression expr) {
        if ( accompanyingExpressions != null ) {
            accompanyingExpressions.remove(expr);
        }
    }

    public void clearAccompanyingExpressions() {
        if ( accompanyingExpressions != null ) {
            accompanyingExpressions.clear();
        }
    }

    /**
     * The list is created lazily, so callers never receive null. The view is read-only; changes go
     * through the add and remove methods.
     */
    public List<Expression> getAccompanyingExpressions() {
        if ( accompanyingExpressions == null ) {
            accompanyingExpressions = new ArrayList<Expression>();
        }
        return Collections.unmodifiableList(accompanyingExpressions);
    }

    /**
     * Checks if the expression contains a correlated subquery.
     */
    @Override
    public boolean hasCorrelatedSubquery() {
        // This is a plain text search on "SELECT " followed by a space, so a SELECT followed by a
        // newline or another character is not detected.
        return (getText().toUpperCase().indexOf("SELECT ") != -1);
    }

    /**
     * Returns the target column on which is attached the column expression
     *
     * @return
     */
    @Override
    public String getTargetColumnName() {
        return m_targetColumnName;
    }

    @Override
    public void setTargetColumnName(String targetColName) {
        m_targetColumnName = targetColName;
    }
    
    @Override
    public MapAttributeWithPath getRefAttributeWithPath(){
        // A plain MapAttribute is wrapped together with this expression's reference path; any
        // other reference type yields null.
        if ( mRefObject instanceof MapAttribute)
            return new MapAttributeWithPath((MapAttribute)mRefObject, mRefPath);
        else if ( mRefObject instanceof MapAttributeWithPath)
            return (MapAttributeWithPath)mRefObject;
        
        return null;
    }
    
    @Override
    public String getType() {
        return this.getClass().getName();
    }
    
    @Override
    public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException{
        return null;
    }
    
    protected void setMappingObject(IMappingObject pObj){
        mSourceObj = pObj;
    }
    
    /**
     * Gets back a mapping object : an attribute, an expression or a component
     * @return the mapping object associated with this expression
     */
    @Override
    public IMappingObject getMappingObject() {
        return mSourceObj;
    }
    
    /**
     * Gets back the map attribute associated with the mappingObject (or owning it)
     * @return the map attribute associated with this expression (null if the object is not an attribute or an expression)
     */
    @Override
    public MapAttribute getMapAttribute() throws AdapterException, MappingException {
        // Physical expressions resolve to their generated logical attribute and logical
        // expressions to their owning attribute. Any other source object yields null.
        if (mSourceObj == null) {
            return null;
        } else if (mSourceObj instanceof MapAttribute) {
            return (MapAttribute)mSourceObj;
        } else if (mSourceObj instanceof MapPhysicalExpression) {
            return ((MapPhysicalExpression)mSourceObj).getGeneratedLogicalAttribute();
        } else if (mSourceObj instanceof MapExpression) {
            final MapExpression expr = ((MapExpression)mSourceObj);
            return expr.getOwningAttribute();
        } else {
            return null;
        }
    }
}
