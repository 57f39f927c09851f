/*
 * Builds the EclipseLink relational descriptor that maps WorkTextCrossRef objects to rows of
 * SNP_TXT_CROSSR, each naming an element found at a position within a work text. A row is
 * identified by three columns: the text id, the object type and the string position. Direct
 * mappings hold the alias, element, type, position and technology name. One-to-one mappings link
 * to whichever column, target column, sequence, user function or variable the element names, and
 * back to the owning WorkText header.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextCrossRef;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * ClassDescriptorFactory implementation for the WorkTextCrossRef Entity
 */
public class WorkTextCrossRefDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(WorkTextCrossRef.class);

        descriptor.addTableName("SNP_TXT_CROSSR");

        // The key is composite: one text may have several references, told apart by OBJECT_TYPE
        // and STRING_POS.
        descriptor.addPrimaryKeyFieldName("SNP_TXT_CROSSR.I_TXT");
        descriptor.addPrimaryKeyFieldName("SNP_TXT_CROSSR.OBJECT_TYPE");
        descriptor.addPrimaryKeyFieldName("SNP_TXT_CROSSR.STRING_POS");

        // A soft-referenced subcache holds the 100 most recently used cross references, and the
        // others are held only weakly.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        descriptor.setAlias("WorkTextCrossRef");

        // Existence checks rely on the identity cache rather than on a query against
        // SNP_TXT_CROSSR.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // persistence-type specific mappings
        addSecondClassMappings(descriptor);

        // mappings
        descriptor.addMapping(createDirectToFieldMapping("alias",
            "SNP_TXT_CROSSR.TAB_ALIAS"));
        descriptor.addMapping(createDirectToFieldMapping("element",
            "SNP_TXT_CROSSR.STRING_ELT"));
        // OBJECT_TYPE and STRING_POS are both key parts and plain attributes, so objectType and
        // position must be set before the object's identity is computed.
        descriptor.addMapping(createDirectToFieldMapping("objectType",
            "SNP_TXT_CROSSR.OBJECT_TYPE"));
        descriptor.addMapping(createDirectToFieldMapping("position",
            "SNP_TXT_CROSSR.STRING_POS"));
        descriptor.addMapping(createDirectToFieldMapping("technoName",
            "SNP_TXT_CROSSR.UFUNC_TECH_NAME"));
        // Each one-to-one mapping joins a single SNP_TXT_CROSSR column to the key column of its
        // target table; the same false, true, false and null arguments are passed to every mapping
        // in this block.
        descriptor.addMapping(createOneToOneMapping("col", OdiColumn.class, false,
            new String[][] {{"SNP_TXT_CROSSR.I_COL", "SNP_COL.I_COL"}},
            true, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("popcol", TargetColumn.class, false,
            new String[][] {{"SNP_TXT_CROSSR.I_POP_COL", "SNP_POP_COL.I_POP_COL"}},
            true, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("sequence", OdiSequence.class, false,
            new String[][] {{"SNP_TXT_CROSSR.SEQ_ID", "SNP_SEQUENCE.SEQ_ID"}}, true, false,
            (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("ufunc", OdiUserFunction.class, false,
            new String[][] {{"SNP_TXT_CROSSR.I_UFUNC", "SNP_UFUNC.I_UFUNC"}},
            true, false, (String[][]) null, null));
        descriptor.addMapping(createOneToOneMapping("variable", OdiVariable.class, false,
            new String[][] {{"SNP_TXT_CROSSR.I_VAR", "SNP_VAR.I_VAR"}},
            true, false, (String[][]) null, null));
        // This link reuses the key column I_TXT as its foreign key; it is the reverse side of the
        // txtXRefs collection mapped in the WorkText descriptor.
        descriptor.addMapping(createOneToOneMapping("workText", WorkText.class, false,
            new String[][] {{"SNP_TXT_CROSSR.I_TXT", "SNP_TXT_HEADER.I_TXT"}}, true, false,
            (String[][]) null, null));

        // The nested WorkTextCrossRefId class is passed as the key class matching the three
        // primary key fields declared above.
        setCompositeKeyClass(descriptor, WorkTextCrossRef.WorkTextCrossRefId.class);

        return descriptor;
    }
}
