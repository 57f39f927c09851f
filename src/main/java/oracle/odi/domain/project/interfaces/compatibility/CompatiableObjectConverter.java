package oracle.odi.domain.project.interfaces.compatibility;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.OdiSequenceCrossRef;
import oracle.odi.domain.xrefs.OdiVariableCrossRef;
import oracle.odi.domain.xrefs.expression.Expression;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class to convert compatible 12c objects.
 *
 */
public class CompatiableObjectConverter {

    private static String DUMMY_EXPRESSION_TEXT = " ";

    /**
     * Convert an mapping expression to Expression for 12c model consumption.
     *
     * @param mapExpression mapping expression
     * @return Expression instance, null if no valid text from MapExpression
     */
    public static Expression convertMapExpression(MapExpression mapExpression) {
        // A null or blank text yields null rather than an expression, so callers must handle a
        // null result.
        if (mapExpression == null || StringUtils.isBlank(mapExpression.getText())) {
            return null;
        }

        List<CrossRef<?>> xrefs = new ArrayList<>();
        // convert mapping expression xrefs to compatible 12c xref
        try {
            int i = 0;
            // Cross references that convert to null are dropped, so the result may hold fewer
            // references than the mapping expression.
            for (MapExpressionXRef mapExpressionXRef : mapExpression.getCrossReferences()) {
                CrossRef<?> crossRef = convertMapExpressionXref(mapExpressionXRef, i++);
                if (crossRef != null) {
                    xrefs.add(crossRef);
                }
            }
        } catch (Exception e) {
            OdiInterface.logException(e);
        }

        return new Expression(mapExpression.getText(), xrefs.toArray(new CrossRef[0]),
                Expression.SqlGroupType.CONSTANT);
    }

    /**
     * Convert an MapExpressionXref to CrossRef for 12c model consumption.
     *
     * @param mapExpressionXRef MapExpressionXRef to be converted.
     * @param pos position of the cross reference in the expression
     * @return converted CrossRef
     * @throws AdapterException
     */
    public static CrossRef convertMapExpressionXref(MapExpressionXRef mapExpressionXRef, int pos)
            throws AdapterException {
        // Stays null unless the reference is a map attribute bound to a column, variable or
        // sequence. Any other referenced or bound type yields null.
        CrossRef ret = null;
        IExpressionReferencedObject iExprRefObj = mapExpressionXRef.getReferencedObject();

        // ignore attributes without a reference object
        if(iExprRefObj != null && iExprRefObj instanceof MapAttribute) {
            MapAttribute mapAttr = (MapAttribute)iExprRefObj;
            IModelObject iBoundObject = mapAttr.getBoundObject();
            if (iBoundObject != null) {
                if (iBoundObject instanceof OdiColumn) {
                    AliasedColumnCrossRef.ColumnType ct = AliasedColumnCrossRef.ColumnType.ODI_COLUMN;
                    // The column reference keeps the attribute's name as its alias and the bound
                    // column's global id.
                    ret = new AliasedColumnCrossRef<>(pos, mapExpressionXRef.getRefKey(), (OdiColumn) iBoundObject,
                            iExprRefObj.getName(), ct, iBoundObject.getGlobalId());
                } else if (iBoundObject instanceof OdiVariable) {
                    ret = new OdiVariableCrossRef(pos, mapExpressionXRef.getRefKey(), (OdiVariable) iBoundObject);
                } else if (iBoundObject instanceof OdiSequence) {
                    ret = new OdiSequenceCrossRef(pos, mapExpressionXRef.getRefKey(), (OdiSequence) iBoundObject);
                }
            }
        }
        return ret;
    }

    /**
     * Create compatible 12c dummy expression.
     *
     * @return Dummy expression
     */
    public static Expression createDummyExpression() {
        // Unlike convertMapExpression, this never returns null. The text is a single space with no
        // cross references.
        return new Expression(DUMMY_EXPRESSION_TEXT, new CrossRef[0], Expression.SqlGroupType.CONSTANT);
    }
}
