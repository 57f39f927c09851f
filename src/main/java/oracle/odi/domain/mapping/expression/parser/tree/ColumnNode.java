package oracle.odi.domain.mapping.expression.parser.tree;

import java.util.List;
import java.util.Vector;

/**
 * Used to represent a column.
 */

public class ColumnNode extends ColumnNodeBase
  implements ColumnReferenceNode
{
  // constructor methods
  
  public ColumnNode() {
    super();
  }

  public ColumnNode(SourceNode source, String colName) {
    super(source, colName);
  }

  public ColumnNode(String columnName, Vector<String> qualifierVector) {
      super(columnName, qualifierVector);
    }

  public ColumnNode(String columnName, List<String> qualifiers) {
    super(columnName, qualifiers);
  }

  public ColumnNode(String columnName, Vector<String> qualifierVector, Vector<String> pathSpec) {
      super(columnName, qualifierVector, pathSpec);
    }
  
  public ColumnNode(String columnName, Vector<String> qualifierVector, Vector<String> pathSpec, StringNode outerJoinMarker) {
    super(columnName, qualifierVector, pathSpec, outerJoinMarker);
  }

  protected ColumnNode(ColumnNode node) {
    super (node);
  }

  @Override
  public ExpressionNode cloneTree() {
    return new ColumnNode(this);
  }

  // instance methods

  @Override
  public void accept(ColumnReferenceVisitor columnReferenceVisitor) {
    columnReferenceVisitor.visit(this);
  }

  @Override
  public void accept(ExpressionVisitor expressionVisitor) {
    expressionVisitor.visit(this);
  }
  
  @Override
  public void dump(StringBuffer resultBuffer)
  {    
    resultBuffer.append(FreeFormExpression.getIndent() + "ColumnNode: " + (isEscaped() ? "@{" : "") + getFullColumnNameWithPath(false) + (isEscaped() ? "}" : "") + ", XRefKey=" + getXRefKey() + ", pathSpec=" + getPathSpecString() + "\n");

    if (getSource() != null)
    {
      FreeFormExpression.incIndent();
      getSource().dump(resultBuffer);
      FreeFormExpression.decIndent();
    }
  }

  /**
   * Creates a column node given a column reference identifier.  If the reference corresponds
   * to normal column, will return a ColumnNode.
   *
   * If the reference points to a non-column object (proc, function, etc.), will return an
   * ObjectRefNode.
   *
   * NOTE: This method does not verify the existence of the column or object.
   */
  public static ColumnNode createColumnNode(String colName, Vector<String> qualifierVector, Vector<String> pathSpec, StringNode outerJoinMarker)
  {
    // An empty colName throws StringIndexOutOfBoundsException here.
    String firstChar = colName.substring(0, 1);
    boolean hasMoreChars = colName.length() > 1;

    // Keep track of whether the qualifier (table alias) is a table alias
    // (true) or table short name (false).
    boolean qualifierIsTableAlias = false;

    // Examine the first qualifier for a # or : prefix
    String qualifierPrefix = null;
    if (qualifierVector.size() > 0)
    {
      String qual1 = qualifierVector.get(0);
      if (qual1.length() > 1)
      {
        qualifierPrefix = qual1.substring(0, 1);

        // A # column with a qualifier not starting with # is qualified by a table alias.
        if (("#".equals(firstChar)) && (!("#".equals(qualifierPrefix))))
        {
          qualifierIsTableAlias = true;
        }

        // A qualifier starting with # or : supplies the reference type.
        if ((qualifierPrefix != null) && (qualifierPrefix.equals("#") || (qualifierPrefix.equals(":"))))
        {
          // The qualifier's prefix becomes the reference type, replacing the column's own first
          // character.
          firstChar = qualifierPrefix;
        }
        hasMoreChars = true;
      }
    }

    boolean isSequenceRef = "NEXTVAL".equals(colName) || "CURRVAL".equals(colName);
    int qualCount = qualifierVector.size();
    // A : or # reference with more than one character becomes an object reference. NEXTVAL and
    // CURRVAL need one or two qualifiers, and other names may have zero to two. Otherwise a plain
    // ColumnNode is built.
    boolean normalObjectRef = (((":".equals(firstChar) || "#".equals(firstChar)) && hasMoreChars && ((isSequenceRef && ((qualCount == 1) || (qualCount == 2)))
      || (!isSequenceRef && ((qualCount == 0) || (qualCount == 1) || (qualCount == 2))))));

    if (normalObjectRef)
    {
      // ObjectRefNode has 3 element, refQualifier, 'refType', and refName.
      // The code below assign the different element depending on the different number of tokens.
      String refName;
      String refQualifier = null;
      String refColumnSpec = null;
      // With two qualifiers the first one always loses its first character, even when that
      // character is not a prefix.
      if (qualCount == 2)
      {
        // if we have a table alias we remove the preceding char from it
        refQualifier = qualifierVector.get(0).substring(1);
        refName = qualifierVector.get(1);

        // Put the full column specified as the value of the column name in the
        // sql text.
        refColumnSpec = colName;
      }
      else if (qualCount == 1)
      {
        // sequence reference: the qualifier holds the sequence name
        if (isSequenceRef)
        {
          // For SEQ.NEXTVAL written as ":SEQ.NEXTVAL", refName is "SEQ", and the full column name
          // is kept as the column specifier.
          refName = qualifierVector.get(0).substring(1);
          // Put the full column specified as the value of the column name in the
          // sql text.
          refColumnSpec = colName;
        }
        // if a table alias exists remove the preceding char from it,
        // and use the string as the refQualifier and the next token for the
        // refName
        else if (qualifierPrefix != null && (qualifierPrefix.equals("#") || (qualifierPrefix.equals(":"))))
        {
          refQualifier = qualifierVector.get(0).substring(1);
          refName = colName;
        }
        // No table alias exists, so skip over the preceding char of the
        // column name
        else
        {
          // Here the prefix came from the column name, so the qualifier is used as is and the
          // column loses its first character; "T.#C" gives qualifier "T" and name "C".
          refQualifier = qualifierVector.get(0);
          refName = colName.substring(1);
        }
      }
      else
      {
        // With no qualifier, ":FOO" gives refName "FOO" with no qualifier.
        refName = colName.substring(1);
      }

      // Path spec and outer join marker are not passed on for object references.
      ObjectRefNode objRefNode = new ObjectRefNode(refQualifier, firstChar, refName);
      objRefNode.setQualifierIsTableAlias(qualifierIsTableAlias);
      if (refColumnSpec != null)
      {
        objRefNode.setColumnSpecifier(refColumnSpec);
      }

      return objRefNode;
    }
    else
    {
      return new ColumnNode(colName, qualifierVector, pathSpec, outerJoinMarker);
    }
  }
}
