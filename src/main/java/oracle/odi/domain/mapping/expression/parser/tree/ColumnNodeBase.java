package oracle.odi.domain.mapping.expression.parser.tree;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;

/**
 * Representation of a column reference (column name qualified by schema/table
 * name or table alias). This class encapsulates the common functionality at the leaves of
 * an ExpressionParseTree that is involved with resolving a column name to a 
 * specific table in FROM clause of a SQL query expression. 
 * 
 * <p>This class is an abstract class that should never be instantiated directly.
 * Instead, the {@link ColumnNode} or the {@link ObjectRefNode} nodes
 * should be used.</p>
 * 
 * <p>There are three valid styles for column expressions that have to be
 * resolved.  The are outlined in this table:</p><p>
 * 
 *  <ul>
 *    <li>column</li>
 *    <li>tab_or_xref_name.column</li>
 *    <li>schema_name.tab_or_xref_name.column</li>
 *  </ul>
 * </p>
 *
 *
 *
 * @see oracle.odi.domain.mapping.expression.parser.tree.ColumnNode
 * @see oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode
 */

public abstract class ColumnNodeBase extends ExpressionNode {

	private String columnName = "";
	private SourceNode source;
	private Vector<String> mQualifierVector = new Vector<String>();
	private Vector<String> mDotVector = null;
	private Vector<String> mPathSpec = new Vector<String>();
	private boolean mIsEscaped;
	private ExpressionNode mParentNode = null;
       boolean qualifierIsTableAlias = false; 

       public boolean isQualifierIsTableAlias() {
           return qualifierIsTableAlias;
       }

       public void setQualifierIsTableAlias(boolean qualifierIsTableAlias) {
           this.qualifierIsTableAlias = qualifierIsTableAlias;
       }

	private String mXRefKey = "";
	private boolean partOfWhitespace = false;
   private StringNode outerJoinMarker = null;
   
	private MapExpressionXRef mXRef = null;

	public ColumnNodeBase() {
	}

	/**
	 * Create a new column reference.
	 * 
	 * @param source
	 *            the table or view from which the column is to be selected.
	 * @param columnName
	 *            the name of the column.
	 */
	public ColumnNodeBase(SourceNode source, String columnName) {
		this.source = source;
		this.columnName = columnName;
	}

	/**
	 * With two or more qualifiers the first two become schema and table of the source; with one it
	 * is the table alone. Extra qualifiers beyond two still go into the qualifier list but not the
	 * source.
	 */
	public ColumnNodeBase(String columnName, Vector<String> qualifierVector) {
		if (qualifierVector != null) {
			mQualifierVector.addAll(qualifierVector);
			if (qualifierVector.size() > 1) {
				source = new SourceNode(qualifierVector.elementAt(0), qualifierVector.elementAt(1));
			}
			else if (qualifierVector.size() > 0) {
				source = new SourceNode(null, qualifierVector.elementAt(0));
			}			
		}
		this.columnName = columnName;
	}

	/**
	 * Same resolution as the Vector constructor; a null or empty list leaves the source null and
	 * the qualifier list empty.
	 */
	public ColumnNodeBase(String columnName, List<String> qualifiers) {
		if (qualifiers != null) {
			mQualifierVector.addAll(qualifiers);
			if (qualifiers.size() > 1) {
				source = new SourceNode(qualifiers.get(0), qualifiers.get(1));
			}
			else if (qualifiers.size() > 0) {
				source = new SourceNode(null, qualifiers.get(0));
			}			
		}
		this.columnName = columnName;
	}

	/**
	 * Path elements are copied, so later changes to the caller's vector do not reach this node.
	 */
	public ColumnNodeBase(String columnName, Vector<String> qualifierVector,
			Vector<String> pathSpec) {
		this(columnName, qualifierVector);
		if (pathSpec != null) {
			mPathSpec.addAll(pathSpec);
		}
	}

   public ColumnNodeBase(String columnName, Vector<String> qualifierVector,
           Vector<String> pathSpec, StringNode outerJoinMarker) {
	  this(columnName, qualifierVector, pathSpec);
	  this.outerJoinMarker = outerJoinMarker;
   }

   /**
	 * Clone constructor
	 * @param node Node from which to clone
	 */
	protected ColumnNodeBase(ColumnNodeBase node) {
		this.columnName = node.columnName;
		this.source = node.source == null ? null : node.source.cloneNode();
		this.mQualifierVector = new Vector<String>(node.mQualifierVector);
		this.mPathSpec = new Vector<String>(node.mPathSpec);
		this.mDotVector = node.mDotVector == null ? null : new Vector<String>(node.mDotVector);
		this.mIsEscaped = node.mIsEscaped;
		this.mParentNode = null;
		this.mXRefKey = node.mXRefKey;
		this.partOfWhitespace = node.partOfWhitespace;
		this.outerJoinMarker = node.outerJoinMarker;
		this.mXRef = node.mXRef;
	}

	/**
	 * Fetch the column name. This is the name of the attribute of the object
	 * that is being refferenced.
	 * 
	 * @return the column name.
	 */
	public String getColumnName() {
		return columnName;
	}

	public String getUnquotedColumnName() {
		return SnpsStringTools.stripQuotes(columnName);
	}

	/**
	 * Fetch the table to which this object applies.
	 * 
	 * @return the source table.
	 */
	public SourceNode getSource() {
		return source;
	}

	/**
	 * Get the list of qualifiers which describe this object. For example, if
	 * the object is referred to as "schemaname.tablename.colname", then the
	 * list would contain the Strings "schemaname" and "tablename". If the
	 * object was referred to as "colname" then the list would be empty. If the
	 * object was referred to as "tablename.colname" then the list would only
	 * contained a single item, "tablename".
	 * 
	 * @return the list of qualifiers. The list will be empty if no qualifiers
	 *         were specified.
	 */
	public List<String> getQualifiers() {
		// Returns a copy, so callers cannot change the qualifiers through it; use addQualifier,
		// setQualifier or clearQualifiers instead.
		return (List<String>) mQualifierVector.clone();
	}

	/**
	 * Get a count of the number of qualifiers which describe this object. 
	 * For example, if the object is referred to as 
	 * "schemaname.tablename.colname", then the return value would be 2.
	 * 
	 * @return the number of qualifiers. The value will be zero if no qualifiers
	 *         were specified.
	 */
	public int getQualifierCount() {
		return mQualifierVector.size();
	}

	public String getLastQualifier() {
		if (mQualifierVector.size() == 0) return null;
		return mQualifierVector.get(mQualifierVector.size() - 1);
	}

	/**
	 * An index past the end yields null instead of an exception; a negative index still throws.
	 */
	public String getQualifier(int index) {
		if (index >= mQualifierVector.size())
			return null;
		return mQualifierVector.get(index);
	}

	public void clearQualifiers() {
		mQualifierVector.clear();
	}

	/**
	 * Returns the path specification vector for this column
	 * 
	 * @return path specification vector
	 */
	public List<String> getPathSpec() {
		return (List<String>) mPathSpec.clone();
	}

	/**
	 * Change the column name of this object-ref.
	 * 
	 * @param string
	 *            the new name.
	 */
	public void setColumnName(String string) {
		columnName = string;
	}

	/**
	 * Set the table from which the column is to be selected.
	 * 
	 * @param source
	 *            the source table node.
	 */
	public void setTable(SourceNode source) {
		this.source = source;
	}

	/**
	 * Add a qualifier to this column. When more than
	 * one qualifier was supplied, this method is called multiple times.
	 * 
	 * @param qual
	 *            - the qualifier to add.
	 */
	public void addQualifier(String qual) {
		mQualifierVector.add(qual);
	}

	/**
	 * Only replaces an existing qualifier and never grows the list; a negative index throws from
	 * the vector itself.
	 */
	public void setQualifier(int index, String qual) {
		if (mQualifierVector.size() <= index)
			throw new ArrayIndexOutOfBoundsException();

		mQualifierVector.set(index, qual);
	}

	/**
	 * Add a string representing the seperator between the table, schema, and,
	 * optionally, this column. If the column was qualified by two parts, then
	 * the dot vector will have one instance stored. If the column was qualified
	 * using three parts, then the dot vector will have two instances stored. In
	 * this case, addDotString() will be called for each.
	 * 
	 * @param dot -
	 *            the string to add, which will be
	 *                                            ".", or another string for non-Relational technologies.
	 */
	public void addDotString(String dot) {
		// The dot vector is created lazily; while it is null every separator is rendered as ".".
		if (mDotVector == null) {
			mDotVector = new Vector<String>();
		}
		mDotVector.add(dot);
	}

	/**
	 * Should this column be escaped.
	 * 
	 * @param value
	 *            true if it should be escaped, false if not.
	 */
	public void setIsEscaped(boolean value) {
		mIsEscaped = value;
	}

	/**
	 * Check if the object reference should be escaped.
	 * 
	 * @return true if it is to be escaped, false if not.
	 */
	public boolean isEscaped() {
		return mIsEscaped;
	}

	/**
	 * There are times when getName(), getQualifier(), and getQualifiedName
	 * need to work like they do on other types of nodes so that this node can
	 * appear in the same expression/trees in a sensical way with other node
	 * types.
	 * 
	 * @return the name
	 */
	public String getName() {
		return getColumnName();
	}

	/**
	 * Set the name
	 */
	public void setName(String name) {
		setColumnName(name);
	}	

	/**
	 * get the "qualifier"
	 */
	public String getQualifier() {
		// Joins all qualifiers with "." regardless of any recorded separators, e.g. ["S","T"]
		// gives "S.T"; returns null when there are none.
		if (getQualifiers() == null || getQualifiers().size() == 0)
			return null;
		String result = "";
		for (String qual : getQualifiers()) {
			if (result.length() > 0) {
				result += ".";
			}
			result += qual;
		}
		return result;
	}

	/**
	 * There are times when getName(), getQualifier(), and getQualifiedName
	 * need to work like they do on other types of nodes so that this node can
	 * appear in the same expression/trees in a sensical way with other node
	 * types.
	 * 
	 * @return the full name
	 */
	public String getQualifiedName() {
		String result = "";
		String dot = ".";
		String qualifier = getQualifier();
		if (qualifier != null && qualifier.length() > 0) {
			result += qualifier + dot;
		}

		result += getName();
		return result;
	}	
	
	
	/**
	 * Returns the full name of this column - qualifiers + column name
	 * 
	 * @param stripQuotes - whether to strip quotes from identifiers.
	 * @return full name of column as string
	 */
	public String getFullColumnName(boolean stripQuotes) {
		String columnFullName = "";
		String dotStr = ".";
		int qualIndex = 0;
		for (String qual : mQualifierVector) {
			dotStr = mDotVector != null ? 
					     mDotVector.get(qualIndex++) :
			             ".";
			
			columnFullName += (stripQuotes ? SnpsStringTools.stripQuotes(qual) : qual) + dotStr;
		}

		columnFullName += stripQuotes ? SnpsStringTools.stripQuotes(columnName) : columnName;
		
		return columnFullName;
	}
	/**
	 * Returns the full name of this column starting with 2nd qualifier - qualifiers + column name
	 *
	 * @param stripQuotes - whether to strip quotes from identifiers.
	 * @return full name of column as string
	 */
	public String getFullColumnNameSkipFirstQualifier(boolean stripQuotes) {
	    String columnFullName = "";
	    int il = mQualifierVector.size();
        for (int i=1; i<il; i++) {
            String qual = mQualifierVector.get(i);
            columnFullName += (stripQuotes ? SnpsStringTools.stripQuotes(qual) : qual) + ".";            
        }
        columnFullName += stripQuotes ? SnpsStringTools.stripQuotes(columnName) : columnName;
        return columnFullName;
	} 
	/**
	 * Returns the full name of this column including path spec - full column
	 * name + path spec
	 * 
	 * @return full name of column as string
	 */
	public String getFullColumnNameWithPath() {
		return getFullColumnNameWithPath(true);
	}

	/**
	 * Each path element is appended with an "@" prefix, e.g. "T.C" with path ["p1","p2"] gives
	 * "T.C@p1@p2".
	 */
	public String getFullColumnNameWithPath(boolean stripQuotes) {
		String result = getFullColumnName(stripQuotes);

		if (mPathSpec != null) {
			result += getPathSpecString();
		}

		return result;
	}

	/**
	 * Return the full name of this column with any qualifiers.
	 * 
	 * @return full name of column as string
	 */
	public String getFullColumnName() {
		return getFullColumnName(true);
	}

	public String getPathSpecString() {
		String result = "";
		for (String path : mPathSpec) {
			result += "@" + path;
		}
		return result;
	}

	public void setXRefKey(String xrefKey) {
		mXRefKey = xrefKey;
	}

	public String getXRefKey() {
		return mXRefKey;
	}		
	
	/**
	 * Returns the qualified table.column string for this node.
	 * 
	 * @return the qualified table.column .
	 */
	public String toString() {
		String result = "";

		if (mIsEscaped)
			result += "@{";

		result += getFullColumnNameWithPath(mIsEscaped);
		
		if (mIsEscaped)
			result += "}";

       if (outerJoinMarker != null) {
           result += outerJoinMarker.getText();
       }

		return result;
	}

	/**
	 * Indicates the type of sub-node, used to store serialized trees.
	 * 
	 * @return the node type
	 */
	public String getNodeType() {
		return ExpressionNode.COLUMN_NODE;
	}
	
	/**
	 * Method not supported for this type of node
	 */
	public List<ExpressionNode> getChildren() {
		return null;
	}

	public ExpressionNode getParentNode() {
		return mParentNode;
	}

	/**
	 * Set the parent of this node in the AST.
	 * 
	 * @param parentNode
	 *            the parent of this node
	 */
	public void setParentNode(ExpressionNode parentNode) {
		this.mParentNode = parentNode;
	}

	/**
	 * Column nodes are leaves, so every child mutation fails with an exception.
	 */
	public void replaceChildNode(ExpressionNode oldNode, ExpressionNode newNode)
			throws ExpressionParseException {
		throw new ExpressionParseException(
				"Attempt to replace child node of ColumnNodeBase instance: "
						+ getFullColumnNameWithPath() + ", "
						+ newNode.getNodeType());
	}

	public void insertChildNodeBefore(ExpressionNode existingChildNode,
			ExpressionNode newChildNode) throws ExpressionParseException {
		throw new ExpressionParseException(
				"Attempt to insert child node for ColumnNodeBase instance: "
						+ getFullColumnNameWithPath() + ", "
						+ newChildNode.getNodeType());
	}

	public void removeChildNode(ExpressionNode node) throws ExpressionParseException {
		throw new ExpressionParseException(
				"Attempt to remove child node from ColumnNodeBase, which has no child nodes. "
						+ " Column= " + getFullColumnNameWithPath()
						+ ", to be removed=" + node.toString());
	}

	/**
	 * Identifies if this node (all nodes) are 'loose' whitespace generated
	 * during the parsing of a quoted string with variable references.
	 */
	public boolean isPartOfWhitespace() {
		return partOfWhitespace;
	}

	/**
	 * Used to identify this node (all nodes) is 'loose' whitespace generated
	 * during the parsing of a quoted string with variable references.
	 * 
	 * @param partOfWhitespace
	 *            Set to true if this node is part of whitespace, false
	 *            otherwise.
	 */
	public void setIsPartOfWhitespace(boolean partOfWhitespace) {
		this.partOfWhitespace = partOfWhitespace;
	}

	/* 
	 * text results the same as toString(). Method exists for consistency with ExpressionNode interface.
	 * 
	 * @see oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode#getText()
	 */
	public String getText() {
		return toString();
	}

	/**
	 * Returns the qualified table.column string for this node. String does not
	 * contain any quotes/braces used in expression escaping.
	 * 
	 * @return the qualified table.column .
	 */
	public String getSimpleColumnText() {
		return getFullColumnNameWithPath(true);
	}
 
   public StringNode getOuterJoinMarker() {
       return outerJoinMarker;
   }

   public void setOuterJoinMarker(StringNode outerJoinMarker) {
       this.outerJoinMarker = outerJoinMarker;
   }
	
	/**
	 * Set the expression xref for this node.
	 * @param xref - xref for this expr
	 * 
	 */
	public void setExpressionXRef(MapExpressionXRef xref) {
		this.mXRef = xref;
	}
	
	/**
	 * 
	 * @return xref for this expr, if any
	 */
	public MapExpressionXRef getExpressionXRef() {
		return mXRef;
	}

	public List<ExpressionNode> getOrderedNodeList() {

		List<ExpressionNode> result = new ArrayList<ExpressionNode>();
		result.add(this);
		return result;
	}
}
