package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * TableReference node within a FROM clause. This class is a leaf AST class which
 * wraps a Table AST so as to be able to place it on an AST tree. It does not
 * really correspond to any Clause within the Query language though it can be
 * used to abstract that.
 *
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "TableReference")
public class TableReference extends QueryClause
{   
    /**
     * The no-argument form marks a constant source, so getText renders nothing and no table child
     * is attached.
     */
    public TableReference()
    {
        mIsConstantSource = true;
    }

    /**
     * Registers the table as a child so that parent links and tree walks reach it; passing null
     * leaves the reference non-constant with no table.
     */
    public TableReference(Table t)
    {
        table = t;
        addChild(t);
    }

    public TableReference(TableReference otherTableRef)
    {
        // A null table is carried over as null rather than copied, so cloning a constant source
        // never builds an empty Table.
        if (otherTableRef.table != null)
        {
            table = new Table(otherTableRef.table);
            addChild(table);
        }
        else
        {
            table = null;
        }
        // Copied last because the flag decides whether getText reads the table, so a clone renders
        // the same text as its source.
        mIsConstantSource = otherTableRef.mIsConstantSource;
    }

    /**
     * Clones this table reference together with its table. <br>
     */
    @Override
    public AbstractSyntaxTree cloneAST()
    {
        return new TableReference(this);
    }

    /**
     * Gets the substitution map for the table reference, which is always
     * empty.
     * 
     * @see Table
     */
    @Override
    public Map<String, Object> getTemplateSubstitutionMap()
    {
        return new LinkedHashMap<String, Object>();
    }

    /**
     * Wrapper to call getText on the table; a constant source yields the
     * empty string.
     * 
     * @see oracle.odi.mapping.generation.Table#getText(TemplateUtils)
     */
    @Override
    public String getText(TemplateUtils templateUtils)
    {
        // Checked first so a constant source never dereferences table, which the no-argument
        // constructor leaves null.
        if (mIsConstantSource)
        {
            return "";
        }
        else
        {
            return table.getText(templateUtils);
        }
    }

    /**
     * @return true if this reference stands for a constant source rather
     *         than a table
     */
    public boolean isConstantSource()
    {
        return mIsConstantSource;
    }

    /**
     * @return the table contained within this TableReference
     */
    public Table getTable()
    {
        return table;
    }

    /**
     * @see oracle.odi.mapping.generation.AbstractSyntaxTree#combineTree(AbstractSyntaxTree
     *      )
     */
    @Override
    public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree)
            throws GenerationException
    {
        // Table references are never merged; callers get null instead of a combined tree.
        return null;
    }

    /**
     * Returns a list of children of said tree. <br>
     * <br>
     * This implementation returns a list containing, if not null, the table.
     * 
     * @see oracle.odi.mapping.generation.AbstractSyntaxTree#getChildren()
     * @return List of AbstractSyntaxTree containing the wrapped table
     */
    @Override
    public List<AbstractSyntaxTree> getChildren()
    {
        List<AbstractSyntaxTree> result = new ArrayList<AbstractSyntaxTree>();
        if (table != null)
        {
            result.add(table);
        }
        return result;
    }

    /**
     * @see oracle.odi.mapping.generation.AbstractSyntaxTree#getType()
     */
    @Override
    public String getType()
    {
        return this.getClass().getName();
    }

    /**
     * Always returns null; a table reference has no expressions of its own.
     * 
     * @see oracle.odi.mapping.generation.AbstractSyntaxTree#getExpressions()
     */
    @Override
    public List<Expression> getExpressions()
    {
        return null;
    }

    /**
     * Sets the name suffix of the table.
     * 
     * @see oracle.odi.mapping.generation.Table#setSuffix(String)
     * @param suffix
     *            The name suffix to set.
     */
    public void setSuffix(String suffix)
    {
        if (table != null)
            table.setSuffix(suffix);
    }

    /**
     * Returns the parent FromClause. <br>
     * <br>
     * Obtains the parent AST of this TableReference. If of type FromClause,
     * then simply cast and return; if of type TableQueryReference, return its
     * FromClause; otherwise return null.
     * 
     * @return FromClause parent FromClause of this TableReference, null if no
     *         parent
     */
    public FromClause getFromClause()
    {
        AbstractSyntaxTree parent = getParentAST();
        // A reference nested in a TableQueryReference reaches its FromClause one level further up;
        // any other parent, or none, gives null.
        if (parent != null && parent instanceof FromClause)
        {
            return (FromClause) parent;
        }
        else if (parent != null && parent instanceof TableQueryReference)
        {
            return ((TableQueryReference) parent).getFromClause();
        }
        return null;
    }

    /** Table contained in this TableReference */
    public Table table = null;

    boolean mIsConstantSource = false;

}
