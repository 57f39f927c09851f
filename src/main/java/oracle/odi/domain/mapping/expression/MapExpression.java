package oracle.odi.domain.mapping.expression;

import static oracle.odi.domain.mapping.MappingUtils.JAVA_LOGGER;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectWithLocation;
import oracle.odi.domain.adapter.project.IMapExpression;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.IMapExpressionOwner;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.parser.ExpressionDeParser;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.ExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.ExpressionRefVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.Root;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.MapAttributeWithPath;
import oracle.odi.mapping.generation.UserFunctionInfo;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents an expression in mapping.  May be a transformation expression (formula on a MapAttribute) or a join 
 * expression or filter expression (on a MapComponent or Mapping) or a property expression (on Property).
 * The parse tree created by the parser is stored in the MapExpression object
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey="MappingASTClass.MapExpression")
public class MapExpression
    extends Root
    implements IMapExpression, IMappingObject, IMapReferenceOwner {

    /**
     * Keyword list to avoid generating error messages for values that are commonly in expressions but 
     * only as string literals.
     */
    public static Vector  keywordList = new Vector();
    static {
        keywordList.add("JRN_SUBSCRIBER");
    }
    
    /** 
     * Use this flag for debugging.  If this flag is true, then additional debug info will be written to the log files 
     * by the parser in case of errors.
     */
    public static boolean mDebugParser = false;
    
    public static final String PROPKEY_EXECUTE_ON_HINT = "EXECUTE_ON_HINT";
    
    /**
     * The expression text.  The text is parsed in order to identify the cross references 
     * (references to attributes or other objects).  The result of the parse process 
     * is the mParseTree object.
     * <p>
     * In the parsed text, all cross references are replaced by reference keys of the form "R<index>".
     * A typical text for an expression could be the following:  @{R0}_POINTS + @{R1}_EXPENSES
     */
    private String mText = "";
    
    /** Hash code for the text, so that it can be determined if the text changed and a reparse is required. */
    private Integer mTextHash = 0; 
    
    /**
     * This is the result of the parse of the text.  It is the text representation of mParseTree.
     */
    private String mParsedText = "";
    
    /** 
     * The scopingInputPoint refers to the input point for a component that should be used for scoping the 
     * object references in the expression.  
     */
    private ValueHolderInterface mScopingInputPoint = new ValueHolder();
    
    /**
     * Scoping input point that is transient.  This point takes precedence over the mScopingInputPoint.
     */
    @Transient
    private MapConnectorPoint mTransientScopingInputPoint = null;
    
    /**
     * This is the status flag for the transient scoping point.  It allows the expression to not have 
     * a scoping input point (null).   
     */
    @Transient
    private boolean mTransientScopingInputPointValid = false;
    
    /**
     * If this flag is set to true, then the expression text is not parsed.
     */
    private boolean mNoParse = false;
    
    /** Collection of cross references. */
    @OneToMany(cascade=CascadeType.ALL, mappedBy = "mOwner")
    private List<MapExpressionXRef> mCrossReferences = new ArrayList<MapExpressionXRef>();
    
    /**
     * The owner of the expression.  It may be null.
     */
    private IMapExpressionOwner mExpressionOwner;
    
    // Concrete (non-abstract) relationship attributes.
    /** The owner property (if the expression is owned by a property).*/
    private ValueHolderInterface mExprOwnerProp = new ValueHolder();
    
    /** The owner attribute (if the expression is owned by an attribute).*/
    private ValueHolderInterface mExprOwnerAttr = new ValueHolder();
    
    /** Parse tree for the expression text. */
    @Transient
    private ExpressionNode mParseTree;
    
    /** Time at which the last parse started. */
    @Transient
    private Date mLastParseTimestamp = null;
    
    /**
     * Text of the code generated for validation of the expression.
     */
    private String mValidationCode = "";
    
    /**
     * Indicate whether this expression has already been parsed.  
     */
    private boolean mIsParsed;
    
    /**
     * The ExecuteOnLocation reference object.  Holds a reference to the interface ILogicalSchema.
     */
    private ValueHolderInterface mExecuteOnLocation = new ValueHolder();
    
    /**
     * This flag is set to true during call to parse expression, if a column reference is found that cannot be parsed.   
     * It is false otherwise.
     * <p>Note that this flag does not indicate that the expression is wrong (a syntax error) but it just indicates that the 
     * existing expression contains one or more references that could not be resolved.
     */
    private boolean mContainsUnparsedIdentifiers = true;
    
    /**
     * This list specifies all the columns (as they appear in the expression text) for which attributes could not be found.
     */
    @Transient
    private List<String> mUnparsedIdentifierList = new ArrayList<String>();
    
    /**
     * This flag indicates whether this expression is persistent (true) or transient (false).
     */
    @Transient
    private boolean mIsPersistent = false;
    
    /**
     * This is the hint for execute on a given location (source, staging or target).
     */
    public enum ExecuteOnLocation {NO_HINT, SOURCE, STAGING, TARGET};
    
    private ExecuteOnLocation mExecuteOnHint = ExecuteOnLocation.NO_HINT;
    
    /**
     * Transient map of cross references, keyed by the cross reference key.
     */
    @Transient
    private Map<String,MapExpressionXRef> mCrossReferenceMap  = new LinkedHashMap<String, MapExpressionXRef>();
    
    /**
     * The next available reference key to be used for the next object reference in the expression.
     * It is set to 0 at parse time and incremented as cross references are created.
     */
    @Transient
    private int mNextRefKey = 0; 
    
    Logger LOG = MappingUtils.JAVA_LOGGER;
    
    /**
     * Event info element: reset the expression text when the text contains references to objects that were removed.
     */
    public static final String REMOVE_REFERENCING_EXPRESSIONS = "REMOVE_REFERENCING_EXPRESSIONS";
    
    /**
     * Key in bundle to be used if found two different components with same identifier.
     */
    public static final String MSG_KEY_SAME_KEY_MULTIPLE_COMP = "MapExpression.SameIdentifierForMultipleComponents";

    /**
     * Model access adapter used for model object lookup.
     */
    private AdapterBase adapter = null;

    /**
     * Map root container used for lookup logic.
     */
    private MapRootContainer root = null;

	// Set while the expression text is being set and parsed; passed to the model object lookup.
    private boolean isSettingText = false;
	
    private MapExpression() {
        super(false);
        
	    // Must be persistent
	    mIsPersistent = true;
    }
    
    /**
     * Creates a new expression for a component.
     * Note that the expression will be parsed at this point and an exception thrown if problems are encountered 
     * during parsing.
     * @param expressionOwner expression owner.  May be null.
     * @param text expression text.  It will be parsed at the time of constructing the object.
     */
    public MapExpression(IMapExpressionOwner expressionOwner, String text) 
                              throws MappingException {
        
        this(expressionOwner, text, true);
    }

    /**
     * Creates a new expression for a component, specifying whether to parse the expression.
     * @param expressionOwner IMapExpressionOwner object.
     * @param text expression text.
     * @param parseExpression If true, then the constructor parses the expression.
     */
    public MapExpression(IMapExpressionOwner expressionOwner, String text, boolean parseExpression) throws MappingException {
        
        super(true);
        
        mText = text;
        mExpressionOwner = expressionOwner;
        setConcreteOwner();
        
        if(parseExpression) 
          mNoParse = false;
        else 
          mNoParse = true;
        
        mIsParsed = false;
        
        if(!mNoParse) {
			try {
				isSettingText = true;
				internalParseExpression(null);
			} catch (AdapterException e) {
				throw new MappingException("MapExpression.ParseExpressionError", e);
			} finally {
				isSettingText = false;
			}
        }
    }
    
    /**
     * Constructs a MapExpression object without owner or text.
     * 
     * @param sdkCreation passed to the Root constructor.
     * @throws PropertyException
     */
    public MapExpression(boolean sdkCreation) throws PropertyException {
        super(sdkCreation);
    }
    
    /**
     * Creates an unattached map expression that uses the given adapter and root container 
     * for lookups, and parses it.
     * @param exp expression text
     * @param adapterBase model access adapter
     * @param rootContainer map root container
     * @throws MappingException
     */
    public MapExpression(String exp, AdapterBase adapterBase, MapRootContainer rootContainer) throws MappingException
    {
    	this(null, exp, false);
    	adapter = adapterBase;
    	root = rootContainer;
    	mNoParse = false;
    	mIsPersistent = false;
    	try {
			isSettingText = true;
	    	internalParseExpression(null);
    	} catch (AdapterException e) {
    		throw new MappingException("MapExpression.ParseExpressionError", e);
    	} finally {
			isSettingText = false;
		}
    }
    
    /**
     * Clones the current expression.  Creates a new expression for the same owner (mExpressionOwner) with
     * exactly the same text value, then sets the scoping input point.
     * 
     * @return Object A new expression
     * @exception CloneNotSupportedException thrown when any error occurs during the clone process 
     */
    @Override
    public Object clone()
          throws
            CloneNotSupportedException {

        MapExpression result = null;
        try {
            // Make sure the concrete representation is filled out before returning the value of the owning object.
            getFromConcreteOwner();
            
            result = new MapExpression(mExpressionOwner, mText);
            result.mScopingInputPoint.setValue(getValueHolderValue(mScopingInputPoint));
        }
        catch(Exception ex) { 
            throw new CloneNotSupportedException(ex.getMessage());
        }
        
        return result;
    }
    
    /**
     * Sets the owner for this expression.
     * <p>Note:  The expression is not parsed at this point.
     */
    public void setExpressionOwner(IMapExpressionOwner owner) {
        
        mExpressionOwner = owner;
        setConcreteOwner();
    }
    
    /**
     * Sets the scoping input point for this expression.
     * @see mScopingInputPoint
     */
    public void setScopingInputPoint(MapConnectorPoint point) {
        
        // Set the transient setting.
        mTransientScopingInputPoint = point;
        mTransientScopingInputPointValid = true;
        
        // If mapping is persistent, then override the set value as well.
        if(!getRootContainer().isTransientMapping())
          mScopingInputPoint.setValue(point);
    }
    
    /**
     * Returns the scoping input point for this expression.
     * @see mScopingInputPoint
     */
    public MapConnectorPoint getScopingInputPoint() {
        
        if(mTransientScopingInputPointValid)
            return mTransientScopingInputPoint;
        else
          return (MapConnectorPoint)getValueHolderValue(mScopingInputPoint);
    }

    /** Sets the new value of the mNoParse flag. */
    public void setNoParse(boolean value) {
        
        mNoParse = value;
    }
    
    /**
     * Returns the value of the mNoParse flag. 
     * @see mNoParse
     */
    public boolean isNoParse() {
        
        return mNoParse;
    }
    
    /**
     * Indicates whether this object is persistent.
     * It returns false if the expression itself or its owner is a transient object, or if there is no owner.
     */
    public boolean isPersistent() {
        
        if(!mIsPersistent)
          return false;
        
        // Handle the case where expression owner is an attribute.
        if((getOwner() != null) && (getOwner() instanceof MapAttribute)) {
            MapAttribute attrOwner = (MapAttribute)getOwner();
            return attrOwner.isPersistent();
        }
        
        return (getOwner() != null);
    }

    /**
     * Get the expression owner.
     */
    @Override
    public IRoot getOwner() {
        
        getFromConcreteOwner();
        return mExpressionOwner;
    }
    
    /**
     * Sets the concrete representation of the owner to the owner value held in mExpressionOwner.
     */
    private void setConcreteOwner() {
        
        // Set all concrete values to null (just to avoid old values of both).
        mExprOwnerProp.setValue(null);
        mExprOwnerAttr.setValue(null);
        
            if(mExpressionOwner instanceof Property) 
                mExprOwnerProp.setValue((Property)mExpressionOwner);

            if(mExpressionOwner instanceof MapAttribute) 
                mExprOwnerAttr.setValue((MapAttribute)mExpressionOwner);
    }
    
    /**
     * Gets the owner value from the concrete representation of the owner.  This method is internal and
     * not recursive!
     */
    private void getFromConcreteOwner() {
        
        if(mExpressionOwner != null) 
            return;
        
        Property exprOwnerProp = (Property)getValueHolderValue(mExprOwnerProp);
        
        if(exprOwnerProp != null) 
            mExpressionOwner = exprOwnerProp;
        else {
            MapAttribute exprOwnerAttr;
            if((exprOwnerAttr = (MapAttribute)getValueHolderValue(mExprOwnerAttr)) != null) 
                mExpressionOwner = exprOwnerAttr;
        }
    }
    
    /**
     * Sets the text of the expression and causes the parse tree to be rebuilt for the expression.
     * @param text the text of the new expression.
     * @throws MappingException 
     */
    public void setText(String text) throws MappingException
    {
    	setText(text, true);
    }
    
    public void setText(String text, boolean doNotify) throws MappingException {
       List<RootIssue> issues = new ArrayList<RootIssue>();
       setText(text, issues, doNotify);
    }
    
    public void setText(String text, List<RootIssue> issues, 
    				 boolean doNotify) throws MappingException {
    	    	
        internalSetText(text, true, issues);
        
        if (doNotify) 
        {
        	notifyAfterExpressionChanged();
        }
    }
    
    /**
     * Sets the text of the expression.
     * If doParse is true, then the parse tree is rebuilt for the expression.
     * Otherwise the text of the object is saved without doing any parsing.
     */
    public void internalSetText(String text, boolean doParse) 
        throws MappingException {
          
        internalSetText(text, doParse, null);
    }
    
    public void internalSetText(String text, boolean doParse, 
    								List<RootIssue> issues) throws MappingException {
    	
    	try {
    		isSettingText = true;
         
	        // Invalidate code only if text changed.
	        if ((mText != null) && !(mText.equals(text))) 
	            invalidateExpression();
	        
	        mText = text;
	
	        if(doParse) {
	            try {
					internalParseExpression(null, issues);
				} catch (AdapterException e) {
					throw new MappingException("MapExpression.ParseExpressionError", e);
				}
	        }
    	} finally {
    		isSettingText = false;
    	}
    }
    
    /**
     * Returns mText, the expression text.
     */
    public String getText() {
        
        return mText;
    }
    
    /**
     * Build the parsed text, if this has not been done.  The parsed text is the text 
     * that results when cross references are replaced by @{id} or #{id},  where id is 
     * is the name assigned for for the cross reference (e.g. R0).  All other text is 
     * retained as in the original text.
     * <p>
     * Note that calling this method may cause a parse of the expression text, as described 
     * in parseExpression.
     * @see parseExpression
     */
    public String getParsedText() throws MappingException, AdapterException {
        
        parseExpression(null, new ArrayList<RootIssue>());
        return mParsedText;
    }
    
    /**
     * Build the parse tree, if this has not been done.
     */
    public ExpressionNode getParseTree() throws MappingException, AdapterException {
        
        parseExpression();
        return mParseTree;
    }
    
    /**
     * Parse the expression text (mText).  Results are:
     * <li> Build parse tree and save as mParseTree.
     * <li> Build the parsed (ready for generation) text and save as mParsedText.
     * <li> May create new object reference objects (MapExpressionXRef). 
     * @param inScopeComponents 
     * @return Returns the parse tree for the expression
     */
    protected ExpressionNode internalParseExpression(List<IMapComponent> inScopeComponents)  
        throws 
            MappingException, AdapterException
    {
    	return internalParseExpression(inScopeComponents, null);
    }
    
   /**
     * Parse the expression text (mText).  Results are:
     * <li> Build parse tree and save as mParseTree.
     * <li> Build the parsed (ready for generation) text and save as mParsedText.
     * <li> May create new object reference objects (MapExpressionXRef).
     * @param inScopeComponents if specified, then use these components to determine the list
     * of in-scope attributes.
     * @param issues List of issues to be handled by caller.
     * @return Returns the parse tree for the expression.  Note that the parse tree is saved as mParseTree, so it 
     * can be obtained directly from that field.
     */
    protected ExpressionNode internalParseExpression(List<IMapComponent> inScopeComponents, List<RootIssue> issues)  
        throws 
            MappingException, AdapterException
    {
        
        // Local list
        if(issues == null) issues = new ArrayList<RootIssue>();
        
        if(mNoParse)
            return null;
        
        // Reentry guard: fixExpressionText rewrites mText from mParsedText, and any parse during
        // that rewrite would renumber the keys it is reading.
        if(mFixExpressionInProgress)
            return null;
        
        // Do not reparse while a referenced component is fixing its name.
        for(MapExpressionXRef exprRef: mCrossReferences) {
            if(!(exprRef.getReferencedObject() instanceof MapAttribute))
              continue;
            MapAttribute attRef = exprRef.getReferencedAttribute();
            IMapComponent mapCompRef = attRef.getOwningComponent();
            // While a referenced component is renaming itself, its attributes cannot be found by
            // their new key, so the old tree is kept and no xrefs are dropped.
            if((mapCompRef instanceof MapComponent) && 
                ((MapComponent)mapCompRef).isFixNameInProgress())
              return (mParseTree == null) ? null : mParseTree;
        }
        
        if(LOG.isLoggable(Level.FINEST)) {
            LOG.finest("MapExpression[" + getInternalId() + "].internalParseExpression START: mNoParse=" + mNoParse + 
                ",mFixExpressionInProgress=" + mFixExpressionInProgress + ",mContainsUnparsedIdentifiers=" + mContainsUnparsedIdentifiers + 
                ",text=" + mText + 
                ",comp=" + (getOwningComponent() == null ? "null" : getOwningComponent().getFullName()) + 
                ",attr=" + (getOwningAttribute() == null ? "null" : getOwningAttribute().getFullName()));
        }
        
        try {
            // This should be done before any other block of code.
    	    mLastParseTimestamp = new Date();
    	    
    	    clearIssueCache();
            
            // Save the original refs to compare them with new refs.
            List<MapExpressionXRef> oldXRefs  = new ArrayList<MapExpressionXRef>();
            // Snapshot of the xrefs from before this parse. Every createMapExpressionXRef that
            // reuses an xref takes it out of this list, and whatever is left at the end is removed
            // as stale.
            oldXRefs.addAll(mCrossReferences);
            
            // The map and key counter are reset before xrefs are resolved again, so the keys are
            // renumbered R0, R1, ... in the order references are met during this parse.
            mCrossReferenceMap.clear();
            mNextRefKey = 0;
            
            
            mContainsUnparsedIdentifiers = false;
            mUnparsedIdentifierList.clear();
            
            // Rebuild the cross reference map from mCrossReferences the next time it is needed.
            mInitCrossReferenceMapDone = false;
            
            boolean createNewParseTree =true;
            
            // If expression has already been parsed and the text hash didn't change, then keep using the previous 
            // parse tree.
            if ((mParseTree != null) && (mText != null) && (mTextHash != null) && (mTextHash.intValue() != 0) && (mText.hashCode() == mTextHash.intValue()))
            {
            	createNewParseTree = false;
            }
            
            if (createNewParseTree)
            {
	            // No parse required if there is no text to parse.   
	            if ((mText == null) || (mText.length() == 0))
	            {
	            	mParseTree = null;
	                mParsedText = null;
	                removeCrossReferences();
	                return null;
	            }
	            
	            // Parse the text.
	            try {
	                mParseTree = ExpressionParserManager.parse(mText);
	            } catch (ExpressionParseException ex) {
	                RootIssue parseErrorIssue = ex.getParseErrorIssue(this);
	                
	                if (isKMProcedureOptionValue())
	                    parseErrorIssue.setLevel(RootIssue.Level.WARNING);
	                
	                boolean throwEx = true;
	                
	                // Add the issue to the output issue list 
	                // and to the issue cache.  Otherwise, 
	                // re-throw the exception.
	                if (parseErrorIssue != null) 
	                {
	                    // Remove syntax parse errors from cache from earlier parse attempts (they are no longer relevant).
	                    removeCachedSyntaxErrors();
	                    
	                	addCachedIssue(parseErrorIssue);
	                	// A parse error is thrown only when the issue cannot be reported. Since
	                	// issues is replaced by a new list above whenever it is null, the issue
	                	// always goes into a list, and the error is recorded rather than thrown.
	                	if(issues != null) {
	                		issues.add(parseErrorIssue);
	                		throwEx = false;
	                	}
	                }
	                if (throwEx)
	                    throw ex;
	            }
	            
	            // Return immediately if parse tree is null due to error.
	            if(mParseTree == null)
	              return null;
	        }
            
        	ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
            refVisitor.visit(mParseTree);
            boolean xrefsChanged = false;
            
            // Check all the string nodes that start and end with a single quote to see if they contain 
            // a function.  If so, reparse them and replace the string node with the reparsed free form node.
            boolean functionFound = false;
            List<StringNode> stringNodesFindFunc = refVisitor.getStringList();
            for( StringNode strNode : stringNodesFindFunc )
            {
                String strText = strNode.getText();
                
                // Is a function enclosed in quotes.
                if( strText.startsWith("'") && strText.endsWith("'") && 
                	strText.indexOf("(") > 1 && 
                	strText.indexOf(")") > strText.indexOf("(") )
                {
                    FreeFormExpression ffNode = new FreeFormExpression();
                    ffNode.addNode(strNode.cloneTree());
                    boolean refFound = ExpressionParserManager.reparseSingleQuotedIdentifiers(ffNode);
                    if( refFound )
                    {
	                    // Make sure there is actually a function node found, 
                    	// not just refs.
	                    ExpressionRefVisitor refVisitor2 = new ExpressionRefVisitor();
	                    refVisitor2.visit(ffNode);
	                    List<FunctionNode> funcList = refVisitor2.getFunctionList();
	                    if( funcList != null && funcList.isEmpty() == false )
	                    {
	                        // Replace the literal node with the new free form expression.
	                        strNode.getParentNode().replaceChildNode(strNode, ffNode);	                	
	                        
	                        functionFound = true;
	                    }
                    }
                }
            }
            // If a function was found, visit the parse tree again.
            if (functionFound)
            {
                refVisitor = new ExpressionRefVisitor();
                refVisitor.visit(mParseTree);
            }
            
            List<ColumnNode> columns = refVisitor.getColumnList();
            List<ColumnNode> unresolvedColumns = new ArrayList<ColumnNode>();
            List<FunctionNode> functions = refVisitor.getFunctionList();
            
            List<ExpressionNode> candidateColumns = new ArrayList<ExpressionNode>();
            
            candidateColumns.addAll(columns);
            candidateColumns.addAll(functions);
            
            for (ExpressionNode candidateColumn : candidateColumns) {
                ColumnNode column = null;
                if (candidateColumn instanceof ColumnNode)
                    column = (ColumnNode) candidateColumn;
                else {
                    FunctionNode funcNode = (FunctionNode) candidateColumn;
                    // A function call can also be an attribute reference that looks like a call,
                    // so its name and qualifiers are first tried as a column.
                    column = new ColumnNode(funcNode.getName(), funcNode.getQualifiers());
                }
	            column.setXRefKey("");
   	            MapExpressionXRef columnXRef = getXRef(column, oldXRefs,inScopeComponents, issues);
   	            
   	            MapExpressionXRef oldColumnXRef = column.getExpressionXRef();
	            if( columnXRef != null )
	            {
	            	// Check if a column is changed, then xrefsChange is true.
	            	if( columnXRef.equals(oldColumnXRef) == false )
	            		xrefsChanged = true;
	            	
	            	// Replace of function names only after a matching xref has been found.
	            	if (xrefsChanged && candidateColumn instanceof FunctionNode) {
	            	    FunctionNode funcNode = (FunctionNode) candidateColumn;
	            	    ExpressionNode parentNode = candidateColumn.getParentNode();
	            	    if (parentNode != null) {
	            	        FreeFormExpression newChildNode = new FreeFormExpression();
	                        newChildNode.addNode(column);
	                        if (funcNode.getWhitespaceAfterName() != null)
	                            newChildNode.addNode(funcNode.getWhitespaceAfterName());
			                newChildNode.addNode(new StringNode("("));
			                boolean first = true;
			                for (ExpressionNode param : funcNode.getParameters().getExpressions()) {
			                    if (first) {
			                        first = false;
			                    } else {
			                        newChildNode.addNode(new StringNode(","));
			                    }
	                            if (param instanceof FreeFormExpression)
	                                newChildNode.addAllNodes((FreeFormExpression)param);
	                            else
	                                newChildNode.addNode(param);
			                }
			                newChildNode.addNode(new StringNode(")"));
			                parentNode.replaceChildNode(funcNode, newChildNode);
	            	    }
	            	}
	            }
	            else
	            {
	            	// If an old xref was valid but the new one is not, then the xrefs have changed.
	            	if( oldColumnXRef != null )
	            		xrefsChanged = true;
	            	if (candidateColumn instanceof ColumnNode)
	            	    unresolvedColumns.add(column);
	            }
	            
	            column.setExpressionXRef(columnXRef);
            }
            
            IMapRootContainer mapRoot = null;
            try {
                mapRoot = getMapRootContainer();
            } catch (Exception ex) {}
            
            // Unresolved columns may be calls to user functions without parameters.
            // Resolve the function nodes into XRefs using the map root container.
            List<FunctionNode> functionNodes = null;
            if (mapRoot != null) {
                functionNodes = refVisitor.getFunctionList();
                
                for (ColumnNode unresolvedColumn : unresolvedColumns) {
                    String qualifier = null;
                    List<String> qualifiers = unresolvedColumn.getQualifiers();
                    if (qualifiers != null) {
                        // More than one qualifier cannot name a user function with no parameters,
                        // so such columns are left unresolved.
                        if (qualifiers.size() > 1)
                            continue;
                            
                        if (qualifiers.size() == 1)
                            qualifier = qualifiers.get(0);
                    }
                    
                    List<UserFunctionInfo> ufInfoList = mapRoot.getUserFunctionInfos(
                        qualifier, unresolvedColumn.getColumnName(),
                        0, null);
                    if ((ufInfoList != null) && !(ufInfoList.isEmpty())) {
                        UserFunctionInfo foundUFInfo = ufInfoList.get(0);

                        // If the function syntax starts with a column node, create the xref for it directly.
                        ExpressionNode parsedFunctionSyntax = ExpressionParserManager.parse(foundUFInfo.getFunction().getSyntaxString());
                        // When the function's own syntax starts with a column token, the xref is
                        // made directly and the column node stays in the tree.
                        if ((parsedFunctionSyntax.getChildren() != null) && (parsedFunctionSyntax.getChildren().size() > 0)
                            && parsedFunctionSyntax.getChildren().get(0).getNodeType().equals("COLUMN")) {
                            FunctionNode func = new FunctionNode();
                            func.setName(foundUFInfo.getFunction().getName());
                            getXRef(func, mapRoot, oldXRefs, issues);
                            continue;
                        }

                        FunctionNode noParamFunc = new FunctionNode();

                        if ((qualifier != null) && (qualifier.length() > 0)) {
                            noParamFunc.addQualifier(qualifier);
                        }

                        noParamFunc.setName(unresolvedColumn.getColumnName());
                        unresolvedColumn.getParentNode()
                                        .replaceChildNode(unresolvedColumn,
                                                          noParamFunc);
                        functionNodes.add(noParamFunc);
                    }
                }
                
                // Build cross references for the function references.
                for (FunctionNode fNode: functionNodes) {
                    fNode.setXRefKey("");

                    MapExpressionXRef oldFuncNodeXRef = fNode.getExpressionXRef();
                    MapExpressionXRef funcNodeXRef = getXRef(fNode, mapRoot, oldXRefs, issues);
                    if(funcNodeXRef != null) {
                        // Compare the old xref with new one, if they are different, then we need to update the parse text 
                        if(!funcNodeXRef.equals(oldFuncNodeXRef))
                          xrefsChanged = true;
                    }
                    else {
                        if(oldFuncNodeXRef != null)
                          xrefsChanged = true;
                    }
                    fNode.setExpressionXRef(funcNodeXRef);
                }
            }
            
            // Collect the candidate object reference nodes.
            List<ExpressionNode> candidateRefNodes = new ArrayList<ExpressionNode>();
            candidateRefNodes.addAll(refVisitor.getObjectRefList());
            
            if(functionNodes != null) {
                // Also include unresolved function nodes whose names start with an object reference mark.
                for(FunctionNode funcNode: functionNodes) {
                    // Only functions that got no xref above, and whose name starts with "#" or
                    // ":", are retried as object references.
                    if((funcNode.getXRefKey() == null) || (funcNode.getXRefKey().trim().length() == 0)) {
                        String funcName = funcNode.getQualifiedName();
                        if(funcName.startsWith("#") || funcName.startsWith(":"))
                          candidateRefNodes.add(funcNode);
                    }
                }
            }

            // Search for string nodes enclosed in single quotes that contain object references. If there are any, 
            // then convert each one into a free form expression that replaces the original node.
            List<StringNode> stringNodes = refVisitor.getStringList();
            for( StringNode strNode : stringNodes )
            {
                String strText = strNode.getText();
                // indexOf > 0 requires the mark to come after the opening quote, for example 'abc
                // #VAR'.
                if( strText.startsWith("'") && strText.endsWith("'") && (strText.indexOf("#") > 0 || strText.indexOf(":") > 0) )
                {
                    FreeFormExpression ffNode = new FreeFormExpression();
                    ffNode.addNode(strNode.cloneTree());
                    boolean refFound = ExpressionParserManager.reparseSingleQuotedIdentifiers(ffNode);
                    if( refFound )
                    {
                        strNode.getParentNode().replaceChildNode(strNode, ffNode);
                        
                        ExpressionRefVisitor refVisitor2 = new ExpressionRefVisitor();
                        refVisitor2.visit(ffNode);
                        candidateRefNodes.addAll(refVisitor2.getObjectRefList());
                    }
                }
            }

            for (ExpressionNode candidateRefNode : candidateRefNodes) {
                ObjectRefNode refNode = null;
                if (candidateRefNode instanceof ObjectRefNode)
                    refNode = (ObjectRefNode) candidateRefNode;
                else {
                    if (!(candidateRefNode instanceof FunctionNode))
                        continue;
                    FunctionNode funcNode = (FunctionNode) candidateRefNode;
                    String firstQualifier = null;
                    String refType = null;

                    String refName = funcNode.getName();
                    List<String> remainingQualifiers = funcNode.getQualifiers();
                    if (remainingQualifiers.size() == 0) {
                        // With no qualifiers, the first character is the reference mark. For
                        // example "#SEQ" gives type "#" and name "SEQ". Otherwise the mark is
                        // taken from the first qualifier.
                        refType = refName.substring(0, 1);
                        refName = refName.substring(1);
                    }
                    else {
                        firstQualifier = remainingQualifiers.remove(0); // remove the
                                                                        // first
                                                                        // one.
                        refType = firstQualifier.substring(0, 1);
                        firstQualifier = firstQualifier.substring(1);
                    }
                    
                    refNode = new ObjectRefNode(firstQualifier, refType, refName);
                    
                    for(String qualifier: remainingQualifiers)
                        refNode.addQualifier(qualifier);
                }

                try {
                    refNode.setXRefKey("");

                    MapExpressionXRef oldObjRefXRef = refNode.getExpressionXRef();
                    MapExpressionXRef objRefXRef = getXRef(refNode, oldXRefs, inScopeComponents, issues);
                    if (objRefXRef != null) {
                        // Compare the old xref with new one, if they are
                        // different, we need to update the parse text
                        if (!objRefXRef.equals(oldObjRefXRef))
                            xrefsChanged = true;
                    }
                    else {
                        if (oldObjRefXRef != null)
                            xrefsChanged = true;
                    }
                    refNode.setExpressionXRef(objRefXRef);
                    if ((objRefXRef != null) && (candidateRefNode instanceof FunctionNode)) {
                        FreeFormExpression newChildNode = new FreeFormExpression();
                        newChildNode.addNode(refNode);

                        FunctionNode funcNode = (FunctionNode) candidateRefNode;
                        ExpressionNode whitespaceAfterFuncName = funcNode.getWhitespaceAfterName();
                        String whiteSpace = null;
                        if (whitespaceAfterFuncName != null)
                            whiteSpace = whitespaceAfterFuncName.getText();
                        if ((whiteSpace != null) && (whiteSpace.length() > 0))
                            newChildNode.addNode(whitespaceAfterFuncName);
                        newChildNode.addNode(new StringNode("("));
                        ExpressionListNode parameters = funcNode.getParameters();
                        newChildNode.addNode(parameters);
                        newChildNode.addNode(new StringNode(")"));

                        candidateRefNode.getParentNode()
                                        .replaceChildNode(funcNode,
                                                          newChildNode);
                    }
                } catch (Exception ex) {
                    LOG.warning(ex.getMessage());
                }
            }

        	// Remove old cross references that were not retained for the new 
        	// one.
        	for (MapExpressionXRef xref : oldXRefs)
        	{
        		removeCrossReference(xref);
        	}
            
            // If parse tree was just created, then always rebuild parsed text.
            // If parse tree is being reused, then only rebuild the parsed text if 
            // xref changes are made.
            if ((createNewParseTree == true) || (xrefsChanged == true))
            {
                ExpressionDeParser deparser = new ExpressionDeParser();
                mParseTree.accept(deparser);
                mParsedText = deparser.toString();
            }
            
            // Save the updated hash code for the text.  Do this only when parse tree 
            // is recomputed from scratch and not reused (above).
            if (createNewParseTree == true)
            {
                // The hash is saved only after a full parse. If it were saved on the reuse path, a
                // tree built under stale xrefs would seem current.
                mTextHash = mText.hashCode();
            }
            
            getOwningComponent();

		}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
        mIsParsed = true;
        
        if (LOG.isLoggable(Level.FINEST)) {
            LOG.finest("MapExpression[" + getInternalId() + "].internalParseExpression END: xref=" + getReferenceCount() + ",mContainsUnparsedIdentifiers=" + mContainsUnparsedIdentifiers);
        }
        
        // Do not report unparsed identifiers for inactive attributes.
        boolean isActive = true;
        if (getOwningAttribute() != null) {
            try {
                isActive = getOwningAttribute().isActive();
            } catch (Exception ex) {}
        }
        
        // Unresolved identifiers are reported as one warning that joins their names with ", ".
        // Inactive owning attributes and KM procedure options are not reported.
        if ((mContainsUnparsedIdentifiers == true) && isActive) {
            
            String identMsg = "";
            boolean first = true;
            for (String ident : mUnparsedIdentifierList) {
                if (!first)
                   identMsg += ", ";
                identMsg += ident;
                first = false;
            }
            
            if ((getOwner() != null) && (isKMProcedureOptionValue() == false)) 
                addRootIssue(issues, RootIssue.Level.WARNING, this, "ExpressionContainsUnparsedIdentifiers", 
                			 getOwner().getDisplayableObjectName(), getText(), identMsg);
        }
        
        return mParseTree;
    }
    
    // Whether mCrossReferenceMap has been filled from mCrossReferences since the last parse.
    private boolean mInitCrossReferenceMapDone = false;
    protected void initCrossReferenceMap() {

    	if( mInitCrossReferenceMapDone == true )
    		return;
    	
    	for( MapExpressionXRef xref : mCrossReferences )
    	{
    		mCrossReferenceMap.put(xref.getRefKey(), xref);
    	}

    	mInitCrossReferenceMapDone = true;
    }
    
    /** Adds a cross reference to the transient cross reference map. */
    public void addXRef(MapExpressionXRef xref) {
        
        mCrossReferenceMap.put(xref.getRefKey(), xref);
    }
    
    private void removeCachedSyntaxErrors()
    {
        List<RootIssue> cachedIssues = getCachedIssues();
        if (cachedIssues == null)
            return;
        
        Iterator<RootIssue> issueIter = cachedIssues.iterator();
        while (issueIter.hasNext())
        {
            RootIssue issue = issueIter.next();
            if ((issue.getException() != null) &&
            	(issue.getException() instanceof ExpressionParseException))
            {
                ExpressionParseException parseEx = (ExpressionParseException) issue.getException();
                if (parseEx.isSyntaxError())
                    issueIter.remove();
            }
        }
    }
    
    // Value of KM Procedure option expressions is not really parsed...
    protected boolean isKMProcedureOptionValue() {
        
        IMapExpressionOwner owner = getExpressionOwner();
        if ((owner instanceof Property)) {
            Property prop = (Property) owner;
            PropertyOwner propOwner = prop.getPropertyOwner();
            if (propOwner instanceof Property) {
                Property propOwnerProp = (Property) propOwner;
                if (propOwnerProp.getName().equals("KM_PROCEDURE_OPTIONS") ||
                    propOwnerProp.getName().equals("CKM_PROCEDURE_OPTIONS"))
                    return true;
            }
        }
        return false;
    }
    
    /** 
     * Removes all cross references that are owned by this MapExpression object.  
     * @exception MapComponentException fatal error.  The calling method should handle it accordingly. 
     */
    public void removeCrossReferences()
        throws MapComponentException
    {
    	// Use a temp list to prevent concurrent modification error.
    	List<MapExpressionXRef> crossRefs = new ArrayList<MapExpressionXRef>();
    	crossRefs.addAll(mCrossReferences);
        
    	for (MapExpressionXRef ref : crossRefs) {
        	removeCrossReference(ref);
        }
    	mCrossReferenceMap.clear();
    	mNextRefKey = 0;
    }
    
    /** 
     * Removes a single cross reference that is owned by this MapExpression object.
     */
    public void removeCrossReference(MapExpressionXRef ref)
        throws MapComponentException {
    	
        if(LOG.isLoggable(Level.FINE))
          LOG.fine("Removing expression xref: " + ref.toString());
        
        ref.removeForwardReference();
        
        // Post a delete event for the reference.
        if (getRootContainer() != null) {
            getRootContainer().handleMapChangeEvent(
                new MapChangeEvent(MapChangeEvent.EventType.DELETE, ref));
        }
        ref.removeAllReferencePathPoints();
        
        // Only remove from mCrossreferences if the expression is not transient
        if (!isTransientExpression()) {
            mCrossReferences.remove(ref);
            ref.setOwner(null);
        }
        
        mCrossReferenceMap.remove(ref.getRefKey());
    }
    
    /** 
     * Get a cross reference for a particular column node.
     */
    protected MapExpressionXRef getXRef(ColumnNode column, List<MapExpressionXRef> oldXRefs, List<IMapComponent> inScopeComponents, List<RootIssue> issues) throws MappingException, AdapterException {

        List<String> qualifiers = column.getQualifiers();
        int qualifierCount = qualifiers.size();

        List<String> pathSpecStringList = column.getPathSpec();
        pathSpecStringList.size();
        
        // Without an owning component, a qualified column is reported as unparsed.
        if (getOwningComponent() == null &&
        	!keywordList.contains(column.toString()) &&
            column.getQualifiers().size() > 0)
        {
            if (LOG.isLoggable(Level.FINE))
                LOG.fine("Could not parse column reference: " + column.toString());
            mContainsUnparsedIdentifiers = true;
            if (!mUnparsedIdentifierList.contains(column.toString()))
            	mUnparsedIdentifierList.add(column.toString());
        }
        
        IMapComponent owningComponent = getOwningComponent();
        
        MapComponentOwner componentOwner = null;
        
        if (getExpressionOwner() != null && !isKMProcedureOptionValue())
        {
            componentOwner = getComponentOwner();
        }
        
        List<MapConnectorPoint> scopingInputPoints = new ArrayList<MapConnectorPoint>();
        
        // Get the component attributes based on the upstream inputs (if 
        // defined) or owning component inputs otherwise.
        List<Map<String, MapAttribute>> attributeMaps =
        	new ArrayList<Map<String, MapAttribute>>();
        
        MapAttribute colAttribute = null;
        
        boolean isCompositeAttrExpr = false;
        
        if (owningComponent == null) 
        {
            Map<String, MapAttribute> attributeMap = null;
            
            // If the expression does not have an owning component, 
        	// then use the component owner's attribute map.
            if  (componentOwner != null)
            {
            	attributeMap = componentOwner.getComponentAttributeMap();
            	attributeMaps.add(attributeMap);
            }
        }
        else
        {
            // If the attribute's owning component is composite, add both the in-scope 
        	// and the internal attribute maps of the child component.
            if (getOwningAttribute() != null && getOwningComponent().isCompositeComponent())
            {
                isCompositeAttrExpr = true;
                MapAttribute owningAttribute = getOwningAttribute();
                MapConnectorPoint outputPoint = owningAttribute.getOwningConnectorPoint();
                // For an attribute on a composite component, lookup moves to the child component
                // connected to its output point, and both that child's in-scope map and its
                // internal map are searched.
                if (outputPoint.getChildConnectorPoint() != null && outputPoint.getChildConnectorPoint().getOwningComponent() != null )
                {
                    owningComponent = outputPoint.getChildConnectorPoint().getOwningComponent();
                    MapConnectorPoint childPoint = outputPoint.getChildConnectorPoint();
                    MapComponent childComp = childPoint.getOwningComponent();
                    //in-scope attribute map
                    Map<String, MapAttribute> attributeMap = childComp.getInScopeAttributeXMap();
                    if (attributeMap != null)
                    {
                        attributeMaps.add(attributeMap);
                    }
                    //internal : composite internal map
                    attributeMap = childComp.getAttributeXMap();
                    if (attributeMap != null)
                    {
                        attributeMaps.add(attributeMap);
                    }
                }
            }
            
            // Make sure the scoping input point is valid (it may refer to a removed connector point).
            if (getScopingInputPoint() != null && getScopingInputPoint().getOwningComponent() == null)
            {
                setScopingInputPoint(null);
            }
            
            Map<String, MapAttribute> attributeMap = null;
            
            // Use passed in components, if defined.
            if (inScopeComponents == null)
            {
                // Otherwise, use the scoping input point if defined, or else 
            	// the input points of the owning component.
            	if (getScopingInputPoint() == null)
            	{
            			
    				MapConnectorPoint owningPoint = MapConnectorPoint.getOwningConnectorPoint(getOwningAttribute());
    				List<MapConnectorPoint> inputPoints = null;
    				
    				// If we have an owning point that is an input, then use it only.  Otherwise, we use the input points of owning component.
    				if (owningPoint != null && owningPoint.isInputPoint())
    				{
    				    inputPoints = new ArrayList<MapConnectorPoint>();
    				    inputPoints.add(owningPoint);
    				}
    				else
    				{
    				    inputPoints = owningComponent.getInputConnectorPoints();
    				}
                    
    				for (MapConnectorPoint inputPoint : inputPoints)
                    {
                        attributeMap = inputPoint.getInScopeAttributeXMap();

                        attributeMaps.add(attributeMap);
                        scopingInputPoints.add(inputPoint);
                    }
            	}
            	else
            	{
            		attributeMap = getScopingInputPoint().getInScopeAttributeXMap();
                    attributeMaps.add(attributeMap);
                    scopingInputPoints.add(getScopingInputPoint());
            	}
            }
            else
            {
                for (IMapComponent inScopeComponent : inScopeComponents) {
                    attributeMaps.add(inScopeComponent.getConcreteComponent().getAttributeXMap());
                }
            }
        }

        MapExpressionXRef result = null;
        
        String prefixText = null;

        if (LOG.isLoggable(Level.FINEST)) {
            LOG.finest("MapExpression[" + getInternalId() + "].getXRef: columnNode=" + column + ",attributeMaps=" + attributeMaps + ",scopingInputPoints=" + scopingInputPoints);
        }
        
        // Track the possible scoping input points that contain the attribute reference.
        Vector<MapConnectorPoint> possibleScopingInputPoints = new Vector<MapConnectorPoint>();
        
        // Resolve the column reference to an attribute
        if( qualifierCount >= 1) 
        {
        	MapConnectorPoint scopingInputPoint = null;
            boolean containSpecialChar = false;
            boolean doubleQuoted = !(column.getColumnName().equals(column.getUnquotedColumnName()));
            char[] tmpChars = column.getUnquotedColumnName().toCharArray();
            containSpecialChar = MappingUtils.containSpecialChar(tmpChars);
            
            // Names with special characters that were not written in double quotes get quotes
            // added to the key. For example A.my col becomes the key A."my col".
            String key = column.getFullColumnName(!containSpecialChar);
            
            if (containSpecialChar && !doubleQuoted) {
                key = "";
                for (String qualifier : column.getQualifiers()) {
                    key += qualifier + ".";
                }
                key+= "\"" + column.getUnquotedColumnName() + "\"";
            }

            // If the first qualifier is enclosed in <>, then keep it unresolved and use it as prefix text.
            if ((qualifierCount >= 2) && (column.getQualifier(0).startsWith("<")) && (column.getQualifier(0).endsWith(">"))) 
            {
                key = column.getFullColumnNameSkipFirstQualifier(true);
                prefixText = column.getQualifier(0) + ".";
            } 

            boolean badKey = isBadKey(key, attributeMaps, issues);
            
            int index = 0;
            // The loop does not stop at the first map that matches. A later match overwrites
            // colAttribute and the scoping point, so the last matching map wins.
            for (Map<String, MapAttribute> attributeMap : attributeMaps) {
                MapAttribute foundAttr = findAttr(attributeMap, key, badKey);
                if (foundAttr != null) {
                    colAttribute = foundAttr;
                    
                    if (scopingInputPoints.size() > index) {
                        scopingInputPoint = scopingInputPoints.get(index);
                        IMapComponent compOwner = null;
                        compOwner = colAttribute.getOwningComponent();
                        if (compOwner == null) {
                            break;
                        }
                        compOwner = compOwner.getOwningComponent();
                        if (compOwner == null) {
                            break;
                        }
                    }
                }
                index++;
            }
            
            if (scopingInputPoint != null)
                possibleScopingInputPoints.add(scopingInputPoint);
            
            // Redirect reference if necessary
            if (colAttribute != null) {
                // A reference to a composite component's attribute is redirected to the attribute
                // with the same name on the child connector point.
                IMapComponent compOwner = colAttribute.getOwningComponent();
                if ((compOwner != null) && (compOwner.isCompositeComponent())) {
                    MapConnectorPoint parentCP = colAttribute.getOwningConnectorPoint();
                    MapConnectorPoint childCP = parentCP.getChildConnectorPoint();
                    if (childCP != null) {
                        String attrName = colAttribute.getName();
                        MapAttribute childAttr = childCP.findAttribute(attrName);
                        if (childAttr != null)
                            colAttribute = childAttr;
                    }
                }
            }
        }
        
        // If there is no qualifier, assume the name used in the expression
        // designates a component that is in-scope, and use it it for the 
        // expression reference.
        if (qualifierCount == 0) 
        {
            String key = column.getColumnName();
            IMapComponent matchingComponent = null;
            
            IMapComponent currentComponent = getOwningComponent();
            IMapComponent ownerComponent = null;
            IMapComponentOwner owner = null;
            if (currentComponent != null)
                owner = currentComponent.getComponentOwner();
            
            if (inScopeComponents == null) {
                if (owner != null)
                    inScopeComponents = owner.getUpstreamInScopeLeafComponentsFor( currentComponent);
                else if (getRootContainer() != null) {
                    inScopeComponents = getRootContainer().getComponents();
                } else {
                    inScopeComponents = new ArrayList<IMapComponent>();
                }
            }

            for (IMapComponent inScopeComp : inScopeComponents) {
                if (inScopeComp.getName().equals(key)) {
                    matchingComponent = inScopeComp;
                    break;
                }
            }
            if (matchingComponent != null) {
            	MapComponent persistentMatchingComponent = matchingComponent.getConcreteComponent();
                if (matchingComponent != null ) {
                    result 
                    = createMapExpressionXRef(persistentMatchingComponent, column, oldXRefs, prefixText);
                    if (LOG.isLoggable(Level.FINEST)) {
                        LOG.finest("Successfully parsed column reference: " + column.toString() + ", target component=" + matchingComponent.getFullName());
                    }
                }
            }
        }
        
        int possibleScopingInputPointsSize = possibleScopingInputPoints.size();
        // Check if colAttr is found.  If not, then don't bother 
    	// with path validation.
        if (colAttribute != null) 
        {
        	boolean hasSplitPaths = false;
        	
        	if (owningComponent != null)
    		{
        		hasSplitPaths = owningComponent.getPersistentComponent().isSplitPathFrom(colAttribute.getOwningConnectorPoint());
    		}
        	
        	MapPathSpecifier pathSpec = getPathSpecifier(issues, colAttribute,
                                                         pathSpecStringList);
        	
        	MapPathSpecifier matchingPath = null;
        	
        	if (pathSpec != null) 
            {
                if(!RootIssue.isErrorOrFatal(issues) &&
                   pathSpec.isValidPath(true, issues))
                  matchingPath = pathSpec;
        	}
        	
        	// For split paths, a given path specifier must match a path.
        	if (hasSplitPaths)
        	{
        		if (pathSpec != null)
        		{
        			if (matchingPath == null) {
                        String msg = "The reference path specifier is incorrect.  No matching path is found.  Path Spec='" + pathSpec.toString() + "'";
                        LOG.warning(msg);
                        addRootIssue(issues, RootIssue.Level.ERROR, this, "NoMatchingPathFound", getOwner().getDisplayableObjectName(), getText());
            		}
        		}
        	}
        	
        	result = createMapExpressionXRef(colAttribute, matchingPath, column, oldXRefs, prefixText);

        	MapConnectorPoint xrefScopingInputPoint = null;

        	if (matchingPath != null)
        	{
            	if (getOwningComponent() != null) {
        			xrefScopingInputPoint = matchingPath.getComponentInputPointOnPath(getOwningComponent());
            	}
        	}
        	// Otherwise, store the possible scoping input point if there is exactly one.
        	else if (possibleScopingInputPoints.size() == 1)
        	{
            	xrefScopingInputPoint = possibleScopingInputPoints.get(0);
        	}
        		
            // Set the scoping input point for the xref
        	result.setScopingInputPoint(xrefScopingInputPoint);
            
        	if (LOG.isLoggable(Level.FINEST)) {
                
        		MapAttributeWithPath colAttrWithPath = new MapAttributeWithPath(colAttribute, matchingPath);
        		LOG.finest("Successfully parsed column reference: " + column.toString() + ", target attribute=" + (colAttribute == null ? "NONE" : colAttrWithPath.toString()));
        	}
        }

       // result is not null-checked here. It assumes that more than one possible scoping point
       // only happens after an attribute was found, because that branch sets result.
       if (possibleScopingInputPointsSize > 1 && result.getScopingInputPoint() == null)
       {
    	   setScopingInputPoint(possibleScopingInputPoints.get(0));
           String msg = "There are multiple possible scoping inputs for the expression xref, but the correct scoping input is not specified in a path specifier comment.  Expression: " +
         		  toString() + ", Column ref: " + column.getText();
           LOG.warning(msg);
           addRootIssue(issues, RootIssue.Level.WARNING, msg);
       }
        
        if (result != null) 
        {
            return result;
        }
    	
    	// Since result is null, we know that it can't be an attribute, but it could still 
    	// be an object reference.  See if there is an object reference to resolve.
        
    	try 
    	{
            // Reparse double quoted identifiers to find object references.
            FreeFormExpression ffTree = new FreeFormExpression();
            ffTree.addNode(column.cloneTree());
            boolean treeChanged = ExpressionParserManager.reparseDoubleQuotedIdentifiers(ffTree, true);
            if( treeChanged )
            {
	            ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
	            refVisitor.visit(ffTree);
	            boolean foundObjRef = false;
	            for( ObjectRefNode objRefNode : refVisitor.getObjectRefList() )
	            {

	                result = getXRef(objRefNode, oldXRefs, inScopeComponents, issues);
	            	if( result != null )
	            		foundObjRef = true;
	            }
	            
	            // If an object ref was found, then replace the column in the parse tree with the
	            // free form node.
	            if( foundObjRef )
	            {
	            	column.getParentNode().replaceChildNode(column, ffTree);
	            	return result;
	            }
            }
        }
        catch( Exception ex )
        {
        }
        
        if( keywordList.contains(column.toString()))
        {
        	// Do nothing, not part of the attributes really.
        }
        // The qualified column cannot be parsed.
        else if (column.getQualifiers().size() > 0)
        {
            String msg = "Could not parse column reference: " + column.toString();
            if (LOG.isLoggable(Level.FINE))
                LOG.fine(msg);

            // Print extended debug info if mDebugParser flag is on.
            if (mDebugParser && JAVA_LOGGER.isLoggable(Level.INFO))
            {
                String longMsg = "Available in-scope identifiers:\n";
                int attrMapIdx = 1;
                for (Map<String, MapAttribute> attrMap : attributeMaps)
                {
                    longMsg += "Attribute Map " + attrMapIdx++ + "\n";
                    
                    for (String attrKey : attrMap.keySet())
                    {
                        longMsg += attrKey + "\n";
                    }
                }
                
                JAVA_LOGGER.info(longMsg);
            }
            
            mContainsUnparsedIdentifiers = true;
            
            if (!mUnparsedIdentifierList.contains(column.toString()))
            	mUnparsedIdentifierList.add(column.toString());
        }

        return null;
    }
    
    /**
     * Builds the path specifier for the source attribute from the path elements named in the expression.
     * Path elements that cannot be identified are reported as issues and skipped.
     * @param issues issue list
     * @param sourceAttr source attribute
     * @param pathSpecStringList names of the path elements
     * @return the path specifier, or null if no path with more than one point can be built
     * @throws MappingException
     */
    public MapPathSpecifier getPathSpecifier(List<RootIssue> issues, MapAttribute sourceAttr, List<String> pathSpecStringList
                                      ) throws MappingException {
        
        if((pathSpecStringList == null) ||
             (pathSpecStringList.size() == 0)) {
            return null;
        } else {
            MapPathSpecifier result = new MapPathSpecifier(sourceAttr);
            MapComponentOwner compOwner = getComponentOwner();
            if (compOwner == null)
                return null;
            
            MapConnectorPoint endCP = null;
            
            for (String nextToken : pathSpecStringList) {
                MapConnectorPoint pathCP = null;
                IMapComponent pathComponent = compOwner.findComponent(nextToken);
                if (pathComponent != null) {
                    // A path component with more than one output is reported, but its first output
                    // is still used.
                    if (pathComponent.getOutputConnectorPointCount() > 1) {
                    	addRootIssue(issues, RootIssue.Level.ERROR, this, "IncorrectPathSpecifierComponent", 
                    				getOwner().getDisplayableObjectName(), getText(), nextToken);
                    }
                    
                    pathCP = pathComponent.getOutputConnectorPoint(0);
                }
                if (pathCP == null)
                    pathCP = compOwner.findConnectorPointByName(nextToken);

                if (pathCP == null) {
                	addRootIssue(issues, RootIssue.Level.ERROR, this, "NonexistentIdentifierInPathSpec", 
                				getOwner().getDisplayableObjectName(), getText(), nextToken);
                }
                
                // Check if the path is valid in terms of the components in scope.
                if (pathCP != null &&
                    getOwningComponent() != null &&
                    !getOwningComponent().equals(pathCP.getOwningComponent()) &&
                    !getOwningComponent().isInScope(pathCP.getOwningComponent()))
                {
                	addRootIssue(issues, RootIssue.Level.ERROR, this, "OutOfScopeIdentifierInPathSpec", 
                				getOwner().getDisplayableObjectName(), getText(), nextToken);
                    pathCP = null;
                }

                if (pathCP != null) {
                    result.addPoint(pathCP);
                    endCP = pathCP;
                }
            }
            
            // A single point is only the source attribute's own point, so it is not a real path
            // and null is returned.
            if (result.getPathCount() <= 1)
                return null;
            
            // Complete the path with the owning component's input point.
            try {
                addPathSpecifierEndPoint(result);
            } catch (AdapterException e) {
                throw new MappingException("MapExpression.ParseExpressionError", e);
            }
            return result;
        }
    }

    public MapConnectorPoint addPathSpecifierEndPoint(MapPathSpecifier pathSpec) throws AdapterException, MappingException {
    	MapConnectorPoint pathEndCP = pathSpec.getLastPathPoint();
    	if (pathEndCP != null) 
    	{
    		// Check the input points of the target
        	IMapComponent owningComp = getOwningComponent();
        	if (owningComp != null)
        	{
        		List<MapConnectorPoint> inputPoints = owningComp.getInputConnectorPoints();
        		for (MapConnectorPoint inputPoint : inputPoints)
        		{
        			if (pathEndCP.isInScopeFor(inputPoint))
        			{
        				pathSpec.addPoint(inputPoint);
        				return inputPoint;
        			}
        		}
        	}
    	}
    	return null;
    }

    
    private boolean isBadKey(String key, List<Map<String, MapAttribute>> attrMaps, List<RootIssue> issues) {
        IMapComponent comp1 = null;
        boolean badKey = false;
        for (Map<String, MapAttribute> attrMap : attrMaps) {
            // A key counts as ambiguous when its map entry is null, or when two maps give
            // attributes owned by components with different global ids. key.substring assumes the
            // key contains a ".".
            if (attrMap.containsKey(key)) {
                if (attrMap.get(key) == null) {
                    badKey = true;
                } else {
                    IMapComponent comp2 = attrMap.get(key).getOwningComponent();
                    if (comp1 == null) {
                        comp1 = comp2;
                    } else {
                        if (!comp2.getGlobalId().equals(comp1.getGlobalId())) {
                            badKey = true;
                        }
                    }
                }
                if (badKey) {
                	JAVA_LOGGER.warning("Cannot parse identifier '" + key + "' because there are multiple instances of " + key.substring(0, key.lastIndexOf(".")) + " in the map.");
                	addRootIssue(issues, RootIssue.Level.ERROR, this, MSG_KEY_SAME_KEY_MULTIPLE_COMP, key, key.substring(0, key.lastIndexOf(".")));
                	return true;
                }
            }
        }
        
        return false;
    }
    
    private MapAttribute findAttr(Map<String, MapAttribute> attributeMap, String key, boolean badKey) {
    	
        if (badKey) return null;
        
        if (attributeMap.get(key) != null)
            return attributeMap.get(key);
        
        // If there is no direct match, then try matching ignoring case.
        for (String mapKey : attributeMap.keySet()) {
        	if (mapKey.equalsIgnoreCase(key)) {
                return attributeMap.get(mapKey);
        	}
        }
        
        return null;
    }
    
    /**
     * Gets the list of unparsed identifiers for the expression, if it was parsed.
     * @see mContainsUnparsedIdentifiers 
     * @see mUnparsedIdentifierList
     * @return List of unparsed identifiers.
     */
    public List<String> getUnparsedIdentifiers() {
        
        return mUnparsedIdentifierList;
    }
    
    /** 
     * Creates a new cross reference to an attribute, or reuses an existing one for the same attribute and path. 
     */
    protected MapExpressionXRef createMapExpressionXRef(MapAttribute sourceAttribute, MapPathSpecifier refPath, ColumnNode column, List<MapExpressionXRef> oldXRefs, String prefixText)
        throws MappingException 
    {
        MapAttributeWithPath sourceAttrWithPath = new MapAttributeWithPath(sourceAttribute, refPath);
        
        // Scan for existing references.
        for (MapExpressionXRef xref : mCrossReferences)
        {
        	// Reuse the ref for matching references, if the paths match.
        	if(sourceAttrWithPath.equals(xref.getReferencedAttributeWithPath()))
        	{
        	    String xrefKey = xref.getRefKey();
        	    // An xref is renumbered only the first time it is reused in a parse, when it is
        	    // taken out of oldXRefs. Later uses of the same attribute share its key. Transient
        	    // expressions keep their old key.
        	    if (oldXRefs.contains(xref)) {
        	        oldXRefs.remove(xref);
        	        if (!isTransientExpression()) {
        	            xrefKey = "R" + mNextRefKey++;
        	            xref.setRefKey(xrefKey);
        	        }
        	        mCrossReferenceMap.put(xrefKey, xref);
        	    }
                column.setXRefKey(xrefKey);
                xref.setReferencePathSpec(refPath);
                sourceAttribute.addForwardReference(xref);
                if(LOG.isLoggable(Level.FINE))
                    LOG.fine("Re-using expression xref: " + xref.toString());
                return xref;
        	}
        }

        // mNextRefKey++ happens after the key text is built. For example, with two xrefs already
        // made, the new key is R2 and the counter becomes 3.
        MapExpressionXRef result = new MapExpressionXRef(this, sourceAttribute, refPath, column.toString(), "R" + mNextRefKey++);
        if(LOG.isLoggable(Level.FINE))
            LOG.fine("Adding expression xref: " + result.toString());
        column.setXRefKey(result.getRefKey());
        
        // Persist the source attribute through its owning connector point.
        if(sourceAttribute.getOwningConnectorPoint() != null) {
            sourceAttribute.getOwningConnectorPoint().persistAttribute(sourceAttribute);
        }
        
        // Only add reference to children if the expression is not transient.
        if (!isTransientExpression()) {
            mCrossReferences.add(result);
        }
        mCrossReferenceMap.put(result.getRefKey(), result);

        // Insert the prefix text before the column node.
        if (prefixText != null && prefixText.length() > 0 && mParseTree != null)
        {
        	ExpressionNode columnParent = mParseTree.getParentInTree(column);
	        
        	// Insert the new node
	        if (columnParent != null)
	        {
	        	columnParent.insertChildNodeBefore(column, new StringNode(prefixText));
	        }
        }
        
        return result;
    }
    
    /** 
     * Creates a new cross reference to a component in the mapping, or reuses an existing one. 
     */
    protected MapExpressionXRef createMapExpressionXRef(

        // Target reference object
    	MapComponent refComponent,
        
        // Relevant information in the source column node of the parse tree
    	ColumnNode column,
    	List<MapExpressionXRef> oldXRefs,
    	
    	String prefixText)
    		
        throws MappingException 
    {
        // Scan for existing references
        for (MapExpressionXRef xref : mCrossReferences)
        {
            if(refComponent.equals(xref.getReferencedObject()))
            {
                String xrefKey = xref.getRefKey();
                if (oldXRefs.contains(xref)) 
                {
                    oldXRefs.remove(xref);                    
                    
                	if (!isTransientExpression()) 
                	{
                    	xrefKey = "R" + mNextRefKey++;
                    	xref.setRefKey(xrefKey);
                	}
        	        mCrossReferenceMap.put(xrefKey, xref);
                }
                
                column.setXRefKey(xrefKey);
                
                // Insert the prefix text before the column node.
                if (prefixText != null && prefixText.length() > 0 && mParseTree != null) 
                {
                    ExpressionNode columnParent = mParseTree.getParentInTree(column);
                    columnParent.insertChildNodeBefore(column, new StringNode(prefixText));
                }
                
            	return xref;
            }
        }

        MapExpressionXRef result = 
            new MapExpressionXRef(this, (IExpressionReferencedObject) refComponent, column.toString(), "R" + mNextRefKey++);
        
        column.setXRefKey(result.getRefKey());
        
        // Only add reference to children if the expression is not transient.
        if (!isTransientExpression()) {
            mCrossReferences.add(result);
        }
        mCrossReferenceMap.put(result.getRefKey(), result);
        return result;
    }
    
    protected MapExpressionXRef getXRef(ObjectRefNode objRefNode, List<MapExpressionXRef> oldXRefs, List<IMapComponent> inScopeComponents, List<RootIssue> issues) 
        throws 
            MappingException, AdapterException
    {
        // inScopeComponents is not used here.
        return createMapExpressionXRef(objRefNode, oldXRefs, issues);
    }
    
    /** 
     * Creates a new cross reference to a model object (sequence or variable) named by the object reference node, 
     * or reuses an existing one. 
     */
    protected MapExpressionXRef createMapExpressionXRef(ObjectRefNode objRefNode, List<MapExpressionXRef> oldXRefs, List<RootIssue> issues) 
        throws 
            MappingException, AdapterException {
        
        // We need the map root container to be able to look up the object.
        MapRootContainer mapRootContainer = null;
        IMapRootContainer imapRootContainer = getMapRootContainer();
        
        if (imapRootContainer != null) {
            if (imapRootContainer instanceof MapRootContainer)
                mapRootContainer = (MapRootContainer) imapRootContainer;
            else if (imapRootContainer instanceof Mapping)
                mapRootContainer = ((Mapping)imapRootContainer).getRootContainer();
        }
        
        IModelObject modelObj = findModelObjectForNode(mapRootContainer, isSettingText, getAdapter(), objRefNode, getProject());
        if(modelObj == null)
        {
            String qualifiedNameOrig = objRefNode.getQualifiedName();
            addRootIssue(issues, RootIssue.Level.WARNING, "Cannot find mapping model object with name: " + qualifiedNameOrig);
            return null;
        }
        
        objRefNode.setReferencedObject(modelObj);
        
        // Scan for existing references
        for (MapExpressionXRef xref : mCrossReferences)
        {
            Object exprRefObj = xref.getReferencedObject();
            if (exprRefObj instanceof MapReference)
                exprRefObj = ((MapReference)exprRefObj).getReferencedObject();
            
            String xrefKey = xref.getRefKey();
            if(modelObj.equals(exprRefObj)) {
                if (oldXRefs.contains(xref)) {
                    oldXRefs.remove(xref);
                    // Unlike the other create methods, this one checks the root container directly
                    // and will fail if the container is null.
                    if (!getRootContainer().isTransientMapping()) {
                        xrefKey = "R" + mNextRefKey++;
                        xref.setRefKey(xrefKey);
                    }
                    mCrossReferenceMap.put(xrefKey, xref);
                }
                objRefNode.setXRefKey(xrefKey);
                return xref;
            }
        }

        MapExpressionXRef result = 
            new MapExpressionXRef(this, modelObj, objRefNode, "R" + mNextRefKey++);
        
        objRefNode.setXRefKey(result.getRefKey());

        // Only add reference to children if the expression is not transient.
        if(!isTransientExpression())
          mCrossReferences.add(result);
        mCrossReferenceMap.put(result.getRefKey(), result);

        return result;
    }
    protected MapExpressionXRef getXRef(FunctionNode functionNode, IMapRootContainer mapRoot, List<MapExpressionXRef> oldXRefs, List<RootIssue> issues)
    throws AdapterException, MappingException 
    {
        String functionCallName = functionNode.getName();
        List<String> qualifiers = functionNode.getQualifiers();
        String funcQualifier = functionNode.getQualifier();
        
        // If there are more than 1 qualifiers, then get the first two qualifiers 
        // as a column reference, and the other qualifiers as the function qualifiers.
        if (qualifiers.size() > 1)
        {
            Vector<String> colQuals = new Vector<String>();
            colQuals.add(qualifiers.get(0));
            
            ColumnNode colNode = new ColumnNode(qualifiers.get(1), colQuals);
            MapExpressionXRef xref = getXRef(colNode, oldXRefs, null, issues);
            
            // If xref found for the column, then function qualifier text is the remaining qualifiers.
            if (xref != null)
            {
                funcQualifier = "";
                for (int i=0; i < qualifiers.size(); i++)
                {
                    if (i==0 || i==1)
                        continue;
                    
                    if (funcQualifier.length() > 0)
                        funcQualifier = funcQualifier + ".";
                    funcQualifier = funcQualifier + qualifiers.get(i);
                }
            }
        }
        
        List<UserFunctionInfo> ufInfoList = mapRoot.getUserFunctionInfos(funcQualifier, 
            functionCallName, functionNode.getParameters() == null ? 0  :
                functionNode.getParameters().getExpressionCount(), null);
                
        if((ufInfoList != null) && !(ufInfoList.isEmpty()))
        {
            
            IModelObject userFunction = null;
            
            for (UserFunctionInfo ufInfo : ufInfoList) {
                userFunction = ufInfo.getFunction().getModelObject();
                if (userFunction != null) break;
            }
            
            if (userFunction == null) return null;
            
            // Scan for existing references
            for (MapExpressionXRef xref : mCrossReferences)
            {
                IExpressionReferencedObject referencedObj = xref.getReferencedObject();
                if (referencedObj instanceof MapReference) {
                    IModelObject referencedModelObj = ((MapReference)referencedObj).getReferencedObject();
                    if (userFunction.equals(referencedModelObj)) {
                        String xrefKey = xref.getRefKey();
                        if(oldXRefs.contains(xref)) {
                            oldXRefs.remove(xref);
                            if (!isTransientExpression()) {
                                xrefKey = "R" + mNextRefKey++;
                                xref.setRefKey(xrefKey);
                            }
                            mCrossReferenceMap.put(xrefKey, xref);
                        }
                        functionNode.setXRefKey(xrefKey);
                        return xref; 
                    }
                }
            }
            
            MapExpressionXRef result = 
                new MapExpressionXRef(this, userFunction, functionCallName, "R" + mNextRefKey++);
            functionNode.setXRefKey(result.getRefKey());
            if (!isTransientExpression())
                mCrossReferences.add(result);
            mCrossReferenceMap.put(result.getRefKey(), result);
            
            return result;
        }
        
        return null;
    }

    /**
     * Find a model object based on the given expression node
     * 
     * @param mapRootContainer MapRootContainer object
     * @param isSettingText Whether expression text is being set
     * @param adapter Model access adapter
     * @param objRefNode Expression object reference node
     * @param project Project to search from
     * @return Model object
     * @throws AdapterException
     */
    public static IModelObject findModelObjectForNode(MapRootContainer mapRootContainer, boolean isSettingText, AdapterBase adapter, ObjectRefNode objRefNode, IProject project) throws AdapterException {
        String qualifier = objRefNode.getQualifier();
        String qualifiedNameOrig = objRefNode.getQualifiedName();
        String testQualifier = "";
        String qualifiedName = null;

        // Add project code as a qualifier if no qualifier was specified.
        if(qualifier == null || qualifier.length() == 0) {
            if(project != null)
                testQualifier = project.getCode() + ".";
            // Without an explicit qualifier the project code is put in front. For example, if the
            // project code is P, then SEQ1 becomes P.SEQ1. The name without the prefix is still
            // tried as a fallback.
            qualifiedName = testQualifier + objRefNode.getQualifiedName();
            objRefNode.setIsExplicitQualifier(false);
        }
        else {
            qualifiedName = testQualifier + objRefNode.getQualifiedName();
            objRefNode.setIsExplicitQualifier(true);
        }

        String refObjGuid = null;
        IModelObject modelObj = null;
        try {
            // Use the root container's lookup table when available.
            if(mapRootContainer != null && mapRootContainer.isModelObjectLookupAvailable()) {
                String projectCode = null;
                if (project != null)
                    projectCode = project.getCode();
                modelObj = mapRootContainer.lookUpSequenceOrVariable(projectCode, true, objRefNode.getReferenceName());
            }

            // && binds tighter than ||. The adapter is searched when the lookup table missed while
            // text is being set, or when no lookup table is available at all.
            if(modelObj == null && isSettingText || 
                    mapRootContainer == null || !mapRootContainer.isModelObjectLookupAvailable()) {
                String adapterInterfaceType = ISequence.class.getSimpleName();  
                modelObj = adapter.findModelObject(adapterInterfaceType, refObjGuid, qualifiedName);
                if(modelObj == null)
                  modelObj = adapter.findModelObject(adapterInterfaceType, refObjGuid, qualifiedNameOrig);
    
                adapterInterfaceType = IVariable.class.getSimpleName();
                if(modelObj == null)
                  modelObj = adapter.findModelObject(adapterInterfaceType, refObjGuid, qualifiedName);
                if(modelObj == null)
                  modelObj = adapter.findModelObject(adapterInterfaceType, refObjGuid, qualifiedNameOrig);
                
                // Save the model object to the look up table for future reference.  
                if(modelObj != null && mapRootContainer != null && mapRootContainer.isModelObjectLookupAvailable()) {
                    IProject proj = null;
                    if (modelObj instanceof ISequence) {
                        proj = ((ISequence) modelObj).getProject();
                    } else if (modelObj instanceof IVariable) {
                        proj = ((IVariable) modelObj).getProject();
                    }
                    mapRootContainer.addLookupEntry(proj == null ? "GLOBAL" : proj.getCode(), modelObj);
                }
            }
        } catch (Exception e) {
            throw new AdapterException("Failed to access model objects.", e);
        }
        
        return modelObj;
    }
    
    /** Gets a cross reference from the internal map for the given key. */
    public MapExpressionXRef getCrossReference(String key)
        throws MappingException, AdapterException
    {
        parseExpression();

        initCrossReferenceMap();
                
        return mCrossReferenceMap.get(key);
    }

    /** Gets a number of references in the expression.*/
    public int getReferenceCount() {
        
        return internalGetCrossReferences().size();
    }
    
    /** Gets a number of distinct references in the expression.*/
    public int getDistinctReferenceCount() {
        HashSet<MapExpressionXRef> set = new HashSet<MapExpressionXRef>();
        set.addAll(internalGetCrossReferences());
        return set.size();
    }
    
    /**
     * Returns the list of all referenced objects of this expression. 
     * If no references are found then an empty list is returned.
     */
    public List<IExpressionReferencedObject> getReferencedObjects() {
        
        List<MapExpressionXRef> xrefList = internalGetCrossReferences();
        List<IExpressionReferencedObject> result = new ArrayList<IExpressionReferencedObject>();
        
        if(xrefList == null)return result;
        
          for(MapExpressionXRef xref: xrefList)
            result.add(xref.getReferencedObject());
        
        return result;
    }
    
    /** 
     * Get all cross references for the expression.
     * @exception MappingException Fatal error when getting xrefs
     * @exception AdapterException Fatal error when getting xrefs
     */
    public List<MapExpressionXRef> getCrossReferences()
        throws MappingException, AdapterException 
    {
        return getCrossReferences(null);
    }

    /** 
     * Get cross references for the expression.
     * @param inScopeComponents Specifies the list of upstream components to use for resolving the 
     * object references in the expression.    If not specified (null), then the upstream list computed from the owning 
     * component and its inputs will be used.
     * @exception MappingException Fatal error when getting xrefs
     * @exception AdapterException Fatal error when getting xrefs
     */
    public List<MapExpressionXRef> getCrossReferences(List<IMapComponent> inScopeComponents)
        throws MappingException, AdapterException 
    {
    	List<RootIssue> issues = new ArrayList<RootIssue>();
    	
        // Force parse of tree.
        parseExpression(inScopeComponents, issues);
        
        return internalGetCrossReferences();
    }
    
    public List<MapExpressionXRef> internalGetCrossReferences() {

        List<MapExpressionXRef> result = new ArrayList<MapExpressionXRef>();
        // Transient mapping does not use mCrossReferences and must use mCrossReferenceMap instead.
        if (getRootContainer() != null && getRootContainer().isTransientMapping()) {
            initCrossReferenceMap();
            result.addAll(mCrossReferenceMap.values());
        }
        else {
            result.addAll(mCrossReferences);
        }
      
        // Sort the list by xref key name so that we get the same order of the cross reference list in the return value.
        Collections.sort(result, new Comparator<MapExpressionXRef>() 
        { 
            @Override
            public int compare(MapExpressionXRef o1, MapExpressionXRef o2) {
                String k1 = o1.getRefKey();
                String k2 = o2.getRefKey();
                if (k1 != null) {
                    return k1.compareTo(k2);
                }
                else if (k2 != null) {
                    return -1;
                }
                else {
                    return 0;
                }
            }
        });

        return result;
    }

    public Map<String, MapExpressionXRef> getCrossReferenceMap() {
        
        return mCrossReferenceMap;
    }
    
    public List<ExpressionParserManager.FunctionCallInfo> getFunctionCallList()
        throws MappingException, AdapterException
    {
        // Force parse of tree.
        parseExpression();
        
        return ExpressionParserManager.getFunctionCallList(mParseTree);
    }
    
    /** 
     * Parse the expression text (mText) if needed.
     */
    public ExpressionNode parseExpression() throws MappingException, AdapterException {

    	return parseExpression(null);
    }

    /** 
     * Parse the expression text (mText) if needed.
     * 
     * @param inScopeComponents Specifies the list of upstream logical components to use for resolving the 
     * object references in the expression.    If not specified (null), then the upstream list computed from the owning 
     * component and its inputs will be used.  If specified, the expression is always reparsed.
     */
    public ExpressionNode parseExpression(List<IMapComponent> inScopeComponents) throws MappingException, AdapterException {
     
    	return parseExpression(inScopeComponents, null);
    }
    
    /** 
     * Parse the expression text (mText) if needed.
     * 
     * @param inScopeComponents Specifies the list of upstream logical components to use for resolving the 
     * object references in the expression.    If not specified (null), then the upstream list computed from the owning 
     * component and its inputs will be used.  If specified, the expression is always reparsed.
     */
    public ExpressionNode parseExpression(List<IMapComponent> inScopeComponents, List<RootIssue> issues) throws MappingException, AdapterException {
     
        if(mNoParse)
            return null;
        
        boolean reparse = false;
        if (inScopeComponents != null)
            reparse=true;
        else if (mParseTree == null)
            reparse = true;
        else if (mIsParsed == false)
            reparse = true;
        else if (mText.hashCode() != mTextHash.intValue())
            reparse = true;
        
        if(reparse) {
            return internalParseExpression(inScopeComponents, issues);
        }
        else {
            // Keep it as-is if it was parsed before
            return mParseTree;
        }
    }
    
     public void invalidateExpression() 
     {
    	 mTextHash = 0;
     }
    
         
    /** 
     * Checks if this expression does not have any broken references
     * @exception MapComponentException
     * @exception AdapterException
     * @return true - if no broken references found
     * false - if this expression has a broken reference
     */
    public boolean checkReferences() 
        throws MappingException, AdapterException 
    {
        IMapComponent owningComponent = getOwningComponent();
        
        List<MapAttribute> upstreamAttributes = null;
    	
    	if (owningComponent != null)
    	{
    		upstreamAttributes = owningComponent.getUpstreamInScopeLeafAttributes();
    	}
        
        for (MapExpressionXRef xref : mCrossReferences)
        {
            if (!(xref.getReferencedObject() instanceof MapAttribute))
                continue;
            MapAttribute target = (MapAttribute)xref.getReferencedObject();
            
        	// The target no longer belongs to a connector point.
        	if (target.getOwningConnectorPoint() == null)
        	{
        		return false;
        	}
        	
        	// Check the target against the upstream attributes if they are available.
        	if (upstreamAttributes != null)
        	{
            	if(!upstreamAttributes.contains(target))
            	{
                    return false;
            	}
        	}
        }
        
        return true;
    }
    
    /**
     * Get owning component of the expression owner, or null if there is no expression owner.
     */
    public IMapComponent getOwningComponent() {
        
        if(getExpressionOwner() == null)
            return null;
        else
          return MapComponent.getOwningComponent(getExpressionOwner());
    }

    /** Gets the leaf component into which this expression is tied. */
    public IMapComponent getOwningLeafComponent() throws MappingException {
        
        if(getExpressionOwner() == null)
            return null;
        else {
            IMapExpressionOwner exprOwner = getExpressionOwner();
            if(exprOwner instanceof MapAttribute) {
                try {
                    exprOwner = getOwningAttribute().getLeafAttribute();
                } catch (AdapterException e) {
                    throw new MappingException("Cannot retrieve attribute owner for expression.", e);
                }
            }
            else if(exprOwner instanceof MapPhysicalExpression) {
              MapPhysicalExpression physExpr = (MapPhysicalExpression)exprOwner;
              MapPhysicalNode node = physExpr.getOwningNode();
              return node.getLogicalComponent();
            }
            return MapComponent.getOwningComponent(exprOwner);
        }
    }

    /** Gets the leaf connector point into which this expression is tied. */
    public MapConnectorPoint getOwningLeafConnectorPoint() throws MappingException {
        
        if(getExpressionOwner() == null)
            return null;
        else {
            IMapExpressionOwner exprOwner = getExpressionOwner();
            if(exprOwner instanceof MapAttribute) {
                try {
                    exprOwner = getOwningAttribute().getLeafAttribute();
                } catch (AdapterException e) {
                    throw new MappingException("Cannot retrieve attribute owner for expression.", e);
                }
            }
            else if(exprOwner instanceof MapPhysicalExpression) {
              MapPhysicalExpression physExpr = (MapPhysicalExpression)exprOwner;
              MapPhysicalNode node = physExpr.getOwningNode();
              return node.getLogicalConnectorPoint();
            }
            return MapConnectorPoint.getOwningConnectorPoint(exprOwner);
        }
    }
    
    /** Gets the attribute into which this expression is tied directly. */
    public MapAttribute getOwningAttribute() {
        
        IMapExpressionOwner owner = getExpressionOwner();
        if(owner instanceof MapAttribute)
          return (MapAttribute)owner;
        else
          return null;
    }

    /** Gets the property of which this expression is a value. */
    public Property getOwningProperty() {
        
        IMapExpressionOwner owner = getExpressionOwner();
        if(owner instanceof Property)
          return (Property)owner;
        else
          return null;
    }

    /**
     * Get the technology of the owning component's bound object location, or the generic 
     * technology if it cannot be determined.
     * 
     * @exception MapComponentException
     * @exception AdapterException
     * @return
     */
    public ITechnology getLogicalExpressionTechnology() throws MapComponentException, AdapterException {
        
        IMapComponent owningComponent = getOwningComponent();            
        ITechnology result = MappingGenericTechnology.getInstance(getAdapter());
        
        if(owningComponent == null)
          return result;
        
        Object boundObj = owningComponent.getBoundObject();
        
        if(boundObj instanceof IModelObjectWithLocation) {
          IModelObjectWithLocation modelObj = (IModelObjectWithLocation)boundObj;
          ILocation loc =  modelObj.getObjectLocation(owningComponent.getMapRootContainer().getDefaultContext());
          if (loc != null)
          {
              result = loc.getTechnology();
          }
        }
        
        return result;
    }
    
    /**
     * Get owning component owner
     * @exception MapComponentException Thrown if no expression owner
     * @return 
     */
    public MapComponentOwner getComponentOwner() throws MapComponentException {
    	
        if (getExpressionOwner() == null)
        {
        	throw new MapComponentException("MapExpression.NoExpressionError", toString());
        }
        else
    	{
                return MapComponentOwner.getComponentOwner(getExpressionOwner());
        }
    }

    /** 
     * Returns the expression owner (mExpressionOwner), restoring it from the concrete owner if needed.
     * */
    public IMapExpressionOwner getExpressionOwner() {
        
        getFromConcreteOwner();
        return mExpressionOwner;
    }

    /** Get owning map root container
     * 
     * @exception MapComponentException
     * @return 
     */
    public IMapRootContainer getMapRootContainer() throws MapComponentException {

    	if(root != null)
    		return root;
    	
        if(getExpressionOwner() == null)
            return null;
        
        return getExpressionOwner().getMapRootContainer();
    }

    /** 
     * Get the map of child expression points, if the expression owner is an attribute.
     * @return null if the expression owner is not an attribute, the attribute's expression map otherwise. 
     * @exception MapComponentException
     */
    public Map<MapConnectorPoint, MapExpression> getExpressionMap() throws MapComponentException
    {
    	if (!(getExpressionOwner() instanceof MapAttribute))
    		return null;
    	
    	MapAttribute attributeOwner = (MapAttribute) getExpressionOwner();
    	
    	return attributeOwner.getExpressionMap();
    }
    
    @Override
    public boolean validate(List<RootIssue> issues, boolean isVerbose) {
        
        boolean foundError = false;
        boolean parseDone = false;

        List<RootIssue> localIssues = new ArrayList<RootIssue>();
        
        try {
        	Date currentTime = new Date();
        	parseExpression(null, localIssues);
        	// A parse that really ran has a timestamp after currentTime. Otherwise the cached
        	// issues from the last parse stand in for fresh ones. When both times fall in the same
        	// millisecond, the check reads as "no parse".
        	parseDone = (mLastParseTimestamp==null) ? false:mLastParseTimestamp.after(currentTime);
        } catch (Exception ex) {
        	addRootIssue(localIssues, RootIssue.Level.ERROR, this, "ExceptionMessageKey", ex.getMessage());
            foundError = true;
        }
        
        // If no parse was done, copy the cached issues to the output.
        if(!parseDone) {
        	for(RootIssue cachedIssue: getCachedIssues()) {
        		if(cachedIssue.isInfo())
                    continue;
        		if(!localIssues.contains(cachedIssue))
        			localIssues.add(cachedIssue);
        	}
        	foundError = foundError || RootIssue.isErrorOrFatal(getCachedIssues());
        }
        
        // Include the verbose information to the information level message.
        if (isVerbose)
        {
        	String infoStr = "Expression: \n";
        	
            infoStr += RootIssue.getIndentString() + "\ttext='" + mText + "'\n";
            
            if (mExecuteOnHint != ExecuteOnLocation.NO_HINT)
        		infoStr += RootIssue.getIndentString() + "\texecute_on hint='" + mExecuteOnHint + "'\n";

            if (getExecuteOnLocationReference() != null) {
                try {
                    infoStr += RootIssue.getIndentString() + "\texecute on fixed location='" + getExecuteOnLocationName() + "'\n";
                } catch (Exception ex) {}
            }
            
        	infoStr += RootIssue.getIndentString() + "\tparsed text='" + mParsedText + "'";
        	
	        String pathStr;
	        	
        	List<MapExpressionXRef> xrefs = internalGetCrossReferences();
        		
        	for (MapExpressionXRef xref : xrefs)
        	{
        		if (xref.getReferencedObject() == null) {
        			addRootIssue(localIssues, RootIssue.Level.ERROR, this, 
        						"ExpressionCrossReferenceObjectIsNull", xref.getRefKey());
        			continue;
                }
        		pathStr = "";
        			
        		MapPathSpecifier pathSpec = xref.getPathSpecifier();
        			
        		MapAttribute refAttr = xref.getReferencedAttribute();
        		IMapComponent owningComp = getOwningComponent();
        			
        		try {
        		    if ((owningComp != null) && (refAttr != null) && 
        		        (owningComp.getAllPathsFrom(refAttr.getOwningConnectorPoint(), true).size() > 1))
        		    {
        				if (pathSpec != null)
        				{
        					pathStr = ": path=" + pathSpec.getMinimizedPathString();
        				}
        				else if (xref.getScopingInputPoint() != null)
        				{
        					pathStr = ": path=" + xref.getScopingInputPoint().getDisplayableObjectName();
        				}
        		    }
        		} catch (Exception ex) {}
        			
                infoStr += "\n" + RootIssue.getIndentString() + "\txref " + xref.getRefKey() + ": target="  + xref.getContextualName() + pathStr;
        	}
        	
            addRootIssue(localIssues, RootIssue.Level.INFO, infoStr);
        }
        
        issues.addAll(localIssues);
        
        return foundError;
    }
    
    @Override
    public String toString() {
        
        String result = this.getClass().getSimpleName() + "[" + getInternalId() + "]";
        result += " Owner: " + (getOwner() == null ? "null" : getOwner().toString());
        result += ", Text: " + mText;
        
        return result;
    }
    
    /**
     * Generate the text of the expression, using substitute values for attributes.  The substitute values are passed to the 
     * method in the form of a map of substitute texts, keyed by the attribute for which they should be used. 
     * 
     * @param substitutes Map of substitutes for the attributes whose names appear in the expression text.
     * This parameter cannot be null as the logic uses it without a null check.
     * 
     * @return code The expression, with substituted values for each attribute (if defined).  
     * Otherwise, the SQL access name of the attribute is used.
     */
    public String getExpressionText(Map<MapAttribute, String> substitutes)
    	throws MappingException, AdapterException
	{
    	String parsedText = getParsedText();
    	
    	String result = parsedText;
    	
    	// Replace all cross references in the expression as follows:
    	// If attribute reference, use substitute value (if defined) or the 
    	// raw access name if not.
    	// If object reference, use the original value in the expression text.
    	
    	Pattern p = Pattern.compile("[\\@\\#]\\{[\\w]+\\}");
    	
    	Matcher m = p.matcher(parsedText);
    	
    	// Iterate over all references
    	while (m.find())
    	{
    		String fullRefTemplate = m.group();
    		
    		String refMark = fullRefTemplate.substring(0, 1);
    		// For a match like "@{R3}", the mark is "@" and the key is "R3".
    		String refTemplate = fullRefTemplate.substring(2, fullRefTemplate.length()-1);
            MapExpressionXRef xref = getCrossReference(refTemplate);
            
    		String substituteText;
    		
    		if (xref.isAttributeReference())
    		{
                MapAttribute xrefAttr = xref.getReferencedAttribute();
    			if (xrefAttr == null) {
    				throw new ExpressionParseException("Expression cross reference target expected to be an attribute, but it is not.  Expression text:\n" +  
    												   parsedText + 
    												   "\nCross ref: " + xref.toString());
    			}
    			
    			// If undefined, then set the text to the attribute's access name.
                substituteText = substitutes.get(xrefAttr);
                if (substituteText == null)
    			    substituteText = xrefAttr.getSQLAccessName();
    		}
    		else
    		{
    		    // For object reference, just use the original definition.
    		    substituteText = xref.getOriginalRefText();
    		}
    		
    	    // Object references written with "#" keep their mark in the substituted text.
    	    if (refMark.equals("#")) {
              substituteText = "#" + substituteText;
            }

            // Quote the replacement text so that "\" and "$" are kept literally.
            result = result.replaceFirst("\\" + refMark + "\\{" + refTemplate + "\\}", Matcher.quoteReplacement(substituteText));
    	}
    	return result;
	}
        
    /**
     *  Handles an object change event (e.g. changes to attributes or components that can affect the expression).
     * 
     * <p>The event info may contain the REMOVE_REFERENCING_EXPRESSIONS element, which indicates that the expression 
     * text should be cleared if references were lost.
     * @param event MapChangeEvent
     */
    @Override
    public void handleMapChangeEvent(MapChangeEvent event)   
    {
        // Expressions react only after a change, never before it.
        if (event.getTime() == MapChangeEvent.EventTime.BEFORE) return;
		
        if (LOG.isLoggable(Level.FINEST)) {
            LOG.finest("MapExpression[" + getInternalId() + "].postMapChangeEvent: type=" + event.getType() + ",mContainsUnparsedIdentifiers=" + mContainsUnparsedIdentifiers);
        }

		try {
            if(event.getObject() != null) {
                // Events about other expressions are ignored, so one expression's change does not
                // set off a chain of reparses.
                if(event.getObject() instanceof MapExpression)
                    return;
            }
            
            if (event.getType() == MapChangeEvent.EventType.CREATE) 
            {
                // Reparse if some identifiers could not be resolved before.
                if (mContainsUnparsedIdentifiers) {
                    internalParseExpression(null, new ArrayList<RootIssue>());
                }
            }
            else if (event.getType() == MapChangeEvent.EventType.UPDATE)
            {
                fixExpressionText(false, false);
            } 
    		else if(event.getType() == MapChangeEvent.EventType.MINIMIZE_REF_TEXT)
            {
                fixExpressionText(true, false);
            } 
    		else if (event.getType() == MapChangeEvent.EventType.UPDATE_CHILD_CP)
            {
    			internalParseExpression(null, new ArrayList<RootIssue>());
    		} 
    		else if (event.getType() == MapChangeEvent.EventType.DELETE)
            {
                // If the scoping input point is deleted, just clear it.
                if( (event.getObject() instanceof MapConnectorPoint)  )
                {
                    MapConnectorPoint deletedPoint = (MapConnectorPoint)event.getObject();
                    if( deletedPoint.equals(getScopingInputPoint()) )
                    {
                        setScopingInputPoint(null);
                        return;
                    }
                }
                
                List<MapExpressionXRef> oldRefs = internalGetCrossReferences();
                
                // If component references are used and the deleted object is one of the referenced 
                // objects, then remove its text from the expression.
                if ((oldRefs.size() > 0) &&
                    (oldRefs.get(0).getReferencedObject() instanceof IMapComponent) )
                {
                    List<IExpressionReferencedObject> refObjs = getReferencedObjects();
                    
                    if (refObjs.contains(event.getObject()))
                    {
                        fixExpressionText(true, true);
                    }
                }
                
                internalParseExpression(null, new ArrayList<RootIssue>());
                
                List<MapExpressionXRef> newRefs = getCrossReferences();
                
                // If references were lost and requested by the event, then clear the expression.
                if ((newRefs.size() < oldRefs.size()) && (event.getInfo().indexOf(REMOVE_REFERENCING_EXPRESSIONS) >= 0) )
                {
                    internalSetText("", false, null);
                }
            }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

    /**
     * Check if the expression has a reference to a logical object.
     * Logical objects can be MapComponent, MapConnectorPoint and 
     * MapAttribute.
     * For referenced attributes, their connector point and component are checked too.
     * @param modelObj
     * @return
     * @throws MappingException
     * @throws AdapterException
     */
    public boolean hasReferenceTo(Object modelObj)
            throws MappingException, AdapterException {
        if (modelObj == null) return false;
        List<MapExpressionXRef> xrefs = getCrossReferences();
        for (MapExpressionXRef xref : xrefs) {
            IExpressionReferencedObject refObj =  xref.getReferencedObject();
            if (modelObj.equals(refObj)) return true;
            MapAttribute refAttr = xref.getReferencedAttribute();
            if (refAttr != null) {
                MapConnectorPoint refCP = refAttr.getOwningConnectorPoint();
                if (refCP.equals(modelObj)) return true;
                IMapComponent refComp = refCP.getOwningComponent();
                if (refComp.equals(modelObj)) return true;
            }
        }
        return false;
    }

    // Guards against reentrant parsing while the expression text is being fixed.
    @Transient
    private boolean mFixExpressionInProgress = false;
    
    /** 
     * Rebuilds the expression text from the parsed text and the cross references.
     */
    public String fixExpressionText() throws MappingException, AdapterException {
        
        return fixExpressionText(false, false);
    }
	
    /**
     * Rebuilds the expression text and notifies about the change.
     * 
     * @param minimizeRefText Whether to use the minimized reference text
     * @param removeMissingXRefText Whether to drop references to components that are to be deleted
     * @return
     * @throws MappingException
     * @throws AdapterException
     */
    public String fixExpressionText(boolean minimizeRefText, boolean removeMissingXRefText) throws MappingException, AdapterException {
        return fixExpressionText(minimizeRefText, removeMissingXRefText, true);
    }
    
	public String fixExpressionText(boolean minimizeRefText, boolean removeMissingXRefText, boolean callNotify) throws MappingException, AdapterException 
	{
		if (mParsedText == null ||
		    (	mParsedText.indexOf("@{") < 0  && 
		        mParsedText.indexOf("#{") < 0  &&
		        mParsedText.indexOf(":{") < 0))
		{
			return mText;
		}
		
		mFixExpressionInProgress = true;

		try  {
        
			String parsedText = mParsedText;
        
			StringBuffer resultBuffer = new StringBuffer();
        
			int charIndex = 0;
			int startRefIndex = 0;
			// endRefIndex starts at -1 so that the first piece of raw text begins at index 0.
			int endRefIndex = -1;
        
			while (true) 
			{
				int startAttrRefIndex = parsedText.indexOf("@{", endRefIndex);
				int startObjRefIndex1 = parsedText.indexOf("#{", endRefIndex);
				int startObjRefIndex2 = parsedText.indexOf(":{", endRefIndex);
				
				// Pick the minimum index of the reference marks.
				startRefIndex = getMinIndex(startAttrRefIndex, startObjRefIndex1, startObjRefIndex2);
				
				if (startRefIndex < 0)
				{
					break;
				}
				
				// Copy the raw text since the last reference.
				if (startRefIndex > endRefIndex + 1)
				{
					String rawText = parsedText.substring(endRefIndex + 1, 
											                             startRefIndex);
					
					// If a removed reference left a comma right before the following text, 
					// remove the extra comma.
					if ((resultBuffer.length() > 0) && 
						(resultBuffer.charAt(resultBuffer.length() -1 ) == ',') &&
						rawText.startsWith(","))
						rawText = rawText.substring(1);
					
					resultBuffer.append(rawText);
				}
				
				endRefIndex = parsedText.indexOf("}", startRefIndex);
				
				if (endRefIndex < 0)
				{
					break;
				}
				
				String refTemplate = 
				    parsedText.substring(startRefIndex + 2, endRefIndex);
				
				MapExpressionXRef xref = getCrossReference(refTemplate);
				
				if (removeMissingXRefText &&
					xref.getReferencedObject() != null &&
				    xref.getReferencedObject() instanceof IMapComponent)
				{
				    IMapComponent refComp = (IMapComponent)xref.getReferencedObject();
				    // A component marked for deletion is left out completely. Its key and braces
				    // are not copied.
				    if (refComp.getConcreteComponent().isToBeDeleted()) continue;
				}
				
				if (xref == null)
				{
					String msg = 
					    "Expression reference not found for index: " + refTemplate;
					JAVA_LOGGER.warning(msg);
					JAVA_LOGGER.warning("Existing references:");
					for (MapExpressionXRef xref2 : mCrossReferences)
						JAVA_LOGGER.warning(xref2.getRefKey() + ":" + xref2.getRefText());
					throw new ExpressionParseException(msg);
				}
					     
				resultBuffer.append(xref.getReferencePrefix());
				
				// If the reference is written with a schema, use the original reference text.
				if (isComponentReferencedWithSchema(parsedText, startRefIndex, endRefIndex))
				{
					resultBuffer.append(xref.getOriginalRefText());
				}
				else
				{
					if (minimizeRefText)
					{
						resultBuffer.append(xref.getMinimizedRefText());
					}
					else
		            {
		                IExpressionReferencedObject refObj = xref.getReferencedObject();
		                if (refObj instanceof MapComponent)
		                    resultBuffer.append(((MapComponent) refObj).getName());
		                else
		                    resultBuffer.append(xref.getRefText());
		            }
				}
				
				resultBuffer.append(xref.getReferenceSuffix());
			}
			
			// Copy the remaining parsed text.
			String rawText = parsedText.substring(endRefIndex + 1, parsedText.length());
			
			// If a removed reference left a comma right before the remaining text, 
			// remove the extra comma.
			if ((resultBuffer.length() > 0) && 
				(resultBuffer.charAt(resultBuffer.length() -1 ) == ',') &&
				rawText.startsWith(","))
				rawText = rawText.substring(1);
			
			resultBuffer.append(rawText);
			
			String oldText = mText;
			
			mText = resultBuffer.toString();
			
			// A changed text invalidates the hash so that the next parse is a full one.
			if ((mText != null) && !(mText.equals(oldText)))
			{
				invalidateExpression();
			}
        
			if (callNotify) notifyAfterExpressionChanged();
		}
		finally {
			mFixExpressionInProgress = false;
		}
	
		return mText;
	}
	
	private boolean isComponentReferencedWithSchema(String parsedText, int startRefIndex, int endRefIndex)
	{
		// Example: in "A.[@{R0}]" the reference is written with a schema, so the original
		// reference text is kept.
		if (startRefIndex < 2 || parsedText.length() < (endRefIndex+2))
			return false;
		// Check for ".[" and "]"
		else if (parsedText.substring(startRefIndex-2, startRefIndex).equals(".[") && 
				parsedText.substring(endRefIndex+1, endRefIndex+2).equals("]"))
			return true;
		
		return false;
	}
	
	/**
	 * Negative values mean "not found". The result is the smallest non-negative index, or -1 if
	 * none is found.
	 */
	private int getMinIndex(int i1, int i2, int i3)
	{
		int result;
		if (i1 < 0) i1 = Integer.MAX_VALUE;
		if (i2 < 0) i2 = Integer.MAX_VALUE;
		if (i3 < 0) i3 = Integer.MAX_VALUE;
		
		result = Math.min(i1, i2);
		result = Math.min(result, i3);
		
		if (result == Integer.MAX_VALUE) result = -1;
		
		return result;
	}
	
	private void notifyAfterExpressionChanged()
	{
		try {
			
			MapComponent comp = (MapComponent) getOwningComponent();
			if (comp != null)
				comp.afterExpressionChanged(this);
			
			// Post the property change if the expression is a property value.
			Property owningProp = getOwningProperty();
			if (owningProp != null)
			{
				PropertyOwner propOwner = owningProp.getPropertyOwner();
				IMapComponent propOwnerComp = MapComponent.getOwningComponent(propOwner);
				if (propOwnerComp != null)
				{
			        propOwnerComp.getConcreteComponent().handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.UPDATE, owningProp));
	
			        propOwnerComp.getDelegate().afterPropertyChange(owningProp, null, this);
				}
			}
			
			// Now post the expression change for an attribute on an input point.
			MapAttribute attr = getOwningAttribute();
			
			if ((attr != null) && attr.getOwningConnectorPoint().isInputPoint())
			{
				IMapComponent attrOwnerComp = attr.getOwningComponent();
				if (attrOwnerComp != null)
				{
					attrOwnerComp.getConcreteComponent().handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.UPDATE, this));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
	
    /**
     * Check the expression and find out if it contains an aggregation function.
     * @param techno
     * @return
     * @throws MappingException
     * @throws AdapterException
     */
    public boolean containsAggregationFunction(ITechnology techno)
            throws MappingException, AdapterException {
        return containsAggregationFunction(techno, AggregationFunctionType.ALL);
    }

    /**
     * Check the expression and find out if it contains a window function.
     * @param techno
     * @return
     * @throws MappingException
     * @throws AdapterException
     */
    public boolean containsWindowFunction(ITechnology techno)
            throws MappingException, AdapterException {
        return containsAggregationFunction(techno, AggregationFunctionType.WINDOW);
    }
    
    /**
     * Check the expression and find out if it contains an aggregation function used for GROUP BY only.
     * Expressions with an OVER function are not counted.
     * 
     * @param techno
     * @return
     * @throws MappingException
     * @throws AdapterException
     */
    public boolean containsGroupByAggregationFunction(ITechnology techno)
            throws MappingException, AdapterException {
        return containsAggregationFunction(techno, AggregationFunctionType.AGGREGATION);
    }
    
    public enum AggregationFunctionType {
        AGGREGATION,
        WINDOW,
        ALL
    }
    
    public boolean containsAggregationFunction(ITechnology techno, AggregationFunctionType type)
            throws MappingException, AdapterException {
        if (techno == null)
            techno = MappingGenericTechnology.getInstance(getAdapter());
        List<String> aggFnList = techno.getAggregateFunctionList();
        ExpressionNode rootNode = parseExpression();
        ExpressionRefVisitor visitor = new ExpressionRefVisitor();
        visitor.visit(rootNode);
        
        // Collect the parent nodes of SELECT and FROM keywords, so that functions 
        // inside sub-selects are ignored.
        boolean isKeySensitive = false;
        if (techno.getDefaultLanguageImpl() != null)
            isKeySensitive = techno.getDefaultLanguageImpl().isKeywordsCaseSensitive();
        List<ColumnNode> columnNodes = visitor.getColumnList();
        List<ExpressionNode> selectKeywordParentNodes = new ArrayList<ExpressionNode>();
        for (ColumnNode columnNode : columnNodes) {
            if ( (isKeySensitive && "SELECT".equals(columnNode.getFullColumnNameWithPath())) || 
                 (isKeySensitive && "FROM".equals(columnNode.getFullColumnNameWithPath()))  ||
                 (!isKeySensitive && "SELECT".equalsIgnoreCase(columnNode.getFullColumnNameWithPath()) ) || 
                 (!isKeySensitive && "FROM".equalsIgnoreCase(columnNode.getFullColumnNameWithPath())) ) {
                ExpressionNode parentNode = columnNode.getParentNode();
                selectKeywordParentNodes.add(parentNode);
                if (parentNode != null && 
                    (parentNode.getParentNode() instanceof FreeFormExpression || 
                     parentNode.getParentNode() instanceof ExpressionListNode)) {
                    selectKeywordParentNodes.add(parentNode.getParentNode());
                }
            }
        }
        
        List<FunctionNode> funcNodes = visitor.getFunctionList();
        boolean functionFound = false;
        Iterator<FunctionNode> funcNodeIterator = funcNodes.iterator();
        FunctionNode funcNode = null;
        while (!functionFound && funcNodeIterator.hasNext()) {
            funcNode = funcNodeIterator.next();
            if ( (type ==  AggregationFunctionType.WINDOW) && funcNode.getName().equalsIgnoreCase("OVER") ||
                 (isKeySensitive && aggFnList.contains(funcNode.getName())) || 
                 (!isKeySensitive && (aggFnList.contains(funcNode.getName()) || 
                                      aggFnList.contains(funcNode.getName().toUpperCase())) ) ) {
                boolean functionInSelect = false;
                ExpressionNode exprNode = funcNode.getParentNode();
                while(exprNode != null && !functionInSelect) {
                    if (selectKeywordParentNodes.contains(exprNode)) {
                        functionInSelect = true;
                    } else {
                        exprNode = exprNode.getParentNode();
                    }
                }
                
                if (!functionInSelect) {
                    functionFound = true;
                }
            }
        }
        
        // WINDOW needs an OVER call after the first function found. The iterator carries on from
        // where the first search stopped.
        if (functionFound && type ==  AggregationFunctionType.WINDOW) {
            functionFound = false;
            while(funcNodeIterator.hasNext()) {
                funcNode = funcNodeIterator.next();
                
                if ( funcNode.getName().equalsIgnoreCase("OVER") ) {
                    functionFound = true;
                    break;
                }
            }
        }
        
        // AGGREGATION rejects any expression that has an OVER call anywhere.
        if (functionFound && type ==  AggregationFunctionType.AGGREGATION) {
            funcNodeIterator = funcNodes.iterator();
            while(functionFound && funcNodeIterator.hasNext()) {
                funcNode = funcNodeIterator.next();
                
                if ( funcNode.getName().equalsIgnoreCase("OVER") ) {
                    functionFound = false;
                    break;
                }
            }
        }
        
        return functionFound;
    }
    
    /**
     * Get the languages implemented by the owning component's bound technology, or by the generic 
     * technology if there is none.
     * 
     * @return
     */
    public List<ILanguage> getLanguages()
            throws MapComponentException, AdapterException {
        ITechnology boundTechno = getOwningComponent().getBoundTechnology();
        if (boundTechno == null)
            boundTechno = MappingGenericTechnology.getInstance(getAdapter());
        List<ILanguage> result = new ArrayList<ILanguage>();
        result.addAll(boundTechno.getImplementedLanguages());
        
        return result;
    }
    
    /**
     * Get the execute on hint for the expression.
     * @return
     */
    public ExecuteOnLocation getExecuteOnHint() 
        throws MappingException
    {
        return mExecuteOnHint;
    }
    
    /**
     * Set the Execute on hint for the expression.
     */
    public void setExecuteOnHint(ExecuteOnLocation loc) 
        throws MappingException
    {
        if (getOwner() instanceof Property) 
            throw new MappingException("Execute on hint is not supported for property expressions.");
        mExecuteOnHint = loc;
    }
    
    /**
     * Set the fixed execute on location to the given location.
     * @throws AdapterException 
     * @throws MapComponentException 
     */
    public void setExecuteOnLocation(ILogicalSchema loc)
        throws MapComponentException, AdapterException {
        if (loc == null) {
            getRootContainer().setReferenceValue(this, "mExecuteOnLocation", null);
        } else { 
            getRootContainer().setReferenceValue(this, "mExecuteOnLocation", 
                getRootContainer().getReference(loc, null, isPersistent()));
        }
    }
    
    private MapReference getExecuteOnLocationReference() {
        return (MapReference)getValueHolderValue(mExecuteOnLocation);
    }
    
    /**
     * Get the fixed execute on location.
     * @return
     * @throws AdapterException 
     * @throws MapComponentException 
     */
    public ILogicalSchema getExecuteOnLocation()
        throws AdapterException, MapComponentException {
        if (getExecuteOnLocationReference() == null) {
            return null;
        } else {
            IModelObject locObj = getExecuteOnLocationReference().getReferencedObject();
            if (locObj instanceof ILogicalSchema) 
                return (ILogicalSchema) locObj;
            else 
                return null;
        }            
    }

    /**
     * Set the fixed location using a location name.
     * @param name
     * @throws AdapterException 
     * @throws MappingException 
     */
    public void setExecuteOnLocationByName(String name) 
        throws AdapterException, MappingException {
        if (name == null || name.length() == 0) { 
            setExecuteOnLocation(null);
            return;
        }
        ILocation loc = MappingUtils.findLocationByNameAndContext(getAdapter(), name, null);
        if (loc != null) 
            setExecuteOnLocation(loc.getLogicalSchema());
        else 
            setExecuteOnLocation(null);
    }
    
    /**
     * Get the execute on location name.
     */
    public String getExecuteOnLocationName() 
    	throws AdapterException, MapComponentException {
        ILogicalSchema executeOnLocation = getExecuteOnLocation();
        if (executeOnLocation == null) 
            return "";
        else 
            return executeOnLocation.getName();
    }
    
    protected List<String> getExecuteOnLocationDomainValues() 
        throws AdapterException {
        return MappingUtils.getAllLocationNames(getAdapter());
    }
    
    /**
     * Make sure the references for this expression have been created.
     */
    public void initializeReferences() throws MappingException, AdapterException {

        try {
        	parseExpression();
        } catch (ExpressionParseException parseEx) {
        	// If expression has a syntax error, then ignore it.
        	if(parseEx.isSyntaxError() && JAVA_LOGGER.isLoggable(Level.FINE))
        		JAVA_LOGGER.fine("Syntax error found in expression: " + toString());
        }    
        // Initialize all the cross references as well.
        for(MapExpressionXRef xref: mCrossReferences)
            xref.initializeReference();
    }
    
    /**
     * Check whether this expression is a single attribute reference.
     * @throws AdapterException 
     * @throws MappingException 
     */
    public boolean isSimpleExpression() throws AdapterException, MappingException {
        List<MapExpressionXRef> xrefs = getCrossReferences();
        // True only when the whole parsed text is one attribute reference, such as "@{R0}".
        return xrefs.size() == 1 && 
        	(mParsedText != null && mParsedText.matches("@\\{R[0-9]+\\}"));    
    }
    
    /**
     * Returns the displayable form of the object's name, built from the type name and 
     * the owner's displayable name.
     * 
     * @return String Short version (displayable form) of the current object's name.
     */
    @Override
    public String getDisplayableObjectName() {
        return getDisplayableTypeName()+"("+getOwner().getDisplayableObjectName()+")";
    }

    /**
     * Returns the displayable form of the object's type.
     * 
     * @return String User readable form of the object's type.
     */
    @Override
    public String getDisplayableTypeName() {
        return MappingUtils.getTranslatedString("Mapping_Expression");
    }
    
    /**
     * Get the technical description for this expression: the parsed text with each cross 
     * reference replaced by a readable description of the referenced object.
     * @return technical description, or null if an error occurs
     */
    public String getTechnicalDescription() {
        try {
        	
        	List<MapExpressionXRef> xrefs = getCrossReferences();
        	if (xrefs == null || xrefs.isEmpty())
                return "";
        	
            boolean is11g = false;
            if (getRootContainer() != null) {
            	is11g = getRootContainer().is11gMapping();
            	
            }
            
            Map<String, String> keyToVSName = null;
            if (is11g) {
            	keyToVSName = new HashMap<String, String>();
            	for (MapExpressionXRef xref : xrefs) {
            		String key = xref.getRefKey();
            		MapAttribute attribute = xref.getReferencedAttribute();
            		if (attribute == null) {
            			IExpressionReferencedObject refObj = xref.getReferencedObject();
            			if (refObj != null) {
            				ObjectRefNode refNode = null;
            				ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
            			refVisitor.visit(getParseTree());
            				List<ObjectRefNode> objRefNodes = refVisitor.getObjectRefList();
            				for (ObjectRefNode objRef : objRefNodes) {
            					if (objRef.getXRefKey().equals(xref.getRefKey())) {
            						refNode = objRef;
            						break;
            					}
            				}
            				
            				if (refNode != null && refNode.isExplicitQualifier())
            					keyToVSName.put(key, refNode.getQualifiedName());
            				else
            			keyToVSName.put(key, refObj.getName());
            			}
            		}
                }
            }
            
            
            String descAsString = getParsedText();
            for (MapExpressionXRef xref : xrefs) {
                String key = xref.getRefKey();                
                String formattedText = "";
                
                MapAttribute attribute = xref.getReferencedAttribute();
                if (attribute == null) {                
                    IExpressionReferencedObject refObj = xref.getReferencedObject();
                    if (refObj == null) {
                        continue;
                    }
                    formattedText = refObj.getQualifiedName();
                    
                    if (formattedText != null) {
                    	if (is11g) {
                    		// For 11g mappings, object references are shown with their qualified
                    		// name if it was written out, and with the plain object name
                    		// otherwise.
                    		descAsString = descAsString.replaceAll("[@]?\\{" + key + "\\}", keyToVSName.get(key));
                    	} else {
	                    descAsString = descAsString.replaceAll("[@,#,:]\\{" + key + "\\}_NEXTVAL",
	                                                           "[" + formattedText + "_NEXTVAL]");
	                    descAsString = descAsString.replaceAll("[@,#,:]\\{" + key + "\\}_CURRVAL",
	                                                           "[" + formattedText + "_CURRVAL]");
	                    descAsString = descAsString.replaceAll("[@,#,:]\\{" + key + "\\}",
	                                                           "[" + formattedText + "]");                        
                    }
                    }
                } else {                
                    // Referenced attribute exists
                    
                    String tableName = "";
                    String alias = "";
                    
                    MapComponent m = (MapComponent) attribute.getOwningComponent();
                    if (m != null) {
                        if (m.getComponentType().isDataStorageComponent()) {
                        tableName = m.getBoundObject().getName();
                        alias = m.getAlias();
                        }
                        else if (m.isSignatureOwnerHolder()) {
                            if (m.getMapRootContainer().is11gMapping())
	                        tableName = m.getDescription() == null ? m.getName() : m.getDescription();
	                    else
                        tableName = m.getName();
                            alias = m.getName();
                    }
                    else if ("SET".equals(m.getComponentTypeName())) {
                        tableName = m.getName();
                        alias = m.getName();
                    }
                    else if(attribute.getTechnicalDescription() != null && !	"".equals(attribute.getTechnicalDescription())){
                        formattedText = attribute.getTechnicalDescription();
                    }
                    else {
	                        if (m.getBoundObject() != null)
	                        tableName = m.getBoundObject().getName();
	                    else
	                        tableName = m.getName();                        
                        alias = m.getAlias();
                    }
                    }
                    
                    if("".equals(formattedText)) {
                        if(attribute.getBoundColumn() != null && attribute.getBoundColumn().getHeading() != null){
	                        // The text contains "].[" so that, once the caller wraps it in [ ],
	                        // the result reads [table (alias)].[column].
	                        formattedText = MessageFormat.format("{0} ({1})].[{2}",
	                                tableName,
	                                alias,
	                                attribute.getBoundColumn().getHeading());
                        } else {
                        formattedText = MessageFormat.format("{0} ({1})].[{2}", 
                                                             tableName, 
                                                             alias, 
                                                             attribute.getName());
                    }
                    }
                    descAsString = descAsString.replaceAll("[@,#,:]\\{" + key + "\\}", "[" + Matcher.quoteReplacement(formattedText) + "]");
                }
            }
            
        return descAsString;
        } catch (Exception e) {
        	JAVA_LOGGER.log(Level.WARNING, e.getMessage(),e);
        }
        return null;
    }
	

	@Override
	public String getDomainInterfaceType() {
		return IMapExpression.class.getName();
	}

    /**
     * The qualified name is the owner's qualified name followed by ".EXPRESSION" and, for an attribute 
     * owner, the index of the expression within the attribute's expressions.
     * @return
     */
    @Override
    public String getQualifiedName() {
        String indexSuffix = "";
        if (getOwningAttribute() != null) {
            MapAttribute owningAttr = getOwningAttribute();
            List<MapExpression> exprs = owningAttr.getExpressions();
            int exprIndex = exprs.indexOf(this);
            if (exprIndex >= 0)
                indexSuffix = Integer.toString(exprIndex);
        }
        
        return getExpressionOwner().getQualifiedName() + ".EXPRESSION" + indexSuffix;
    }
    
	//********************************************
    // IMapReferenceOwner implementation
    //********************************************
    @Override
    public List<MapReference> getAllMapReferences() {
        List<MapReference> result = new ArrayList<MapReference>();
        MapReference executeOnLocRef = getExecuteOnLocationReference();
        if (executeOnLocRef != null)
            result.add(executeOnLocRef);
        return result;
    }

    @Override
    public List<String> getAllMapReferenceNames() {
        List<String> result = new ArrayList<String>();
        result.add("mExecuteOnLocation");
        return result;
    }
    
    @Override
    public void setReferenceValue(String refName, MapReference value) {
        if ("mExecuteOnLocation".equals(refName))
            mExecuteOnLocation.setValue(value);
        else
            throw new RuntimeException("Reference name does not exist in class " + getClass().getName() + ":" + refName);
    }

    @Override
    public MapReference getReferenceValue(String refName) {
        if ("mExecuteOnLocation".equals(refName))
            return getExecuteOnLocationReference();
        else
            throw new RuntimeException("Reference name does not exist in class " + getClass().getName() + ":" + refName);
    }

    @Override
    public boolean isPersistentReferenceOwner() {
        return isPersistent();
    }

	private void addRootIssue(List<RootIssue> issues, RootIssue.Level level,
							  String messageKey) 
	{
		addRootIssue(issues, level, null, messageKey);
	}
	
	private void addRootIssue(List<RootIssue> issues, RootIssue.Level level,
			  				  Object errorObj, String messageKey, Object... args) 
	{
		RootIssue issue = new RootIssue(level, errorObj, messageKey, args);
		
		issues.add(issue);
		
		// Info issues are not cached
		if (!issue.isInfo())
			addCachedIssue(issue);
	}
	
	/** Indicates whether the expression is transient.  The expression is considered to be transient if 
	 * its root container is transient.
	 */
	private boolean isTransientExpression()
	{
		if (getRootContainer() == null) return false;
		
		return getRootContainer().isTransientMapping();
	}

	@Override
	public AdapterBase getAdapter() throws AdapterException {
		if(adapter != null)
			return adapter;
		return super.getAdapter();
	}

    /**
     * Gets this expression's root container.
     */
    @Override
    public MapRootContainer getRootContainer() {
        
    	// The container found through the owner comes first. The one passed to the constructor is
    	// used only for expressions that are not attached.
    	MapRootContainer rootContainer = super.getRootContainer();
    	
    	if(rootContainer != null)
    		return rootContainer;
    	else
    		return root;
    }
    
    /**
     * Returns the expressions project.
     * @return IProject object
     * @throws MapComponentException 
     */
    private IProject getProject() throws MapComponentException {
        return getMapRootContainer().getProject();
    }

    /** Sets the value of the mIsPersistent flag to the given value, unless the owning component 
     * is not persistent.
     * @param value 
     */
    public void setIsPersistent(boolean value) {
    	// A component that is not persistent keeps its expressions in their current state.
    	if (getOwningComponent() != null && 
    			getOwningComponent().getPersistentComponent().isPersistentComponent() == false)
    		return;
    	if (mIsPersistent == value) return;
        mIsPersistent = value;
        if (value)
            afterPersistExpression();
        else
            afterUnpersistExpression();
    }

    /**
     * Marks the expression as persistent and notifies all of its xrefs.
     */
    public void afterPersistExpression()
    {
        mIsPersistent = true;
        
        for (MapExpressionXRef xref : mCrossReferences)
        {
        	xref.afterPersistXRef();
        }
    }

    /**
     * Marks the expression as transient and notifies all of its xrefs.
     */
    public void afterUnpersistExpression()
    {
        mIsPersistent = false;
        
        for (MapExpressionXRef xref : mCrossReferences)
        {
        	xref.afterUnpersistXRef();
        }
    }
}
