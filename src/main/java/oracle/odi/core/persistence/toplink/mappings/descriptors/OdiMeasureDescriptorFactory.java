/*
 * Builds the EclipseLink descriptor for OdiMeasure over SNP_CUBE_MEASURE, a measure that belongs
 * to a cube. It uses the second-class base mappings, maps name, description, size, scale, position
 * and the key, and adds one-to-one links to its cube, a bound column and a bound error column. The
 * data type link is the one non-trivial part: its join criteria are first built from the foreign
 * key, then extended so that only a data type of the GENERIC_SQL technology matches.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiMeasure;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.topology.OdiDataType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class OdiMeasureDescriptorFactory extends AbstractClassDescriptorFactory 
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception 
    {
        RelationalDescriptor desc = new RelationalDescriptor();
        desc.setJavaClass(OdiMeasure.class);

        // Table and key definition
        desc.addTableName("SNP_CUBE_MEASURE");
        // The key and scalar field names here are unqualified, so they resolve against the single
        // SNP_CUBE_MEASURE table added above.
        desc.addPrimaryKeyFieldName("I_CUBE_MEASURE");

        desc.useSoftCacheWeakIdentityMap();
        desc.setIdentityMapSize(100);
        desc.setAlias("OdiMeasure");

        desc.getQueryManager().checkCacheForDoesExist();

        // Event handlers
        desc.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        // Uses the base factory's second-class mapping set, where the other factories in this
        // package use the first-class set.
        addSecondClassMappings(desc);

        desc.addMapping(createDirectToFieldMapping("name", "NAME"));
        desc.addMapping(createDirectToFieldMapping("description", "DESCRIPTION"));
        // internalId reads the key column I_CUBE_MEASURE.
        desc.addMapping(createDirectToFieldMapping("internalId", "I_CUBE_MEASURE"));

        desc.addMapping(createDirectToFieldMapping("size", "LENGTH"));
        desc.addMapping(createDirectToFieldMapping("scale", "SCALE"));
        desc.addMapping(createDirectToFieldMapping("position", "POS"));
        OneToOneMapping dtMapping = 
            createOneToOneMapping(
                "dataType", 
                OdiDataType.class, 
                false, 
                new String[][] {{"SNP_CUBE_MEASURE.SOURCE_DT",  "SNP_DT.DT_SOURCE"}}, 
                false,
                false,
                (String[][]) null,
                null);
        // Restrict the data type to the GENERIC_SQL technology
        Expression datatypeExpr = dtMapping.buildSelectionCriteria();
        // buildSelectionCriteria yields the foreign-key join SNP_CUBE_MEASURE.SOURCE_DT =
        // SNP_DT.DT_SOURCE. Reusing its builder makes the added terms refer to the same SNP_DT
        // row.
        ExpressionBuilder expBldr = datatypeExpr.getBuilder();
        // Brings in SNP_TECHNO, joins it to SNP_DT on I_TECHNO and requires TECH_INT_NAME =
        // 'GENERIC_SQL'. For example, a SOURCE_DT value that appears for several technologies then
        // matches only the row whose technology is GENERIC_SQL.
        Expression additionalCriteria =
            expBldr.getField("SNP_DT.I_TECHNO").
                equal(expBldr.getTable("SNP_TECHNO").getField("I_TECHNO")).
                    and(expBldr.getTable("SNP_TECHNO").getField("TECH_INT_NAME").equal("GENERIC_SQL"));
        // Replaces the mapping's criteria with the foreign-key join ANDed with the technology
        // filter. A measure whose SOURCE_DT has no GENERIC_SQL data type then loads no data type.
        dtMapping.setSelectionCriteria(datatypeExpr.and(additionalCriteria));
        desc.addMapping(dtMapping);
        // Links to the owning cube through I_OWNER_CUBE.
        desc.addMapping(
            createOneToOneMapping(
                "cube",
                OdiCube.class,
                false,
                new String[][]
                {
                    {"SNP_CUBE_MEASURE.I_OWNER_CUBE",       "SNP_CUBE.I_CUBE"}
                },
                false,
                false,
                (String[][]) null,
                null));
        // I_COL and I_ERR_COL are separate foreign keys into SNP_COL, so the bound column and the
        // bound error column can be two different columns.
        desc.addMapping(
            createOneToOneMapping(
                "boundColumn",
                OdiColumn.class,
                false,
                new String[][]
                {
                    {"SNP_CUBE_MEASURE.I_COL",       "SNP_COL.I_COL"}
                },
                false,
                false,
                (String[][]) null,
                null));
        desc.addMapping(
            createOneToOneMapping(
                "boundErrorColumn", 
                OdiColumn.class, 
                false, 
                new String[][] {{"SNP_CUBE_MEASURE.I_ERR_COL",       "SNP_COL.I_COL"}}, 
                false,
                false,
                (String[][]) null,
                null));

        return desc;
    }
}
