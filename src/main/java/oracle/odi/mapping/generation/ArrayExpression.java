/*
 * Builds and renders SQL expression text for one mapping expression or attribute during
 * generation. A constructor resolves the source object into a template plus a child map. Each
 * cross-reference key maps to a redirected select item from the input queries, a nested
 * ArrayExpression, a string or the raw referenced object. getText then parses the template and
 * walks the parse tree, substituting each column and object reference from that map and adding
 * outer-join keywords for non-ordered join components. Other methods rewrite the expression above
 * an inline view, strip column prefixes on a clone, and maintain the static redirection map that
 * links referenced objects to their replacement select items.
 */
package oracle.odi.mapping.generation;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.IModelObjectReference;
import oracle.odi.domain.adapter.project.IMapExpression;
import oracle.odi.domain.adapter.project.IUserFunction;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapExpressionOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.exception.RMUnconnectedInputException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.ExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.mapping.physical.MapPhysicalColumn;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParserBase;

/**
 * An expression whose template holds reference keys resolved through the child map; as a select
 * item it reports itself as an array expression and returns null for the sub-query,
 * correlated-query and string-expression views.
 */
@AbstractSyntaxTree.ASTClass(descriptionKey="ASTClass.ArrayExpression")
@AbstractSyntaxTree.SubstitutionVariable(name="ATTR", type=MapAttribute.class)
public class ArrayExpression extends Expression implements IConditionItem, ITableFunctionParameter
{
  /**
   * Reports whether join conditions are rendered in ANSI form; while true, outer-join markers
   * parsed from the template are left out of the generated text.
   */
  public boolean isANSIJoinGenerate()
  {
    return mIsANSIJoinGenerate;
  }

  public void setIsANSIJoinGenerate(boolean isANSIJoinGenerate)
  {
    mIsANSIJoinGenerate = isANSIJoinGenerate;
  }

  private boolean mIsANSIJoinGenerate = false;

  /**
   * Maps each reference key of the template to what replaces it at generation time: a nested
   * ArrayExpression or other Expression, a MapAttribute, MapAttributeWithPath, MapPhysicalColumn,
   * CorrelatedQuery, String or referenced object.
   */
  private Map<String, Object> m_childMap;
  /**
   * Parse tree of the current template, rebuilt by getText, parseExpForInlineView and
   * removeColumnPrefix before each walk.
   */
  private ExpressionNode m_parseTree;

  /**
   * Output buffer reused by getText; its length is reset to zero on each call, so the text is
   * regenerated rather than appended.
   */
  private StringBuffer text = new StringBuffer();
  /**
   * Explicit alias; when null, getAlias falls back to the physical node's name.
   */
  private String m_alias = null;

  /**
   * Copy of the reusable-mapping signature-owner stack, handed on to nested expressions built for
   * unbound attributes.
   */
  private Stack<IMapSignatureOwnerHolder> mReusableMappingComponents = null;
  /**
   * Set once the stack above is fixed, so later initReusableMappingComponents calls leave it
   * unchanged and the first supplier wins.
   */
  private boolean mReusableMappingComponentsInitialized = false;

  private boolean m_nonOrderedJoin = false;

  /**
   * Set during text generation when a column writes an outer-join marker; hasNonOrderOuterJoin
   * reads it.
   */
  private boolean m_hasOuterJoinMarker = false;

  /**
   * Outer-join keyword placed next to columns of non-ordered components; replaced by the
   * technology's keyword, padded with spaces, when a technology is known.
   */
  private String m_nonOrderedSyntax = " (+) ";
  /**
   * Components on the optional side of a non-ordered join; columns owned by them, or by a source
   * of a join listed here, get the outer-join keyword.
   */
  private List<IMapComponent> m_nonOrderedComponents = null;

  private boolean mIsLookupRowMatchCondition = false;

  /**
   * Attributes referenced by the source expression, keyed by cross-reference key together with
   * their path; used only to find a column's owning component for outer-join marking.
   */
  private HashMap<String, MapAttributeWithPath> m_attributes;

  /**
   * Replacement built by modifyColumnExpressionWithAlias and read back through
   * getExpForInlineView.
   */
  private Expression m_newExpForInlineView = null;

  private MapPhysicalNode mPhysicalNode = null;
  
  private ITechnology mTechnology = null;
  
  private MapConnectorPoint mRefPoint = null;

  /**
   * Whether the physical node has an upstream split path; it decides how redirection-map entries
   * with differing paths are merged. Stays true until a physical node supplies a value.
   */
  private boolean mHasUpstreamSplitPath = true;

  /**
   * For Update generation only:  Map from SQL Column key to already generated SQL text.
   * Map key is not the combination of the table alias.Column but rather the combination of
   * the attribute path (e.g. m_SOURCE._a2m_REF._a2c_CUST) against which the update is applied,
   * plus the schema.table.column name (e.g. SRC_SCHMA.SRC_CUSTOMER.CUST_CODE).
   */
  private Map<String, String> columnRefKeyToGeneratedTextMap = null;

  /**
   * Marks a target expression; equals then skips the physical-node comparison.
   */
  private boolean mIsTargetExpression = false;
 
  /**
   * Builds directly from a template and an already resolved child map, without consulting any
   * input query.
   */
  public ArrayExpression(String template, Map<String, Object> childMap, IMappingObject sourceObj)
  {
    super(template, sourceObj);

    m_childMap = childMap;
  }
  
  /**
   * Copy constructor used for cloning; a null source yields an expression with template NULL and
   * an empty child map.
   */
  public ArrayExpression(ArrayExpression exp)
  {
    // The template starts as NULL and is replaced below, because the base constructor needs one
    // before the source is examined.
    super("NULL", (exp == null)?null:exp.getMappingObject());
    
    if (exp == null)
    {
      m_childMap = new LinkedHashMap<String, Object>();
      return;
    }
    setTemplate(exp.getTemplate());
    setRefObject(exp.getRefObject());
    setRefPath(new MapPathSpecifier(exp.getRefPath()));
    // The child and attribute maps are shared with the source, not copied; callers that modify the
    // clone's children, such as modifyColumnExpressionWithAlias and removeColumnPrefix, first give
    // it a new map through setChildMap.
    m_childMap = exp.getChildMap();
    m_attributes = exp.getAttributesWithPath();
    setNonOrderedJoin(exp.isNonOrderedJoinCondition());
    mIsLookupRowMatchCondition = exp.mIsLookupRowMatchCondition;
    m_nonOrderedComponents = new ArrayList<IMapComponent>();
    // setNonOrderedComponents assigns the list it receives, so the clone ends up holding the
    // source's own list object.
    setNonOrderedComponents(exp.getNonOrderedComponents());

    addAccompanyingExpressions(exp.getAccompanyingExpressions());
    // The reusable-component stack is copied into a new stack; the parse tree, outer-join flag,
    // column-key text map and target flag are not carried over.
    initReusableMappingComponents(exp.mReusableMappingComponents);
    setTargetColumnName(exp.getTargetColumnName());
    mTechnology = exp.getTechnology();
    mPhysicalNode = exp.mPhysicalNode;
    mHasUpstreamSplitPath = exp.mHasUpstreamSplitPath;
    m_alias = exp.m_alias;
    mIsANSIJoinGenerate = exp.isANSIJoinGenerate();
  }
  
  /**
   * Clones through the copy constructor, so the clone shares this expression's child map.
   */
  public ISelectItem cloneSelectItem()
  {
    return new ArrayExpression(this);
  }
  
  /**
   * Builds the expression for an attribute reached along a path, resolved against one input query;
   * a null query means no redirection takes place.
   */
  public ArrayExpression(MapPhysicalNode physNode, MapAttribute attr, MapPathSpecifier pathSpec, SqlQuery inputQuery) throws MappingException, GenerationException, AdapterException
  {
    this(physNode, attr, pathSpec, inputQuery, null);
  }

  public ArrayExpression(MapPhysicalNode physNode, MapAttribute attr, MapPathSpecifier pathSpec, SqlQuery inputQuery, String alias) throws MappingException, GenerationException, AdapterException
  {
    super("NULL", attr);
    m_alias = alias;
    internalInitArrayExpression(physNode, createQueryList(inputQuery), null, attr, pathSpec);
  }
  
  /**
   * Builds from a physical column using its owning node, referenced attribute and path, with the
   * node's logical connector point as end point for path matching during redirection.
   */
  public ArrayExpression(MapPhysicalColumn physCol, SqlQuery inputQuery) 
    throws MappingException, GenerationException, AdapterException
  {
    super("NULL", physCol);
    
    internalInitArrayExpression(physCol.getOwningNode(), 
      createQueryList(inputQuery), null, physCol.getReferencedAttribute(), 
      new MapPathSpecifier(physCol.getPathSpecifier()),
      physCol.getOwningNode().getLogicalConnectorPoint());
  }  

  /**
   * Builds from a mapping expression resolved against one input query.
   */
  public ArrayExpression(MapPhysicalNode physNode, IMapExpression mapExpr, SqlQuery inputQuery) throws MappingException, GenerationException, AdapterException
  {
    super("NULL", (IMappingObject)mapExpr);
    internalInitArrayExpression(physNode, createQueryList(inputQuery), null, (IMappingObject)mapExpr, null);
  }

  /**
   * As above, but the default template replaces the text when the expression refers to an
   * input-signature attribute with no expression, instead of failing.
   */
  public ArrayExpression(MapPhysicalNode physNode, IMapExpression mapExpr, String defaultTemplate,
                         SqlQuery inputQuery) 
    throws MappingException, GenerationException, AdapterException
  {
    super("NULL", (IMappingObject)mapExpr);
    setDefaultValueTemplate(defaultTemplate);
    internalInitArrayExpression(physNode, createQueryList(inputQuery), null, (IMappingObject)mapExpr, null);
  }

  /**
   * Resolves an attribute against several input queries whose redirection maps are merged.
   */
  public ArrayExpression(MapPhysicalNode physNode, MapAttribute attr, MapPathSpecifier pathSpec, List<SqlQuery> inputQueries) throws MappingException, GenerationException, AdapterException
  {
    super("NULL", attr);
    internalInitArrayExpression(physNode, inputQueries, null, attr, pathSpec);
  }

  public ArrayExpression(MapPhysicalNode physNode, IMapExpression mapExpr, List<SqlQuery> inputQueries) throws MappingException, GenerationException, AdapterException
  {
    super("NULL", (IMappingObject)mapExpr);
    internalInitArrayExpression(physNode, inputQueries, null, (IMappingObject)mapExpr, null);
  }
  
  /**
   * Variant with an explicit reusable-mapping stack; that stack takes precedence over the one the
   * physical node supplies.
   */
  public ArrayExpression(MapPhysicalNode physNode, MapAttribute attr, MapPathSpecifier pathSpec, List<SqlQuery> inputQueries, Stack<IMapSignatureOwnerHolder> rms) throws MappingException, GenerationException, AdapterException
  {
    super("NULL", attr);
    
    internalInitArrayExpression(physNode, inputQueries, rms, attr, pathSpec);
  }

  public ArrayExpression(MapPhysicalNode physNode, IMapExpression mapExpr, List<SqlQuery> inputQueries, Stack<IMapSignatureOwnerHolder> rms) throws MappingException, GenerationException, AdapterException
  {
    super("NULL", (IMappingObject)mapExpr);
    internalInitArrayExpression(physNode, inputQueries, rms, (IMappingObject)mapExpr, null);
  }

  /**
   * Delegates with no end point for path matching.
   */
  private void internalInitArrayExpression(MapPhysicalNode physNode, List<SqlQuery> inputQueries, Stack<IMapSignatureOwnerHolder> rms, IMappingObject vexprObj, MapPathSpecifier pathSpec) throws MappingException, GenerationException, AdapterException
  {
    internalInitArrayExpression(physNode, inputQueries, rms, vexprObj, pathSpec, null);
  }
  
  /**
   * Records the node, connector point and technology, then dispatches on the source object's type:
   * a physical expression uses its generated logical expression, a mapping expression is used as
   * is, an attribute is paired with its path, and any other object is cast to MapExpression.
   */
  private void internalInitArrayExpression(MapPhysicalNode physNode, List<SqlQuery> inputQueries, 
      Stack<IMapSignatureOwnerHolder> rms, IMappingObject vexprObj, MapPathSpecifier pathSpec,
      MapConnectorPoint endPoint) 
    throws MappingException, GenerationException, AdapterException
  {
    // Copying rms here and setting the initialized flag makes this stack win over the one init
    // would take from the physical node.
    if (rms != null)
    {
      mReusableMappingComponents = new Stack<IMapSignatureOwnerHolder>();
      mReusableMappingComponents.addAll(rms);
      mReusableMappingComponentsInitialized = true;
    }
    
    IMappingObject exprObj = vexprObj;
    setMappingObject(exprObj);
    mPhysicalNode = physNode;
    if (physNode != null)
    {
      mRefPoint = physNode.getLogicalConnectorPoint();
      mTechnology = physNode.getTargetLoadingTechnology();
    }
    
    if (exprObj instanceof MapPhysicalExpression)
    {
      MapPhysicalExpression physExpr = (MapPhysicalExpression)exprObj;
      init(physNode, physExpr.getGeneratedLogicalExpression(), inputQueries);
    }
    else if (exprObj instanceof MapExpression)
    {
      MapExpression mapExpr = (MapExpression)exprObj;
      init(physNode, mapExpr, inputQueries);
    }
    else if (exprObj instanceof MapAttribute)
    {
      MapAttribute attr = (MapAttribute)exprObj;
      // The end point is passed on only on this branch, for matching redirected items whose path
      // lacks it.
      init(physNode, new MapAttributeWithPath(attr, pathSpec), inputQueries, endPoint);
    }
    else
    {
      init(physNode, (MapExpression)exprObj, inputQueries);
    }
  }
  
  private void init(MapPhysicalNode physNode, MapExpression intfcExpr, List<SqlQuery> inputQueries) 
    throws MappingException, GenerationException, AdapterException
  {
    init(physNode, intfcExpr, inputQueries, null);
  }
  
  /**
   * Resolves a mapping expression into a template and children. Reusable components default to the
   * node's signature-owner holders, which take effect only if no stack was installed earlier.
   */
  private void init(MapPhysicalNode physNode, MapExpression mapExpr, List<SqlQuery> inputQueries, Stack<IMapSignatureOwnerHolder> pRmcs) throws MappingException, GenerationException, AdapterException
  {
    if (pRmcs == null)
    {
      pRmcs = physNode.getSignatureOwnerHolderComponents();
    }
    initReusableMappingComponents(pRmcs);
    
    mPhysicalNode = physNode;
    if (physNode != null)
    {
      mTechnology = physNode.getTargetLoadingTechnology();
      // The split-path flag must be known before the redirection maps are merged below.
      mHasUpstreamSplitPath = physNode.hasUpstreamSplitPath();
    }
    
    // A null expression leaves the template unchanged with an empty child map.
    if (mapExpr == null)
    {
      m_childMap = new LinkedHashMap<String, Object>();
      return;
    }

    // Children are gathered in local maps and assigned to the child and attribute map fields only
    // at the end.
    HashMap<String, Object> expChildren = new HashMap<String, Object>();
    HashMap<String, MapAttributeWithPath> attrChildren = new HashMap<String, MapAttributeWithPath>();

    Map<Object, List<ISelectItem>> refRedirectionMap = null;
    
    // The first query's redirection map becomes the accumulator; each later query's entries are
    // merged into it through putAllRedirectionMapItems under the node's split-path rule.
    if (inputQueries != null)
    {
      for (SqlQuery inputQuery : inputQueries)
      {
        if(refRedirectionMap == null)
        {
          refRedirectionMap = inputQuery.getRefRedirectionMap(mHasUpstreamSplitPath);
        }
        else
        {
          putAllRedirectionMapItems(refRedirectionMap, inputQuery.getRefRedirectionMap(mHasUpstreamSplitPath), mHasUpstreamSplitPath);
        }
      }
    }

    // When the expression's owner is a physical expression already produced by an input query, the
    // whole expression collapses to that item: template R0 with the single child R0.
    IMapExpressionOwner exprOwner = mapExpr.getExpressionOwner();
    if (exprOwner instanceof MapPhysicalExpression)
    {
      MapPhysicalExpression physExpr = (MapPhysicalExpression)exprOwner;
      if (physExpr != null)
      {
        ISelectItem redirectedItem = getRedirectionMapItem(refRedirectionMap, physExpr, null);
        if (redirectedItem != null)
        {
          String key = "R0";
          setTemplate(key);
          expChildren.put(key, redirectedItem);

          m_childMap = expChildren;
          m_attributes = attrChildren;

          return;
        }
      }
    }

    // Each cross-reference key is resolved in turn; the first matching branch below decides the
    // child value.
    List<MapExpressionXRef> xrefs = mapExpr.getCrossReferences();
    boolean setDefaultValueAsTemplate = false;

    for (MapExpressionXRef xref : xrefs)
    {
      String key = xref.getRefKey();
      IExpressionReferencedObject refObj = xref.getReferencedObject();
      MapPathSpecifier refPath = xref.getPathSpecifier();
      MapAttribute refAttr = xref.getReferencedAttribute();
      // Attributes held inside a nested input query are not derived again: the child becomes the
      // redirected item if one exists, else the attribute itself.
      if (refAttr != null)
      {
        if (!isAttrRedirectable(inputQueries, refAttr))
        {
          if (getRedirectionMapItem(refRedirectionMap, refAttr, refPath) != null)
          {
           expChildren.put(key, getRedirectionMapItem(refRedirectionMap, refAttr, refPath));
          }
          else
          {
            expChildren.put(key, refAttr);
          }
          continue;
        }

        // The path is copied before the owning connector point is prefixed, so the
        // cross-reference's own path object is not modified; the prefixed copy is also the one
        // used for the redirection lookup below.
        if (refPath != null)
        {
          refPath= new MapPathSpecifier(refPath);
          refPath.insertPointAtStart(refAttr.getOwningConnectorPoint());
        }

        attrChildren.put(key, new MapAttributeWithPath(refAttr, refPath));
      }

      ISelectItem redirectedItem = null;

      // Once a redirection map exists, a reference with a non-empty path must find a redirected
      // item; without a map, resolution falls through to the type checks.
      if (refRedirectionMap != null)
      {
        redirectedItem = getRedirectionMapItem(refRedirectionMap, refObj, refPath);
        if ((refPath != null) && !refPath.isEmptyPath() && (redirectedItem == null))
        {
          throw new MappingException("ArrayExpression.NoRedirectionMatchForPathSpecifier", 
                                     new String[] {xref.getDisplayableObjectName()});
        }
      }
      if (redirectedItem != null)
      {
        if (JAVA_LOGGER.isLoggable(Level.FINEST))
          JAVA_LOGGER.finest("Redirecting reference : " + refObj.toString() + "->" + redirectedItem.toString());

        expChildren.put(key, redirectedItem);
        continue;
      }
      else if (refObj instanceof MapAttribute)
      {
        MapAttribute xrefAttr = (MapAttribute)refObj;
        // An input-signature attribute's stored logical expression becomes the child; if the
        // attribute is also unbound, that entry is then replaced by a nested ArrayExpression
        // below.
        if (xrefAttr.getOwningComponent().isOfType("INPUTSIGNATURE"))
        {
          // At this point if the item is an inputsig we will consider
          // that we have reached the end of the RM/RMS chain.  So the
          // next thing needed is the logical expression currently 
          // stored in the input signature.
          if (   (xrefAttr.getExpression() == null)
              || (xrefAttr.getExpression().getText() == null)
              || (xrefAttr.getExpression().getText().length() <= 0))
          {
            // Special case when generating the RM/RMS.  Some expressions dropped down
            // from the mapping will have cross-references to inputsignature attributes.
            // If we have a default value template we take this template and substitute
            // this expression (which has no text).
            String defaultTemplate = getDefaultValueTemplate();
            // With a default template, the whole expression becomes that template with no children
            // and the remaining cross-references are skipped.
            if (defaultTemplate != null)
            {
              setTemplate(defaultTemplate);
              expChildren.clear(); // No template values to substitute (e.g. cross-refs to inputsig)
              setDefaultValueAsTemplate = true;
              break; // No need to process more cross-references.
            }
            
            // An error if we do not have a default value template.
            MapAttribute attr = mapExpr.getOwningAttribute();
            // The error names the owning attribute when there is one, otherwise the owning
            // component.
            if (attr != null)
            {
              // reporting cross-reference expression (where cross-ref is connected to by attribute)
              throw new RMUnconnectedInputException("RMInputSigNoRedir", mapExpr.getOwningAttribute().getFullName());
            }
            else
            {
              // reporting expression for component with no owning attribute (e.g. join)
              throw new RMUnconnectedInputException("RMInputSigNoRedir2", mapExpr.getOwningComponent().getName());
            }
          }
          expChildren.put(key, xrefAttr.getExpression());
        }
        // Unbound attributes are expanded recursively into a nested ArrayExpression over the same
        // queries and reusable-component stack.
        if (!(((MapAttribute)refObj).isBoundAttribute()))
        {
          ArrayExpression subExpr = new ArrayExpression(physNode, xrefAttr, refPath, inputQueries, mReusableMappingComponents);
          expChildren.put(key, subExpr);
          continue;
        }
      }
      else if (refObj instanceof MapReference)
      {
        IModelObject refModelObject = ((MapReference)refObj).getReferencedObject();
        // A user-function reference is kept as its reference text; this child map is then passed
        // to the user-function expansion step.
        if (refModelObject instanceof IUserFunction)
        {
          expChildren.put(key, xref.getRefText());
          continue;
        }
      }
      else if (refObj instanceof MapComponent)
      {
        // For mapping components (e.g. direct references to physical nodes), we create
        // an StringExpression to generate it, so that the correct fully-qualified (and 
        // alias) name can be generated.
        expChildren.put(key, new StringExpression(refObj.getName(), (IMappingObject)refObj));
        continue;
      }
      else if (refObj instanceof IExpressionReferencedObject)
      {
        int i = 0;
      }
      // Any reference not handled above, including a bound attribute with no redirection, is
      // stored as the referenced object itself.
      expChildren.put(key, refObj);
    }

    // Unless the default template took over, user-function calls are expanded for the target
    // technology and a non-null result becomes the template; parse errors surface as
    // GenerationException.
    if (!setDefaultValueAsTemplate)
    {
      String parsedText = null;
      try
      {
        parsedText = MappingGenerationUtils.expandUserFunctions(mapExpr, physNode.getTargetLoadingTechnology(), expChildren);
      }
      catch (ExpressionParseException e)
      {
        throw new GenerationException(mapExpr, e.getMessage(), e);
      }
      if (parsedText != null)
      {
        setTemplate(parsedText);
      }
    }

    m_childMap = expChildren;
    m_attributes = attrChildren;
  }

  /**
   * Returns false when any nested input query holds the attribute; a null or empty list makes
   * every attribute redirectable.
   */
  private boolean isAttrRedirectable(List<SqlQuery> queries, MapAttribute attr)
                              throws MapComponentException, MappingException, AdapterException
  {
    if (queries != null)
    {
      for (SqlQuery query : queries)
      {
        if (query instanceof NestedSqlQuery)
        {
          if (((NestedSqlQuery)query).isAttrNested(attr))
          {
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Acts only on the first call: a non-null stack is copied, and the flag is set even for null, so
   * a later call cannot install a stack either.
   */
  private void initReusableMappingComponents(Stack<IMapSignatureOwnerHolder> pReusableMappingComponents)
  {
    if (mReusableMappingComponentsInitialized)
      return;

    if (pReusableMappingComponents != null)
    {
      mReusableMappingComponents = new Stack<IMapSignatureOwnerHolder>();
      mReusableMappingComponents.addAll(pReusableMappingComponents);
    }
    mReusableMappingComponentsInitialized = true;
  }

  /**
   * Wraps one query in a list; a null query gives an empty list, which means no redirection.
   */
  protected static List<SqlQuery> createQueryList(SqlQuery query)
  {
    List<SqlQuery> queries = new ArrayList<SqlQuery>();
    if (query != null)
      queries.add(query);
    return queries;
  }

  protected boolean hasUpstreamSplitPath()
  {
    return mHasUpstreamSplitPath;
  }

  /**
   * Resolves a single attribute: its reference text becomes both the template and the child key,
   * so the expression first renders the attribute itself.
   */
  private void init(MapPhysicalNode physNode, MapAttributeWithPath attr, List<SqlQuery> inputQueries, 
                    MapConnectorPoint endPoint)
             throws MappingException, GenerationException, AdapterException
  {
    String key = attr.getRefText();
    if (attr == null)
    {
      m_childMap = new LinkedHashMap<String, Object>();
      return;
    }
    super.setTemplate(key);
    
    mPhysicalNode = physNode;
    if (physNode != null)
    {
      mTechnology = physNode.getTargetLoadingTechnology();
      mHasUpstreamSplitPath = physNode.hasUpstreamSplitPath();
    }
    
    setRefObject(attr.getAttribute());
    setRefPath(attr.getPathSpecifier());

    Map<Object, List<ISelectItem>> refRedirectionMap = null;

    if (inputQueries != null)
    {
      for (SqlQuery inputQuery : inputQueries)
      {
        if(refRedirectionMap == null)
        {
          refRedirectionMap = inputQuery.getRefRedirectionMap(mHasUpstreamSplitPath);
        }
        else
        {
          putAllRedirectionMapItems(refRedirectionMap, inputQuery.getRefRedirectionMap(mHasUpstreamSplitPath), mHasUpstreamSplitPath);
        }
      }
    }

    // The child map is installed before resolution, so the attribute entry put below stays visible
    // if no expression replaces it.
    Map expChildren = new LinkedHashMap();
    m_childMap = expChildren;

    boolean redirectedItemFound = false;

    // With redirection, the attribute is entered as its own child and then replaced by a
    // redirected item matching its path, or its path extended by the end point.
    if (refRedirectionMap != null)
    {
      expChildren.put(attr.getRefText(), attr);

      MapAttribute mapAttr = attr.getAttribute();
      MapPathSpecifier mapPathSpec = attr.getPathSpecifier();
      ISelectItem childItem = getRedirectionMapItem(refRedirectionMap, mapAttr, mapPathSpec, endPoint);
      if (childItem != null)
      {
        expChildren.put(attr.getRefText(), childItem);
        redirectedItemFound = true;
      }
    }

    // Without a redirected item, the attribute's expression for the node's logical connector point
    // is preferred, falling back to its general expression; a failure finding the connector point
    // is only logged.
    if (!redirectedItemFound)
    {
      MapExpression mapExpr = null;
      try
      {
        MapConnectorPoint cp = mPhysicalNode.getLogicalConnectorPoint();
        if ((cp != null) && (attr.getAttribute().getExpressionMap() != null))
          mapExpr = attr.getAttribute().getExpressionMap().get(cp);
      }
      catch (MapComponentException e)
      {
        JAVA_LOGGER.info("Cannot find expression for connector point : " + e.getMessage());
      }

      if (mapExpr == null)
      {
        mapExpr = attr.getAttribute().getExpression();
      }

      // Only attributes not nested in an input query need their own expression.
      if (isAttrRedirectable(inputQueries, attr.getAttribute()))
      {
        if (mapExpr == null)
        {
          // The error key depends on whether the owning component's owner is a signature owner.
          if (attr.getAttribute().getOwningComponent().getComponentOwner().isSignatureOwner())
          {
            throw new MappingException("ArrayExpression.InputSignatureNoChildExpression", attr.getAttribute().getFullName());
          }
          else
          {
            throw new MappingException("ArrayExpression.NoChildExpression", attr.getAttribute().getFullName());  
          }
        }

        // Resolving the expression replaces this template and child map with those of the
        // expression, so the attribute entry put above is discarded.
        init(physNode, mapExpr, inputQueries);
      }
    }
  }

  // Set the alias.  Does not throw exception.
  public void setAlias(String alias)
  {
    m_alias = alias;
  }

  // Get the alias.  Does not throw exception, may return null.
  public String getAlias()
  {
    // Falls back to the physical node's name, so null is returned only when neither an alias nor a
    // node is set.
    if ((m_alias == null) && (mPhysicalNode != null))
    {
      return mPhysicalNode.getName();
    }
    else
    {
      return m_alias;
    }
  }

  /**
   * Renders a source attribute through the SourceMapAttribute template with ATTR bound to it; the
   * TABLE_ALIAS token is replaced textually by the alias before parsing.
   */
  private String getSourceAttributeText(TemplateUtils templateUtils, MapAttribute attr) 
    throws ParseException
  {
    String templateText = templateUtils.getTemplateText("SourceMapAttribute");
    Map<String, Object> substitutionMap = new LinkedHashMap<String, Object>();
    substitutionMap.put("ATTR", attr);

    // If physical node is null, then there is no table alias.  Set special
    // flag so that the template does not rely on this substitution.
    String hasTableAlias = (mPhysicalNode == null)?"false":"true";
    substitutionMap.put("hasTableAlias", hasTableAlias);
    if (hasTableAlias.equals("true"))
    {
      templateText = templateText.replace("TABLE_ALIAS", getAlias());
    }

    return TemplateParserBase.mainCodeParser(templateUtils, substitutionMap, templateText);
  }

  /**
   * Never throws: any failure during generation yields the stack trace text in place of the
   * expression.
   */
  public String toString()
  {
    String result = "";

    try
    {
      result = getText();
    }
    catch (Throwable ex)
    {   
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintWriter pw = new PrintWriter(baos);
      ex.printStackTrace(pw);
      pw.flush();
      pw.close();

      result = baos.toString();
    }

    return result;
  }

  public Map<String, Object> getChildMap()
  {
    return m_childMap;
  }

  /**
   * WARNING: This method should not be used unless you know what you are doing.  It is
   *          used only internally in subquery expansion during mapping generation.  Using
   *          it for other purposes can result in weird behaviors.
   * @param childMap New subquery child value map to be used with this expression.
   */
  public void setChildMap(Map<String, Object> childMap)
  {
    m_childMap = childMap;
  }

  /**
   * @return true if the child map is empty or holds a value for the template itself
   *         (with any "@{...}" escaping removed).
   */
  public boolean isSimpleExpression()
  {
    // For template @{R0}, five characters, the key checked is R0, so a child map holding R0 makes
    // the expression simple; templates of three characters or fewer are not unwrapped.
    String escapedTemplate = m_template;
    if (   (m_template != null) 
        && (m_template.length() > 3) 
        && (m_template.startsWith("@{"))
        && (m_template.endsWith("}")) )
    {
      escapedTemplate = m_template.substring(2, m_template.length() - 1);
    }

    return ((m_childMap.size() == 0)
             || m_childMap.get(escapedTemplate) != null);
  }

  /**
   * Returns the child value stored under the template text.  Object
   * may be a MapAttribute or other object.
   * @return the child value for the template, or null
   */
  public Object getSimpleReferenceObject()
  {
    // Looks up the raw template, without removing any @{...} wrapping.
    return m_childMap.get(m_template);
  }

  public boolean isFilterSubquery()
  {
    return false;
  }

  public FilterSubQuery getFilterSubquery()
  {
    return null;
  }

  public boolean isArrayExpression()
  {
    return true;
  }

  public ArrayExpression getArrayExpression()
  {
    return this;
  }

  public boolean isSqlQuery()
  {
    return false;
  }

  public SqlQuery getSqlQuery()
  {
    // this class is in fact an array expression, not sql query.
    return null;
  }

  public String getText()
  {
    return getText(getTemplateUtils());
  }  

  /**
   * Parses the template, turns angle-bracketed, double-quoted and single-quoted identifiers into
   * object references, then walks the tree into the buffer.
   */
  public String getText(TemplateUtils templateUtils)
  {
    text.setLength(0);
    
    try
    {
      m_parseTree = ExpressionParserManager.parse(m_template);
      // Parse certain identifiers as object references.
      ExpressionParserManager.reparseAngleBracketedIdentifiers(m_parseTree);
      ExpressionParserManager.reparseDoubleQuotedIdentifiers(m_parseTree, true);
      ExpressionParserManager.reparseSingleQuotedIdentifiers(m_parseTree);
    }
    catch (ExpressionParseException ex)
    {
      ex.printStackTrace();
    }

    // Without a parse tree the result is empty and accompanying expressions are not added.
    if (m_parseTree == null)
    {
      return "";
    }

    try
    {
      // Generation errors are printed, not thrown, and whatever text was written before the
      // failure is kept.
      getGeneratedText(templateUtils, m_parseTree, text);
    }
    catch (AdapterException ex)
    {
      ex.printStackTrace();
    }
    catch (MappingException ex)
    {
      ex.printStackTrace();
    }
    catch (GenerationException ex)
    {
      ex.printStackTrace();
    }

    if ((text == null) || text.toString().length() == 0)
    {
      int i = 0;
    }

    // Each non-empty accompanying expression is joined with and, wrapping what came before: main
    // A=B with C=D gives (A=B) and (C=D), and a further E=F gives ((A=B) and (C=D)) and (E=F);
    // with empty main text the first one is used bare.
    StringBuilder sb = new StringBuilder(text.toString().trim());
    if (getAccompanyingExpressions() != null)
    {
      for (Expression accompanyingExpr : getAccompanyingExpressions())
      {
        String accompanyingExprStr = accompanyingExpr.getText();

        if (accompanyingExprStr != null)
        {
          accompanyingExprStr = accompanyingExprStr.trim();
          if (accompanyingExprStr.length() > 0)
          {
            if (sb.length() != 0)
            {
              sb.insert(0, "(");
              sb.append(") and (");
              accompanyingExprStr += ")";
            }
            sb.append(accompanyingExprStr);
          }
        }        
      }
    }
    
    return sb.toString();
  }

  /**
   * Rewrites this expression for use above an inline view named alias. The select map links each
   * original select item to a list whose entry 0 is its column alias inside the view and entry 1
   * its replacement outside it. Matched items become alias.column references; others are cloned
   * with their children rewritten. The result is stored for getExpForInlineView and the updated
   * map returned.
   */
  public HashMap<ISelectItem, List<ISelectItem>> modifyColumnExpressionWithAlias(HashMap<ISelectItem, List<ISelectItem>> selectMap,
                                                                               String alias)
  {
    Expression newSelectItem = null;
    String newAlias = alias;

    boolean expressionFound = false;
    Object selectMapKey = this;
    // A match is this expression itself or, for template @{R0}, a correlated query held as child
    // R0 that the map contains.
    if (selectMap.containsKey(this))
    {
      expressionFound = true;
    }
    else if (getTemplate().equals("@{R0}"))
    {
      Object childExpr = getChildMap().get("R0");
      if ((childExpr instanceof CorrelatedQuery) && selectMap.containsKey(childExpr))
      {
        expressionFound = true;
        selectMapKey = childExpr;
      }
    }

    if (expressionFound)
    {
      // An existing replacement at entry 1 is reused, so a select item keeps one name across
      // calls.
      ArrayList selectValue = (ArrayList)selectMap.get(selectMapKey);
      if (selectValue != null)
      {
        if (selectValue.size() > 1)
        {
          newSelectItem = (Expression)selectValue.get(1);
        }
      }
      else
      {
        selectValue = new ArrayList();
        selectMap.put(this, selectValue);
      }

      if (newSelectItem == null)
      {
        String combinedAlias = "";
        // A column alias already recorded at entry 0 is only qualified with the view alias.
        if (   (selectValue.size() > 0)
            && (selectValue.get(0) != null)
            && (((Expression)selectValue.get(0)).getText() != null)
            && !((Expression)selectValue.get(0)).getText().equals(""))
        {
          newAlias = alias + "." + ((Expression)selectValue.get(0)).getText();
        }
        else
        {
          // Otherwise a column alias is generated from the unsigned hash of the ref object, or of
          // this expression. Example: alias INLINE_VIEW_1 with hash -1 gives A_4294967295, 12
          // characters; with limit 30 the view alias may use 30-12-1=17 bytes, so all 13 stay,
          // giving INLINE_VIEW_1_A_4294967295 and replacement
          // INLINE_VIEW_1.INLINE_VIEW_1_A_4294967295.
          String aliasValue = "";
          if (getRefObject() != null)
          {
            aliasValue = "A_" + Long.toString(getRefObject().hashCode() & 0xffffffffL);
          }
          else
          {
            aliasValue = "A_" + Long.toString(hashCode() & 0xffffffffL);
          }

          // The node's column name limit replaces 30 when available; any failure reading it keeps
          // 30.
          int maxLength = 30; // default value
          try { if (mPhysicalNode != null) maxLength = mPhysicalNode.getMaxColumnNameLength(); }
          catch (Exception e) {}

          maxLength = maxLength - aliasValue.length() - 1;          
          String truncatedAlias = alias;
          
          // The length check counts bytes, and the kept prefix leaves room for the underscore and
          // the generated part within the limit.
          if (SnpsStringTools.getByteLength(truncatedAlias) > maxLength)
          {
            truncatedAlias = SnpsStringTools.truncateWhenUTF8(truncatedAlias, maxLength);
          }
          
          combinedAlias = truncatedAlias + "_" + aliasValue;
          // The untruncated inline-view alias prefixes the combined alias, as the view is named.
          newAlias = alias + "." + combinedAlias;
        }
        newSelectItem = new StringExpression(newAlias, getMappingObject(), getRefObject());
        // Entry 0 is filled only when empty, and entry 1 is added or overwritten, keeping the
        // two-entry layout.
        if (selectValue.size() == 0)
        {
          selectValue.add(new StringExpression(combinedAlias, getMappingObject()));
        }
        if (selectValue.size() == 1)
        {
          selectValue.add(newSelectItem);
        }
        else if (selectValue.size() == 2)
        {
          selectValue.set(1, newSelectItem);
        }
      }
    }
    else
    {
      // Unmatched: the clone gets its own copy of the child map before its children are rewritten,
      // leaving this expression's map intact; a clone whose ref object is an attribute is used
      // unchanged.
      newSelectItem = new ArrayExpression(this);
      if (!(getRefObject() instanceof MapAttribute))
      {
        ((ArrayExpression)newSelectItem).setChildMap(new LinkedHashMap(m_childMap));
        selectMap = ((ArrayExpression)newSelectItem).parseExpForInlineView(selectMap, alias);
      }
    }

    // Accompanying expressions are rewritten the same way and the replacement's list is rebuilt
    // from their inline-view forms.
    List<Expression> accompanyingExpressionList = getAccompanyingExpressions();
    if ((accompanyingExpressionList != null) && (accompanyingExpressionList.size() != 0))
    {
      newSelectItem.clearAccompanyingExpressions();
      for (Expression accompanyingExpression : accompanyingExpressionList)
      {
        accompanyingExpression.modifyColumnExpressionWithAlias(selectMap, alias);
        newSelectItem.addAccompanyingExpression(accompanyingExpression.getExpForInlineView());
      }
    }

    m_newExpForInlineView = newSelectItem;
    
    return selectMap;
  }

  /**
   * Reparses the template before the walk; a parse failure is ignored.
   */
  protected HashMap parseExpForInlineView(HashMap<ISelectItem, List<ISelectItem>> selectMap, String inlineViewAlias)
  {
    try
    {
      m_parseTree = ExpressionParserManager.parse(m_template);
    }
    catch (ExpressionParseException e){}

    return updateExpressionNodeForInlineView(m_parseTree, selectMap, inlineViewAlias);
  }

  /**
   * Walks the parse tree, replacing each column's child, keyed by simple column text, with its
   * inline-view form: expressions are rewritten recursively and replaced by their
   * getExpForInlineView result, and correlated queries by a new select item when the map holds
   * them. Other node and child types are left unchanged.
   */
  private HashMap updateExpressionNodeForInlineView(ExpressionNode node, HashMap<ISelectItem, List<ISelectItem>> selectMap, String inlineViewAlias)
  {
    if (node instanceof FreeFormExpression)
    {
      List<ExpressionNode> nodeList = ((FreeFormExpression)node).getNodes();
      for (ExpressionNode childNode : nodeList)
      {
        selectMap = updateExpressionNodeForInlineView(childNode, selectMap, inlineViewAlias);
      }
    }
    else if (node instanceof StringNode)
    {
      return selectMap;
    }
    else if (node instanceof ObjectRefNode)
    {
      // Object references are left unchanged.
    }
    else if (node instanceof ColumnNode)
    {
      ColumnNode column = (ColumnNode)node;
      Object exprValue = m_childMap.get(column.getSimpleColumnText());

      if (exprValue instanceof Expression)
      {
        selectMap = ((Expression)exprValue).modifyColumnExpressionWithAlias(selectMap, inlineViewAlias);
        m_childMap.put(column.getSimpleColumnText(), ((Expression)exprValue).getExpForInlineView());
      }
      else if (exprValue instanceof CorrelatedQuery)
      {
        ISelectItem newSelectItem = createNewSelectItemForInlineView((ISelectItem)exprValue, selectMap, inlineViewAlias);
        if (newSelectItem != null)
        {
          m_childMap.put(column.getSimpleColumnText(), newSelectItem);
        }
      }
    }
    else if (node instanceof FunctionNode)
    {
      FunctionNode function = (FunctionNode)node;

      if (function.getParameters() != null)
      {
        List<ExpressionNode> parameterNodes = function.getParameters().getExpressions();
        for (ExpressionNode paramNode : parameterNodes)
        {
          selectMap = updateExpressionNodeForInlineView(paramNode, selectMap, inlineViewAlias);
        }
      }
    }
    else if (node instanceof ExpressionListNode)
    {
      ExpressionListNode elnode = (ExpressionListNode) node;
      for (ExpressionNode childNode: elnode.getChildren())
        selectMap = updateExpressionNodeForInlineView(childNode, selectMap, inlineViewAlias);
    }
    return selectMap;
  }

  /**
   * Static form of the matched branch of modifyColumnExpressionWithAlias for any select item,
   * using the item's own column length limit; returns null when the map has no entry for the item,
   * so callers keep the old child.
   */
  public static ISelectItem createNewSelectItemForInlineView(ISelectItem oldExpr, HashMap<ISelectItem, List<ISelectItem>> selectMap, String inlineViewAlias)
  {
    Expression newSelectItem = null;
    String newAlias = inlineViewAlias;

    boolean expressionFound = false;
    Object selectMapKey = oldExpr;
    if (selectMap.containsKey(oldExpr))
    {
      expressionFound = true;
    }

    if (expressionFound)
    {
      ArrayList selectValue = (ArrayList)selectMap.get(selectMapKey);
      if (selectValue != null)
      {
        if (selectValue.size() > 1)
        {
          newSelectItem = (Expression)selectValue.get(1);
        }
      }
      else
      {
        selectValue = new ArrayList();
        selectMap.put(oldExpr, selectValue);
      }

      if (newSelectItem == null)
      {
        String combinedAlias = "";
        if (   (selectValue.size() > 0)
            && (selectValue.get(0) != null)
            && (((Expression)selectValue.get(0)).getText() != null)
            && !((Expression)selectValue.get(0)).getText().equals(""))
        {
          newAlias = inlineViewAlias + "." + ((Expression)selectValue.get(0)).getText();
        }
        else
        {
          // Same alias scheme as the instance method: A_ plus the unsigned 32-bit hash, with the
          // view alias trimmed so the combined name fits the limit.
          String columnAliasValue = null;
          if (oldExpr.getRefObject() != null)
          {
            columnAliasValue = "A_" + Long.toString(oldExpr.getRefObject().hashCode() & 0xffffffffL);
          }
          else
          {
            columnAliasValue = "A_" + Long.toString(oldExpr.hashCode() & 0xffffffffL);
          }

          int maxLength = oldExpr.getMaxColumnLength();          
          maxLength = maxLength - columnAliasValue.length() - 1;          
          String truncatedInlineViewAlias = inlineViewAlias;
          
          if (SnpsStringTools.getByteLength(truncatedInlineViewAlias) > maxLength)
          {
            truncatedInlineViewAlias = SnpsStringTools.truncateWhenUTF8(truncatedInlineViewAlias, maxLength);
          }
          
          combinedAlias = truncatedInlineViewAlias + "_" + columnAliasValue;
          // The untruncated inline-view alias prefixes the combined alias, as the view is named.
          newAlias = inlineViewAlias + "." + combinedAlias;
        }
        newSelectItem = new StringExpression(newAlias, oldExpr.getMappingObject(), oldExpr.getRefObject());
        if (selectValue.size() == 0)
        {
          selectValue.add(new StringExpression(combinedAlias, oldExpr.getMappingObject()));
        }
        if (selectValue.size() == 1)
        {
          selectValue.add(newSelectItem);
        }
        else if (selectValue.size() == 2)
        {
          selectValue.set(1, newSelectItem);
        }
      }
    }

    return newSelectItem;
  }

  /**
   * Same as createNewSelectItemForInlineView.
   */
  public static ISelectItem getNewSelectItemForInlineView(ISelectItem oldExpr, HashMap<ISelectItem, List<ISelectItem>> selectMap, String inlineViewAlias)
  {
    return createNewSelectItemForInlineView(oldExpr, selectMap, inlineViewAlias);
  }

  /**
   * The physical node's column name limit, when readable, overrides the inherited value.
   */
  public int getMaxColumnLength()
  {
    int max = super.getMaxColumnLength();
    try { if (mPhysicalNode != null) max = mPhysicalNode.getMaxColumnNameLength(); }
    catch (Exception e) {}
    return max;
  }
  
  /**
   * Appends the text for one parse node to the buffer, recursing through free-form sequences,
   * comma-joined lists and function parameters.
   */
  private void getGeneratedText(TemplateUtils templateUtils, ExpressionNode node, StringBuffer textString) throws AdapterException, MappingException, GenerationException
  {
    if (node instanceof FreeFormExpression)
    {
      List<ExpressionNode> nodeList = ((FreeFormExpression)node).getNodes();

      for (ExpressionNode childNode : nodeList)
      {
        getGeneratedText(templateUtils, childNode, textString);
      }
    }
    else if (node instanceof ExpressionListNode)
    {
      ExpressionListNode lexpr = (ExpressionListNode)node;
      List<ExpressionNode> exprList = lexpr.getChildren();
      boolean first = true;

      for (ExpressionNode exprNode : exprList)
      {
        if (first)
        {
          first = false;
        }
        else
        {
          textString.append(",");
        }
        getGeneratedText(templateUtils, exprNode, textString);
      }
    }
    else if (node instanceof ObjectRefNode)
    {
      // Object references are looked up by reference name; with no child the original text is
      // kept. A sequence gives its substitution value for the reference type, a variable one
      // chosen by whether that type is a colon; any other referenced object adds no text.
      ObjectRefNode objNode = (ObjectRefNode)node;
      Object refValue = (m_childMap == null)?null:m_childMap.get(objNode.getReferenceName());

      if (refValue == null)
      {
        textString.append(objNode.getText());
      }
      else if (refValue instanceof IModelObjectReference)
      {
        IModelObjectReference objRef = (IModelObjectReference)refValue;
        IModelObject modelObj = objRef.getReferencedObject();
        if (modelObj instanceof ISequence)
        {
          ISequence seq = (ISequence)modelObj;
          textString.append(seq.getReferenceSubstitutionValue(objNode.getReferenceType()));
        }
        else if (modelObj instanceof IVariable)
        {
          IVariable variable = (IVariable)modelObj;
          textString.append(variable.getReferenceSubstitutionValue(":".equals(objNode.getReferenceType())));
        }
      }
    }
    else if (node instanceof ColumnNode)
    {
      // Columns resolve through the child map by cross-reference key; a column without one is
      // keyed by its full name with path, the argument depending on whether the unquoted name has
      // special characters.
      ColumnNode column = (ColumnNode)node;
      String xrefKey = column.getXRefKey();
      if (xrefKey == null 
          || xrefKey.trim().length()==0
         )
      {
        // Parsed column in the expression which has been added for no actual reference
        // (e.g. for the update statement generation or when the table alias has been removed explicitly),
        // still needs to be replaced with the full schema.table.column name
        boolean containSpecialChar = false;
        char[] tmpChars = column.getUnquotedColumnName().toCharArray();
        containSpecialChar = MappingUtils.containSpecialChar(tmpChars);
        xrefKey = column.getFullColumnNameWithPath(!containSpecialChar);
      }
      
      
      // Text pre-generated for the same key is written as is, with no parenthesising or outer-join
      // handling.
      if ((xrefKey != null)
          && (xrefKey.trim().length() > 0)
          && (columnRefKeyToGeneratedTextMap != null)
          && columnRefKeyToGeneratedTextMap.containsKey(xrefKey))
      {
        // Text is sought in pre-cloned query.  No other processing to be done.
        textString.append(columnRefKeyToGeneratedTextMap.get(xrefKey));
        return;
      }

      IMapComponent nodeComponent = null;

      // The owning component of the referenced attribute, keyed by simple column text, is needed
      // only for outer-join marking.
      if (m_attributes != null)
      {
        MapAttributeWithPath nodeAttr = m_attributes.get(column.getSimpleColumnText());
        if (nodeAttr != null)
        {
          nodeComponent = nodeAttr.getAttribute().getOwningComponent();
        }
      }

      boolean needParen = false;
      Object exprValue = (m_childMap == null)?null:m_childMap.get(xrefKey);
      StringBuffer columnString = new StringBuffer();
      
      // Without a child the full column name is written as parsed.
      if (exprValue == null)
      {
        columnString.append(column.getFullColumnName(false));
      }
      else if (exprValue instanceof Expression)
      {
        Expression expr = (Expression)exprValue;
        boolean isSimple = expr.isSimpleExpression();
        // A nested ArrayExpression without template utilities takes the caller's, so its
        // attributes render with the same templates.
        if ((expr.getTemplateUtils() == null) && (exprValue instanceof ArrayExpression))
        {
          expr.setTemplateUtils(templateUtils);
        }
        
        String exprText = expr.getText();
        // A non-simple child is wrapped in parentheses unless its text already starts with ( and
        // ends with ), so A+B becomes (A+B); the closing parenthesis is written after any
        // outer-join marker.
        if (!isSimple && !(exprText.startsWith("(") && exprText.endsWith(")")))
        {
          needParen = true;
          columnString.append("(");
        }
        columnString.append(expr.getText());
      }
      else if (exprValue instanceof MapAttribute)
      {
        MapAttribute attr = (MapAttribute)exprValue;
        String accessName = attr.getName();
        // Attributes render through the SourceMapAttribute template; on failure the error is
        // printed and the bare name is used.
        try { accessName = getSourceAttributeText(templateUtils, attr); }
        catch (Exception ex) { ex.printStackTrace(); }
        columnString.append(accessName);
      }
      else if (exprValue instanceof MapAttributeWithPath)
      {
        MapAttributeWithPath attrWithPath = (MapAttributeWithPath)exprValue;
        String accessName = attrWithPath.getAttribute().getName();
        try { accessName = getSourceAttributeText(templateUtils, attrWithPath.getAttribute()); }
        catch (Exception ex) { ex.printStackTrace(); }
        columnString.append(accessName);
      }
      else if (exprValue instanceof MapPhysicalColumn)
      {
        MapPhysicalColumn col = (MapPhysicalColumn)exprValue;
        String accessName = col.getName();
        // Physical columns use their SQL access name, falling back to the plain name on failure.
        try { accessName = col.getSQLAccessName(); }
        catch (Exception ex) { ex.printStackTrace(); }
        columnString.append(accessName);
      }
      else if (exprValue instanceof CorrelatedQuery)
      {
        columnString.append(((CorrelatedQuery)exprValue).getText());
      }
      else if (exprValue instanceof String)
      {
        columnString.append((String)exprValue);
      }
      else
      {
        JAVA_LOGGER.info("Unknown ColumnNode child type: " + exprValue);
      }

      // Columns whose owning component, taken as its projector or multi-input source, is
      // non-ordered, or is a source of a non-ordered join, get the outer-join keyword after or
      // before the column as the technology dictates; without a technology the default keyword
      // goes after it.
      if (nodeComponent != null && m_nonOrderedComponents != null)
      {
        boolean outerJoinAfterColumn = true;
        if (mTechnology != null)
        {
          m_nonOrderedSyntax = " " + mTechnology.getJoinOuterKeyword() + " ";
          outerJoinAfterColumn = mTechnology.isJoinOuterClauseAfterColumn();
        }
        nodeComponent = nodeComponent.getProjectorOrMultiInputSource();
        
        // A column matching several listed components receives the keyword once for each match.
        for (IMapComponent nonOrderedComponent : m_nonOrderedComponents)
        {
          if (nodeComponent.equals(nonOrderedComponent))
          {
            if (outerJoinAfterColumn)
            {  
              columnString.append(m_nonOrderedSyntax);
            }
            else
            {
              columnString.insert(0, m_nonOrderedSyntax);
            }
          }
          else if (nonOrderedComponent.getComponentType().getName().equals("JOIN"))
          {
            List<IMapComponent> joinSources = ((JoinComponent)nonOrderedComponent.getDelegate()).getReferencedSources();
            if (joinSources.contains(nodeComponent))
            {
              if (outerJoinAfterColumn)
              {
                columnString.append(m_nonOrderedSyntax);
              }
              else
              {
                columnString.insert(0, m_nonOrderedSyntax);
              }  
            }
          }
        }
      }
      textString.append(columnString);
      // The marker parsed from the template follows the column unless ANSI joins are generated;
      // writing it sets the flag read by hasNonOrderOuterJoin.
      if (column.getOuterJoinMarker() != null && !isANSIJoinGenerate())
      {
        textString.append(column.getOuterJoinMarker().getText());
        m_hasOuterJoinMarker = true;
      }

      if (needParen)
      {
        textString.append(")");
      }
    }
    else if (node instanceof StringNode)
    {
      textString.append(((StringNode)node).toString());
    }
    else if (node instanceof FunctionNode)
    {
      // Functions render as qualified name, any whitespace that followed the name, then
      // comma-separated parameters in parentheses; a function without a parameter list renders as
      // its name only.
      FunctionNode function = (FunctionNode)node;
      StringBuffer params = new StringBuffer();
      textString.append(function.getQualifiedName());
      if (function.getParameters() != null)
      {
        ExpressionNode whitespaceNode = function.getWhitespaceAfterName();
        if (whitespaceNode != null)
        {
          textString.append(whitespaceNode.getText());
        }
        textString.append("(");
        List<ExpressionNode> parameterNodes = function.getParameters().getExpressions();
        boolean needSep = false;

        for (ExpressionNode paramNode : parameterNodes)
        {
          if (needSep)
          {
            params.append(",");
          }
          getGeneratedText(templateUtils, paramNode, params);
          needSep = true;
        }
        textString.append(params);
        textString.append(")");
      }
    }
  }

  /**
   * Equal when the base fields, every child entry, the ref path and, for non-target expressions,
   * the physical node match; child maps must have the same size and non-null values equal key by
   * key.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (!(obj instanceof ArrayExpression))
      return false;
    
    ArrayExpression other = (ArrayExpression)obj;
    
    if (m_childMap == null)
    {
      return (other.m_childMap == null);
    }

    if (other.m_childMap == null)
    {
      return false;
    }
    
    if (m_childMap.size() != other.m_childMap.size())
    {
      return false;
    }
      
    for (String key : m_childMap.keySet())
    {
      Object otherValue = other.m_childMap.get(key);
      
      if (otherValue == null)
      {
        return false;
      }
      else
      {
        Object value = m_childMap.get(key);
        if (!value.equals(otherValue))
        {
          return false;
        }
      }
    }

    if (!isRefPathEquals(other))
    {
      return false;
    }
    
    // Special case: The physical node does not need not to be the same when cloning the target expressions
    // so skip this check. 
    if (isTargetExpression())
    {
      return true;
    }
    else
    {
      if (other.isTargetExpression())
      {
        return false;
      }
    }
    
    if (mPhysicalNode == null)
    {
      return (other.mPhysicalNode == null);
    }
    
    if (other.mPhysicalNode == null)
    {
      return false;
    }
      
    return mPhysicalNode.equals(other.mPhysicalNode);
  }

  /**
   * Hashes only the template, so expressions differing only in children share a hash and are told
   * apart by equals.
   */
  public int hashCode()
  {
    return m_template.hashCode();
  }

  /**
   * Adds this expression's redirection entries to result. Nothing is added when isAPNode holds for
   * the node, nor for an attribute expression whose attribute belongs to the node's own logical
   * connector point. Otherwise nested ArrayExpression children add theirs first, StringExpression
   * children with a ref object register under it, and this expression registers under its ref
   * object if no entry exists yet.
   */
  protected void internalGetRefRedirectionMap(
                              Map<Object, List<ISelectItem>> result,
                              boolean hasUpstreamSplitPath)
  {
    if ((mPhysicalNode != null) && mPhysicalNode.isAPNode())
    {
      return;
    }
    else if (   (mPhysicalNode != null) 
             && ( (getRefObject() instanceof MapAttribute)
               || (getRefObject() instanceof MapAttributeWithPath) ) )
    {
      Object refObj = getRefObject();
      MapAttribute refAttr = null;

      if (refObj instanceof MapAttributeWithPath)
      {
        refAttr = ((MapAttributeWithPath)refObj).getAttribute();
      }
      else
      {
        refAttr = (MapAttribute)refObj;
      }

      // For upstream components of the attribute we should skip this expression.
      MapConnectorPoint refPoint = mPhysicalNode.getLogicalConnectorPoint();
      if ((refPoint != null) && refPoint.equals(refAttr.getOwningConnectorPoint()))
      {
        return;
      }
    }

    Map<String, Object> childMap = getChildMap();

    for (String key : childMap.keySet())
    {
      Object childObject = childMap.get(key);
      if (childObject instanceof ArrayExpression)
      {
        ArrayExpression childExpr = (ArrayExpression)childObject;
        childExpr.internalGetRefRedirectionMap(result, hasUpstreamSplitPath);
      }
      else if (childObject instanceof StringExpression)
      {
        if (((StringExpression)childObject).getRefObject() != null)
        {
          putRedirectionMapItem(result, 
                                ((StringExpression)childObject).getRefObject(),
                                (StringExpression)childObject, 
                                hasUpstreamSplitPath);
        }
      }
    }

    Object refObject = getRefObject();
    if (refObject != null)
    {
      // Because children register first, a child for the same ref object keeps its place and this
      // expression is not added.
      Object existingRedirectItem = result.get(refObject);
      if (existingRedirectItem == null)
      {
        putRedirectionMapItem(result, refObject, this, hasUpstreamSplitPath);
      }
    }
  }

  /**
   * Replaces the stack directly, without copying it or touching the initialized flag.
   */
  public void setReusableMappingComponents(Stack<IMapSignatureOwnerHolder> pReusableMappingComponents)
  {
    mReusableMappingComponents = pReusableMappingComponents;
  }

  public boolean isLookupRowMatchCond()
  {
    return mIsLookupRowMatchCondition;
  }

  public void setIsLookupRowMatchCondition(boolean isLookupRowMatchCond)
  {
    mIsLookupRowMatchCondition = isLookupRowMatchCond;
  }

  public void setNonOrderedJoin(boolean isNonOrdered)
  {
    m_nonOrderedJoin = isNonOrdered;
  }

  public boolean isNonOrderedJoinCondition()
  {
    return m_nonOrderedJoin;
  }

  protected boolean getNonOrderedJoin()
  {
    return isNonOrderedJoinCondition();
  }

  /**
   * Creates the list on first use.
   */
  public void addNonOrderedComponent(IMapComponent comp)
  {
    if (m_nonOrderedComponents == null)
    {
      m_nonOrderedComponents = new ArrayList<IMapComponent>();
    }
    m_nonOrderedComponents.add(comp);
  }

  /**
   * The given list itself becomes the field, so later changes to it are seen here.
   */
  public void setNonOrderedComponents(List<IMapComponent> compList)
  {
    if (m_nonOrderedComponents == null)
    {
      m_nonOrderedComponents = new ArrayList<IMapComponent>();
    }
    m_nonOrderedComponents = compList;
  }

  public List<IMapComponent> getNonOrderedComponents()
  {
    return m_nonOrderedComponents;
  }

  public HashMap<String, MapAttributeWithPath> getAttributesWithPath()
  {
    return m_attributes;
  }

  public Expression getExpForInlineView()
  {
    return m_newExpForInlineView;
  }

  /**
   * Clones this expression with a copied child map and strips column prefixes from the clone's
   * child expressions; the returned value is the clone.
   */
  public ArrayExpression removeColumnPrefix()
  {
    ArrayExpression newSelectExp = new ArrayExpression(this);
    newSelectExp.setChildMap(new LinkedHashMap(m_childMap));
    
    try
    {
      m_parseTree = ExpressionParserManager.parse(m_template);
    }
    catch (ExpressionParseException e){}
    
    // Every branch of the walk returns the clone passed in, so the cast result is always
    // newSelectExp; this expression's child map is not changed, only its stored parse tree.
    Expression exp = removeChildColumnPrefix(m_parseTree, newSelectExp);

    return (ArrayExpression)exp;
  }

  private Expression removeChildColumnPrefix(ExpressionNode node, ArrayExpression inExp)
  {
    Expression exp = inExp;

    if (node instanceof FreeFormExpression)
    {
      List<ExpressionNode> nodeList = ((FreeFormExpression)node).getNodes();
      for (ExpressionNode childNode : nodeList)
      {
        exp = removeChildColumnPrefix(childNode, inExp);
      }
    }
    else if (node instanceof StringNode)
    {
      return exp;
    }
    else if (node instanceof ObjectRefNode)
    {
      // Object references are left unchanged.
    }
    else if (node instanceof ColumnNode)
    {
      ColumnNode column = (ColumnNode)node;
      Object exprValue = inExp.m_childMap.get(column.getSimpleColumnText());

      if (exprValue instanceof StringExpression)
      {
        inExp.m_childMap.put(column.getSimpleColumnText(), ((StringExpression)exprValue).removeColumnPrefix());
      }
      else if (exprValue instanceof ArrayExpression)
      {
        inExp.m_childMap.put(column.getSimpleColumnText(), ((ArrayExpression)exprValue).removeColumnPrefix());
      }
    }
    else if (node instanceof FunctionNode)
    {
      FunctionNode function = (FunctionNode)node;

      if (function.getParameters() != null)
      {
        List<ExpressionNode> parameterNodes = function.getParameters().getExpressions();
        for (ExpressionNode paramNode : parameterNodes)
        {
          exp = removeChildColumnPrefix(paramNode, inExp);
        }
      }
    }
    return exp;
  }


  /**
   * True as soon as any child select item reports a correlated sub-query; other child types are
   * not checked, and deeper levels are covered through each child's own answer.
   */
  public boolean hasCorrelatedSubquery()
  {
    boolean hasCorrelatedQ = false;
    for (Object childExprValue : m_childMap.values())
    {
      if ((childExprValue instanceof ISelectItem) && ((ISelectItem)childExprValue).hasCorrelatedSubquery())
      {
        return true;
      }
    }
    return hasCorrelatedQ;
  }

  /**
   * Returns the node's logical connector point, or null without a node.
   */
  public MapConnectorPoint getAssociatedPathPoint()
  {
    if (mPhysicalNode != null)
    {
      return mPhysicalNode.getLogicalConnectorPoint();
    }
    return null;
  }

  protected ITechnology getTechnology()
  {
    return mTechnology;
  }

  /**
   * Null points are ignored rather than passed to the base class.
   */
  public void addPathPoint(MapConnectorPoint point)
  {
    if (point == null)
      return;

    super.addPathPoint(point);
  }

  /**
   * Adds item under key, pruning entries it supersedes. Existing items without a path are dropped
   * once the new item has one. With an upstream split path, items on a non-matching path stay and
   * the new item joins them; without one, items whose path the new path contains are dropped. Any
   * other existing item counts as a match, and then the new item is not added.
   */
  public static void putRedirectionMapItem(
                          Map<Object, List<ISelectItem>> redirectionMap, 
                          Object key, 
                          ISelectItem item,
                          boolean hasUpstreamSplitPath)
  {
    List<ISelectItem> selectItemList = redirectionMap.get(key);
    if (selectItemList == null)
    {
      selectItemList = new ArrayList<ISelectItem>();
      redirectionMap.put(key, selectItemList);
    }

    boolean matchFound = false;
    
    try
    {
      // Iterates a copy so items can be removed from the list; an exception is printed and the
      // item is still added if no match was seen.
      List<ISelectItem> selectItemList2 = new ArrayList<ISelectItem>(selectItemList);
      for (ISelectItem existingItem : selectItemList2)
      {
        if ((existingItem.getRefPath() == null) || existingItem.getRefPath().isEmptyPath())
        {
          if (item.getRefPath() != null)
          {
            selectItemList.remove(existingItem);
          }
        }
        else if (hasUpstreamSplitPath && !existingItem.getRefPath().isMatchingPath(item.getRefPath()))
        {
          // Paths differ: keep the existing item and look at the next one.
        }
        else if (!hasUpstreamSplitPath && (item.getRefPath() != null) && item.getRefPath().containsPath(existingItem.getRefPath()))
        {
          selectItemList.remove(existingItem);
        }
        else
        {
          matchFound = true;
          break;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    if (!matchFound)
    {
      selectItemList.add(item);
    }
  }
  
  /**
   * Looks up without an end point.
   */
  public static ISelectItem getRedirectionMapItem(
                                Map<Object, List<ISelectItem>> redirectionMap, 
                                IExpressionReferencedObject key, 
                                MapPathSpecifier path)
                                throws MappingException
  {
    return getRedirectionMapItem(redirectionMap, key, path, null);
  }
  
  /**
   * Returns the first item when no path is given; otherwise the first item whose path matches, or
   * matches once the end point is appended to it; failing that, the first item without a path,
   * else null. An absent or empty list gives null.
   */
  public static ISelectItem getRedirectionMapItem(
                                Map<Object, List<ISelectItem>> redirectionMap, 
                                IExpressionReferencedObject key, 
                                MapPathSpecifier path,
                                MapConnectorPoint endPoint)
                                throws MappingException
  {
    List<ISelectItem> selectItemList = redirectionMap.get(key);
    if ((selectItemList == null) || (selectItemList.size() == 0))
    {
      // Specified key not found in redirection map.
      return null;
    }
    
    List<ISelectItem> nullPathItems = null;

    for (ISelectItem selectItem : selectItemList)
    {
      MapPathSpecifier selItemPath = selectItem.getRefPath();

      if (path == null)
      {
        // Without a path specifier the first item in the list matches.
        return selectItem;
      }
      else if (selItemPath != null)
      {
        if (path.isMatchingPath(selItemPath))
        {
          return selectItem;
        }
        else if (endPoint != null)
        {
           MapPathSpecifier altSelItemPath = new MapPathSpecifier(selItemPath);
           altSelItemPath.addPoint(endPoint);

           if (path.isMatchingPath(altSelItemPath))
           {
             // Also match when the item's path extended by the end point matches.
             return selectItem;
           }
        }
      }
      else
      {
        if (nullPathItems == null)
        {
          nullPathItems = new ArrayList<ISelectItem>();
        }
        nullPathItems.add(selectItem);
      }
    }

    if ((nullPathItems != null) && (nullPathItems.size() > 0))
    {
      return nullPathItems.get(0);
    }

    return null;
  }
  
  /**
   * Merges each item through putRedirectionMapItem, so the same pruning rules apply to merged
   * maps.
   */
  public static void putAllRedirectionMapItems(
                                Map<Object, List<ISelectItem>> redirectionMap, 
                                Map<Object, List<ISelectItem>> itemsToAdd,
                                boolean hasUpstreamSplitPath)
  {
    for (Object key : itemsToAdd.keySet())
    {
      List<ISelectItem> selectItemList = itemsToAdd.get(key);
      if (selectItemList != null)
      {
        for (ISelectItem itemToAdd : selectItemList)
        {
          putRedirectionMapItem(redirectionMap, key, itemToAdd, hasUpstreamSplitPath);
        }
      }
    }
  }

  /**
   * Supplies pre-generated column text; entries found here are written verbatim by
   * getGeneratedText.
   */
  public void setColumnRefKeyToGeneratedTextMap(Map<String, String> columnRefKeyToGeneratedTextMap)
  {
    this.columnRefKeyToGeneratedTextMap = columnRefKeyToGeneratedTextMap;
  }
  
  public boolean isTargetExpression()
  {
    return mIsTargetExpression;
  }
  
  public void setIsTargetExpression(boolean mIsTargetExpression)
  {
    this.mIsTargetExpression = mIsTargetExpression;
  }

  public AbstractSyntaxTree cloneAST()
                     throws GenerationException
  {
    return new ArrayExpression(this);
  }

  /**
   * Supplies no substitution map; children are substituted from the child map when text is
   * generated.
   */
  public Map<String, Object> getTemplateSubstitutionMap()
  {
    return null;
  }

  /**
   * Lists direct Expression children only; nested children are not flattened.
   */
  public List<Expression> getExpressions()
  {
    List<Expression> result = new ArrayList<Expression>();

    for (Object childMapValue : m_childMap.values())
    {
      if (childMapValue instanceof Expression)
      {
        result.add((Expression)childMapValue);
      }
    }

    return result;
  }
  
  public List<AbstractSyntaxTree> getChildren()
  {
    return new ArrayList<AbstractSyntaxTree>(); // TODO: Implement this with other getChildren / add child
  }

  /**
   * Climbs the parent chain to the nearest enclosing SqlQuery, or null when there is none.
   */
  public SqlQuery getQuery()
  {
    // TODO: This seems like a common method which could be made a default implementation
    // in the AbstractSyntaxTree base class.
    AbstractSyntaxTree parentAST = getParentAST();
    while (parentAST != null)
    {
      if (parentAST instanceof SqlQuery)
      {
        return (SqlQuery)parentAST;
      }
      parentAST = parentAST.getParentAST();
    }
    return null;
  }

  /**
   * Collects attributes one level deep: direct MapAttribute children and children whose mapping
   * object is an attribute.
   */
  public List<MapAttribute> getSourceAttributes()
  {
    List<MapAttribute> result = new ArrayList<MapAttribute>();

    for (Object childMapValue : m_childMap.values())
    {
      if (childMapValue instanceof MapAttribute)
      {
        result.add((MapAttribute)childMapValue);
      }
      else if (childMapValue instanceof Expression)
      {
        Expression expr = (Expression)childMapValue;
        IMappingObject mapObj = expr.getMappingObject();

        if (mapObj instanceof MapAttribute)
        {
          result.add((MapAttribute)mapObj);
        }
      }
    }

    return result;
  }

  public List<Expression> getSourceExpressions()
  {
    List<Expression> result = new ArrayList<Expression>();
    
    for (Object childMapValue : m_childMap.values())
    {
      if (childMapValue instanceof Expression)
      {
        result.add((Expression)childMapValue);
      }
    }

    return result;
  }

  /**
   * Regenerates the text to recompute the flag, so the answer reflects the child map and ANSI
   * setting at the time of the call.
   */
  public boolean hasNonOrderOuterJoin()
  {
    m_hasOuterJoinMarker = false;
    getText();
    return m_hasOuterJoinMarker;
  }

  @Override
  public CorrelatedQuery getCorrelatedQuery()
  {
    return null;
  }

  @Override
  public StringExpression getStringExpression()
  {
    return null;
  }

}
