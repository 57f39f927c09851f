/*
 * Builds the EclipseLink descriptor for TargetColumn, stored in SNP_POP_COL. It maps the column's
 * sizing and naming fields, its links to the parent OdiInterface, the real OdiColumn and two
 * WorkText expressions. It also maps a one-to-many list of TargetMapping rows and a set of boolean
 * indicators. A MissingRefDeletionHandler listener is registered, so it receives this class's
 * descriptor events.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class TargetColumnDescriptorFactory
    extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();

        desc.setJavaClass(TargetColumn.class);
        desc.addTableName("SNP_POP_COL");
        desc.addPrimaryKeyFieldName("SNP_POP_COL.I_POP_COL");
        // Keeps up to 100 recently used TargetColumn objects softly referenced, and holds the rest
        // only weakly, so the garbage collector can drop them.
        desc.useSoftCacheWeakIdentityMap();
        desc.setIdentityMapSize(100);
        desc.setAlias("TargetColumn");
        desc.getQueryManager()
            .checkCacheForDoesExist();
        
        // The handler is registered before any mapping is added, and it is attached to every
        // TargetColumn read or write that raises descriptor events.
        desc.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

        this.addSecondClassMappings(desc);

        DirectToFieldMapping dataTypeCodeMap =
            this.createDirectToFieldMapping("dataTypeCode", "SNP_POP_COL.SOURCE_DT");

        desc.addMapping(dataTypeCodeMap);

        DirectToFieldMapping lengthMap =
            this.createDirectToFieldMapping("length", "SNP_POP_COL.LONGC");

        desc.addMapping(lengthMap);

        DirectToFieldMapping nameMap =
            this.createDirectToFieldMapping("name", "SNP_POP_COL.COL_NAME");

        desc.addMapping(nameMap);

        DirectToFieldMapping positionMap =
            this.createDirectToFieldMapping("position", "SNP_POP_COL.POS");

        desc.addMapping(positionMap);

        DirectToFieldMapping scaleMap =
            this.createDirectToFieldMapping("scale", "SNP_POP_COL.SCALEC");

        desc.addMapping(scaleMap);

        // The primary key I_POP_COL is also exposed as the targetColumnId attribute. The same
        // column is therefore both the identity and a mapped field.
        DirectToFieldMapping targetColumnIdMap =
            this.createDirectToFieldMapping("targetColumnId", "SNP_POP_COL.I_POP_COL");

        desc.addMapping(targetColumnIdMap);

        OneToOneMapping businessRuleMap =
            this.createOneToOneMapping("businessRule", WorkText.class, true, new String[][] { {
                "SNP_POP_COL.I_TXT_MAP_TXT", "SNP_TXT_HEADER.I_TXT"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(businessRuleMap);

        OneToOneMapping parentInterfaceMap =
            this.createOneToOneMapping("parentInterface", OdiInterface.class, false, new String[][] { {
                "SNP_POP_COL.I_POP", "SNP_POP.I_POP"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(parentInterfaceMap);

        // The attribute is named realColumn, and it links to the model column through
        // SNP_COL.I_COL.
        OneToOneMapping columnMap =
            this.createOneToOneMapping("realColumn", OdiColumn.class, false, new String[][] { {
                "SNP_POP_COL.I_COL", "SNP_COL.I_COL"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(columnMap);

        // Both businessRule and targetMapping are WorkText, but they use different columns:
        // I_TXT_MAP_TXT here and I_TXT_MAP for this one.
        OneToOneMapping targetMappingMap =
            this.createOneToOneMapping("targetMapping", WorkText.class, true, new String[][] { {
                "SNP_POP_COL.I_TXT_MAP", "SNP_TXT_HEADER.I_TXT"
            } }, false, false, (String[][]) null, null);

        desc.addMapping(targetMappingMap);

        // Each TargetMapping row points back through SNP_POP_MAPPING.I_POP_COL, and the rows are
        // collected in an OdiIndirectList. On the TargetMapping side, that same column is part of
        // its composite key and its targetColumn link.
        OneToManyMapping targetMappingsMap =
            this.createOneToManyMapping("targetMappings", TargetMapping.class, true, true, OdiIndirectList.class, new String[][] { {
                "SNP_POP_MAPPING.I_POP_COL", "SNP_POP_COL.I_POP_COL"
            } }, null, false);

        desc.addMapping(targetMappingsMap);

        DirectToFieldMapping checkNotNullIndicatorMap =
            this.createBooleanMapping("checkNotNullIndicator", "CHECK_NOT_NULL");

        desc.addMapping(checkNotNullIndicatorMap);

        DirectToFieldMapping enableMap = this.createBooleanMapping("enable", "IND_ENABLE");

        desc.addMapping(enableMap);

        DirectToFieldMapping insertIndicatorMap =
            this.createBooleanMapping("insertIndicator", "IND_INS");

        desc.addMapping(insertIndicatorMap);

        DirectToFieldMapping updateIndicatorMap =
            this.createBooleanMapping("updateIndicator", "IND_UPD");

        desc.addMapping(updateIndicatorMap);

        DirectToFieldMapping updateKeyIndicatorMap =
            this.createBooleanMapping("updateKeyIndicator", "IND_KEY_UPD");

        desc.addMapping(updateKeyIndicatorMap);

        // Adds ten mappings, one for each of i = 1 to 10. For example, i = 3 maps
        // userDefinedIndicator3 to IND_UD3. The bounds must match the attribute names that exist
        // on TargetColumn.
        for (int i = 1; i <= 10; i++)
        {
            DirectToFieldMapping userDefinedIndMap =
                this.createBooleanMapping("userDefinedIndicator" + i, "IND_UD" + i);

            desc.addMapping(userDefinedIndMap);
        }

        // The pairs passed give TARGET with "T" and null with null. Those are the only values
        // listed for EXE_DB.
        DirectToFieldMapping executionLocationMap =
            this.createEnumMapping("executionLocation", "EXE_DB", null, new Object[][] { { OdiInterface.ExecutionLocation.TARGET, "T" }, { null, null}} );

        desc.addMapping(executionLocationMap);
        return desc;
    }
}
