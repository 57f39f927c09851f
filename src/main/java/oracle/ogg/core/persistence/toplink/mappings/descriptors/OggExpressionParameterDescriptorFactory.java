/*
 * Builds the EclipseLink descriptor for OggExpressionParameter rows in OGG_EXPRESSION_PARAMETER.
 * createClassDescriptor sets the key, alias, cache and a missing-reference listener. It then maps
 * the scalar columns and a two-value role enum. Last come four one-to-one references: the owning
 * table mapping, two separate links into OGG_MAPPING_DETAIL, and a column in SNP_COL.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.odi.domain.model.OdiColumn;
import oracle.ogg.domain.OggExpressionParameter;
import oracle.ogg.domain.OggMappingDetail;
import oracle.ogg.domain.OggTableMapping;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggExpressionParameterDescriptorFactory extends AbstractClassDescriptorFactory {

    public OggExpressionParameterDescriptorFactory() {
        super();
    }

    @Override
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OggExpressionParameter.class);
        descriptor.addTableName("OGG_EXPRESSION_PARAMETER");
        descriptor.addPrimaryKeyFieldName("OGG_EXPRESSION_PARAMETER.I_EXPRESSION_PARAMETER");
        descriptor.setAlias("OggExpressionParameter");

        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.getQueryManager().checkCacheForDoesExist();

        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        this.addSecondClassMappings(descriptor);

        // The id attribute uses the primary-key field literally and must stay identical to the key
        // declared above.
        descriptor.addMapping(createDirectToFieldMapping("expressionParameterId",
                                                         "OGG_EXPRESSION_PARAMETER.I_EXPRESSION_PARAMETER"));
        descriptor.addMapping(createDirectToFieldMapping("columnName", "OGG_EXPRESSION_PARAMETER.COLUMN_NAME"));
        // The Java attribute order is stored in the POSITION column.
        descriptor.addMapping(createDirectToFieldMapping("order", "OGG_EXPRESSION_PARAMETER.POSITION"));
        descriptor.addMapping(createDirectToFieldMapping("parameterURI", "OGG_EXPRESSION_PARAMETER.PARAMETER_URI"));
        descriptor.addMapping(createDirectToFieldMapping("value", "OGG_EXPRESSION_PARAMETER.VALUE"));
        // The two roles are stored as L and R; LHS is the default value passed to the helper.
        descriptor.addMapping(createEnumMapping("role", "OGG_EXPRESSION_PARAMETER.ROLE",
                                                OggExpressionParameter.ExpressionParameterRole.LHS,
                                                new Object[][] {
                                                               { OggExpressionParameter.ExpressionParameterRole.LHS, "L" }, {
                                                               OggExpressionParameter.ExpressionParameterRole.RHS, "R" } }));

        addOneToOneNonOwnedMapping(descriptor, "tableMapping", OggTableMapping.class,
                                   new String[][] { { "OGG_EXPRESSION_PARAMETER.I_OWNER_TABLE_MAPPING",
                                                      "OGG_TABLE_MAPPING.I_TABLE_MAPPING" } });
        // This mapping and the next both point at OggMappingDetail, but through different columns,
        // I_MAPPING_DETAIL_PARENT and I_MAPPING_DETAIL_REFERENCE. A parameter can therefore hold
        // one detail as its parent and a different one as its reference.
        addOneToOneNonOwnedMapping(descriptor, "parentExpression", OggMappingDetail.class,
                                   new String[][] { { "OGG_EXPRESSION_PARAMETER.I_MAPPING_DETAIL_PARENT",
                                                      "OGG_MAPPING_DETAIL.I_MAPPING_DETAIL" } });
        addOneToOneNonOwnedMapping(descriptor, "referenceExpression", OggMappingDetail.class,
                                   new String[][] { { "OGG_EXPRESSION_PARAMETER.I_MAPPING_DETAIL_REFERENCE",
                                                      "OGG_MAPPING_DETAIL.I_MAPPING_DETAIL" } });
        // Links to the column by its I_COL key in SNP_COL, a table outside the OGG set.
        addOneToOneNonOwnedMapping(descriptor, "column", OdiColumn.class,
                                   new String[][] { { "OGG_EXPRESSION_PARAMETER.I_COL",
                                                      "SNP_COL.I_COL" } });
        return descriptor;
    }
}
