/*
 * Models a SQL subquery embedded as one item of an outer select list, so it is both a SqlQuery and
 * an ISelectItem. Its text is the inherited query text wrapped in parentheses. On top of the query
 * it holds a referenced object, a target column name, a path of connector points and the mapping
 * object it came from. Of the type-specific accessors, only getCorrelatedQuery returns this
 * object; the array, string and query accessors return null. Two instances are equal only when
 * they share the very same single alias object and have equal referenced objects and target column
 * names.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.root.IMappingObject;

/**
 * Represents a correlated query in the abstract syntax tree.
 */

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "QUERY", type = CorrelatedQuery.class)
@AbstractSyntaxTree.KMTemplate(name = "CorrelatedQuery")
public class CorrelatedQuery extends SqlQuery implements ISelectItem {
    private IExpressionReferencedObject mRefObject = null;
    private String mTargetColumnName = null;
    /**
     * Starts as an empty specifier so addPathPoint can append before any setRefPath call;
     * setRefPath replaces it with the caller's instance, which is then shared rather than copied.
     */
    private MapPathSpecifier mRefPath = new MapPathSpecifier();
    private IMappingObject mSourceObj = null;

    public CorrelatedQuery(TemplateUtils templateUtils, IMappingObject sourceObj) {
        super(templateUtils);
        mSourceObj = sourceObj;
    }

    public CorrelatedQuery(TemplateUtils templateUtils, Expression select, StringExpression alias, FromClause from,
            ArrayList<IConditionItem> where, IExpressionReferencedObject referenceObject, IMappingObject sourceObj) {
        super(templateUtils, select, alias, from, where);
        setRefObject(referenceObject);
        mSourceObj = sourceObj;
    }

    public CorrelatedQuery(CorrelatedQuery query) {
        super(query);
        mRefObject = query.mRefObject;
        mTargetColumnName = query.mTargetColumnName;
        // The copy gets a new specifier built from the original's path instead of the same
        // specifier instance, so points the copy adds go into its own specifier object.
        mRefPath = new MapPathSpecifier(query.getRefPath());
        mSourceObj = query.mSourceObj;
        setSourcePhysicalNode(query.getMapPhysicalNode());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the target column name is hashed; equals requires equal target column names, so
        // equal instances always get equal hash codes.
        result = prime * result + ((mTargetColumnName == null) ? 0 : mTargetColumnName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CorrelatedQuery other = (CorrelatedQuery) obj;
        // Use == operator instead of equals()
        if ((getAliasList().size() != 1) || (other.getAliasList().size() != 1)) {
            return false;
        }
        StringExpression src = getAliasList().get(0);
        StringExpression tgt = other.getAliasList().get(0);

        // Aliases match only when both queries hold the same StringExpression object; two
        // separately built aliases with identical text are unequal.
        if (src != tgt) {
            return false;
        }
        if (mRefObject == null) {
            if (other.mRefObject != null) {
                return false;
            }
        } else if (!mRefObject.equals(other.mRefObject)) {
            return false;
        }
        if (mTargetColumnName == null) {
            if (other.mTargetColumnName != null) {
                return false;
            }
        } else if (!mTargetColumnName.equals(other.mTargetColumnName)) {
            return false;
        }

        return true;
    }

    @Override
    public ISelectItem cloneSelectItem() {
        return new CorrelatedQuery(this);
    }

    @Override
    public IExpressionReferencedObject getRefObject() {
        return mRefObject;
    }

    @Override
    public MapAttributeWithPath getRefAttributeWithPath() {
        // A plain MapAttribute is wrapped in a new MapAttributeWithPath on each call, and an
        // existing MapAttributeWithPath is returned as is. Any other referenced object, or null,
        // yields null.
        if (mRefObject instanceof MapAttribute) {
            return new MapAttributeWithPath((MapAttribute) mRefObject);
        } else if (mRefObject instanceof MapAttributeWithPath) {
            return (MapAttributeWithPath) mRefObject;
        }
        return null;
    }

    @Override
    public int getMaxColumnLength() {
        // Fixed at 30 whatever the technology.
        return 30;
    }

    @Override
    public void setRefObject(IExpressionReferencedObject value) {
        mRefObject = value;
    }

    @Override
    public String getText() throws GenerationException {
        // The parentheses let the whole subquery stand as one expression in the outer select list,
        // so inner text SELECT ... becomes (SELECT ...).
        return "(" + super.getText(getTemplateUtils()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public boolean isAggregation(ITechnology techno) {
        return false;
    }

    @Override
    public boolean hasCorrelatedSubquery() {
        return true;
    }

    @Override
    public String getTargetColumnName() {
        return mTargetColumnName;
    }

    @Override
    public void setTargetColumnName(String targetColName) {
        mTargetColumnName = targetColName;
    }

    @Override
    public void setRefPath(MapPathSpecifier path) {
        mRefPath = path;
    }

    @Override
    public MapPathSpecifier getRefPath() {
        return mRefPath;
    }

    @Override
    public void addPathPoint(MapConnectorPoint point) {
        // A null point is skipped rather than added to the path.
        if (point == null) {
            return;
        }
        mRefPath.addPoint(point);
    }

    /**
     * Returns null even though this object is itself a query; the subquery is exposed through
     * getCorrelatedQuery instead.
     */
    @Override
    public SqlQuery getQuery() {
        return null;
    }

    @Override
    public IMappingObject getMappingObject() {
        return mSourceObj;
    }

    @Override
    public List<MapAttribute> getSourceAttributes() {
        // A new empty list on every call, so a caller that adds to it does not change this query.
        return new ArrayList<MapAttribute>();
    }

    @Override
    public List<Expression> getSourceExpressions() {
        return new ArrayList<Expression>();
    }

    @Override
    public MapAttribute getMapAttribute() {
        // Only a source object that is a MapAttribute is returned; any other mapping object, or
        // null, gives null.
        if ((mSourceObj != null) && (mSourceObj instanceof MapAttribute)) {
            return (MapAttribute) mSourceObj;
        }
        return null;
    }

    @Override
    public ArrayExpression getArrayExpression() {
        return null;
    }

    @Override
    public CorrelatedQuery getCorrelatedQuery() {
        return this;
    }

    @Override
    public StringExpression getStringExpression() {
        return null;
    }
}
