/*
 * Builds the EclipseLink relational descriptor that maps WorkText objects to rows of
 * SNP_TXT_HEADER, keyed by I_TXT. Direct mappings hold the full text, the encryption key and key
 * vector, the text id and the I_TXT_ORIG value, and a boolean flag records whether the text is
 * encrypted. A one-to-many mapping gathers the text's SNP_TXT_CROSSR rows into an OdiIndirectList,
 * and an enum mapping converts the stored SQL group indicator into an Expression.SqlGroupType
 * value.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextCrossRef;
import oracle.odi.domain.xrefs.expression.Expression;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * ClassDescriptorFactory implementation for the WorkText Entity
 */
public class WorkTextDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(WorkText.class);

        descriptor.addTableName("SNP_TXT_HEADER");

        descriptor.addPrimaryKeyFieldName("SNP_TXT_HEADER.I_TXT");

        descriptor.useSoftCacheWeakIdentityMap();
        // The 100 most recent texts are held by soft references, and all others only weakly.
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("WorkText");

        // A does-exist check reads the identity cache instead of SNP_TXT_HEADER.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // persistence-type specific mappings
        addSecondClassMappings(descriptor);

        // mappings
        descriptor.addMapping(createDirectToFieldMapping("encryptionKeyVector",
            "SNP_TXT_HEADER.ENC_KEY_VECT"));
        descriptor.addMapping(createDirectToFieldMapping("encryptionKey",
            "SNP_TXT_HEADER.ENC_KEY"));
        descriptor.addMapping(createDirectToFieldMapping("id",
            "SNP_TXT_HEADER.I_TXT"));
        descriptor.addMapping(createDirectToFieldMapping("iOrigTxt",
            "SNP_TXT_HEADER.I_TXT_ORIG"));
        descriptor.addMapping(createDirectToFieldMapping("text",
            "SNP_TXT_HEADER.FULL_TEXT"));
        // Cross references are matched by SNP_TXT_CROSSR.I_TXT equal to this header's I_TXT,
        // mirroring the workText mapping on WorkTextCrossRef.
        descriptor.addMapping(createOneToManyMapping("txtXRefs",
            WorkTextCrossRef.class, true, true, OdiIndirectList.class,
            new String[][] {{"SNP_TXT_CROSSR.I_TXT", "SNP_TXT_HEADER.I_TXT"}}, null, false));
        descriptor.addMapping(createBooleanMapping("encrypted",
            "ENC"));
        // Stored strings map to enum constants by the table below; for example, a row with
        // SQL_IND_GRP "1" reads as GROUP, and NONE is written as "2". CONSTANT, which is stored as
        // "0", is also passed as a separate argument.
        descriptor.addMapping(createEnumMapping("sqlGroupType",
            "SQL_IND_GRP", Expression.SqlGroupType.CONSTANT,
            new Object[][] {
                {Expression.SqlGroupType.NONE, "2"},
                {Expression.SqlGroupType.GROUP, "1"},
                {Expression.SqlGroupType.CONSTANT, "0"}
            }));

        return descriptor;
    }
}
