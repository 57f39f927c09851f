package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.root.IMappingObject;

/** This class implements a StringExpression.  This is equivalent to the Expression class in
 * that the SqlQueryNodeGenerator manages the conversion of the Mapping objects into a tree.
 * This class simple renders the expressions to string after the operations have been queried.
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name="StringExpression")
public class StringExpression extends Expression {

    public StringExpression(String template) {
		this(template, (IMappingObject) null, (IExpressionReferencedObject) null);
	}

    public StringExpression(String template, Object sourceObj) {
    	// Any source object that is not an IMappingObject is dropped and becomes null.
    	this(template, ((sourceObj instanceof IMappingObject ? (IMappingObject) sourceObj : null)), (IExpressionReferencedObject) null);
	}
    
	public StringExpression(String template, IMappingObject sourceObj, IExpressionReferencedObject refObject) {
		super(template, sourceObj, refObject);
		// Populate the pathPoint list when the expression itself is a single MapAttribute.
		if (refObject != null && refObject instanceof MapAttribute) {
			MapAttribute refAttr = (MapAttribute) refObject;
			addPathPoint(refAttr.getOwningConnectorPoint());
		}
	}
	/** Copy constructor
	 */
	public StringExpression(StringExpression exp) {
		super(exp);
	}

    public boolean isSimpleExpression() {
		return true;
	}

	public String getText(TemplateUtils templateUtils) {
		return getText();
	}

	public String getText() {
		return m_template;
	}

	public String toString()  {
		return getText();
	}

	/**
	 * Since map Expressions can not know the alias of the subselect they are within, this method
	 * will add a prefix to a column expression to ensure that the column is properly preceeded
	 * with any alias.
	 * @param selectMap the current mapping hashMap containing the mapping between the original and new column expressions.
	 * @param prefix the prefix for this expression
	 * @return the updated selectMap.
	 */
    public HashMap modifyColumnExpressionWithAlias(HashMap<ISelectItem, List<ISelectItem>>selectMap,  String prefix) {
		
		StringExpression newSelectItem = null;				
	    String newAlias = prefix;
	    
		// For each expression, the value list holds the raw name at index 0 and the prefixed item
		// at index 1. For example, with prefix "S" and raw name "ID", the prefixed item is "S.ID".
		if (selectMap.containsKey(this)) {
		    List<ISelectItem> selectValue = selectMap.get(this);
		    if (selectValue != null) {
		    	// An existing prefixed item is reused, so repeated calls produce the same alias.
		    	if (selectValue.size() > 1) {
		    		newSelectItem = (StringExpression) selectValue.get(1);
		    	}
		    }
		    else {
		    	selectValue = new ArrayList<ISelectItem>();
		    	selectMap.put(this, selectValue);
		    }
		    if (newSelectItem == null) {
		    	// Here when expression does not yet have a prefixed name.
				IMappingObject sourceObj = null;
				// Without a usable raw name, the alias is built from the reference object's hash
				// code, such as "S.A_12345". This throws if there is no reference object.
				if(selectValue.size() > 0 
						&& selectValue.get(0) != null 
						&& ((Expression) selectValue.get(0)).getText() != null
						&& !(((Expression) selectValue.get(0)).getText().equals(""))) {
					newAlias = prefix + "." + ((Expression) selectValue.get(0)).getText();
					sourceObj = ((Expression) selectValue.get(0)).getMappingObject();
				}
				else {
					newAlias = prefix + ".A_" + getRefObject().hashCode();
					sourceObj = null;
				}
		    	newSelectItem = new StringExpression(newAlias, sourceObj, getRefObject());
		    	/** Make sure to insert the raw name as the first item.
		    	 */
		    	if (selectValue.size() == 0) {
		    		// A blank placeholder fills index 0 so that the prefixed item always lands at
		    		// index 1.
		    		selectValue.add(new StringExpression("", sourceObj));
		    	}
		    	if (selectValue.size() == 1) {
		    		selectValue.add(newSelectItem);
		    		if (newSelectItem != null && newSelectItem.getText().endsWith("BRAND_CODE")) {
		    			int i = 1;
		    		}
		    	}
		    	else if (selectValue.size() == 2) {
		    		if (newSelectItem != null && newSelectItem.getText().endsWith("BRAND_CODE")){
		    			int i = 1;
		    		}		    						    			
		    	}
		    	selectValue.set(1, newSelectItem);
		    }
    	}
    	else {
    		// An expression not found in the map gets an unprefixed copy, and the map is left
    		// unchanged.
    		newSelectItem = new StringExpression(this);
    	}
		// The chosen item is stored on this expression so that getExpForInlineView can return it
		// later.
		newExpForInlineView = newSelectItem;
		return selectMap;
	}

    public Expression getExpForInlineView() {
    	return newExpForInlineView;
    }

    /** Removes every prefix up to the last "." in the expression text to obtain a pure column name.
     * @return a new StringExpression with the prefixes removed.
     */
    public StringExpression removeColumnPrefix() {
	    String selectText = getText();
	    StringExpression newSelectExp = null;

	    // Everything up to the last dot is removed: "a.b.COL" becomes "COL". Dots inside quoted
	    // identifiers are removed too.
	    while (selectText.contains(".")) {
	    	selectText = selectText.substring(selectText.indexOf(".")+1);
	    }
	    newSelectExp = new StringExpression(selectText, this.getMappingObject(), getRefObject());
		return newSelectExp;
    }

	/** Overrides the cloneSelectItem since this does not use an inactive map.
	 */
	public ISelectItem cloneSelectItem() {
		return new StringExpression(this);
	}
	
	/** Obtains the component objects for the StringExpression.
	 */
	public List<AbstractSyntaxTree> getChildren() {
		return new ArrayList<AbstractSyntaxTree>();
	}

	public AbstractSyntaxTree cloneAST() throws GenerationException {
		return new StringExpression(this);
	}
	
	/** Overrides the root getTemplateSubstitutionMap() to provide an empty map.
	 */
	public Map<String, Object> getTemplateSubstitutionMap() {
		return new LinkedHashMap<String, Object>();
	}
	
	/** A StringExpression contains no nested Expressions.
	 * @return an empty list
	 */
	public List<Expression> getExpressions() {
		return new ArrayList<Expression>();
	}

	/** Returns the SqlQuery node associated with this join item.  This process up the parent tree until
	 * it finds a SqlQuery object.
	 * @return the parent Query or <code>null</code> if the parent cannot be managed.
	 */
	public SqlQuery getQuery() {
		// find the query from the parent tree.
		AbstractSyntaxTree parentAST = getParentAST();
		// Walks up the parent tree and returns the nearest enclosing SqlQuery, or null at the
		// root.
		while(parentAST != null) {
			if (parentAST instanceof SqlQuery) {
				return (SqlQuery) parentAST;
			}
			parentAST = parentAST.getParentAST();
		}
 		return null;
	}

	/** Overrides the Expression to obtain the attribute when the StringExpression is just the
	 * attribute.
	 * @return list of MapAttributes within the StringExpression
	 */
	public List<MapAttribute> getSourceAttributes() {
		List<MapAttribute> result = new ArrayList<MapAttribute>();
		// Any exception from getMapAttribute is swallowed and gives an empty list.
		try {
			if (getMapAttribute() != null) {
				result.add(getMapAttribute());
			}
		}
		catch (Exception e) {
			// just ignore, parsing single attribute, not using an expression.
		}
		return result;
	}
	
	/** Overrides the Expression; a StringExpression has no nested source expressions.
	 * @return an empty list
	 */
	public List<Expression> getSourceExpressions() {
		return new ArrayList<Expression>();
	}

	/** Overrides the Expression to return null to indicate this is not an ArrayExpression.
	 * @return null to indicate that this Expression is not an array expression.
	 */
	public ArrayExpression getArrayExpression() {
		return null;
	}

	/** Overriden to disambiguate the Expression since the StringExpression is not a CorrelatedQuery.
	 */
	public CorrelatedQuery getCorrelatedQuery() {
		return null;
	}

	public StringExpression getStringExpression() {
		return this;
	}

}
