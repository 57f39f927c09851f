/*
 * Builds the EclipseLink descriptor that maps ProcedureOption objects to rows of the SNP_USER_EXIT
 * table, keyed by I_USER_EXIT. createClassDescriptor sets up caching and existence checks and
 * attaches three event listeners. It then adds direct column mappings, one-to-one links to
 * WorkText rows, the owning OdiProcedure and a ProcedureOptionGroup, and an enum mapping for the
 * option type. The group link reads the same SNP_USER_EXIT.I_USER_EXIT_GROUP column that
 * ProcedureOptionGroupDescriptorFactory joins on for its options list.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.OdiAuditInsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.ProcedureOptionDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ProcedureOptionInsertUpdateHandler;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.ProcedureOptionGroup;
import oracle.odi.domain.texts.WorkText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * <p/>
 * Toplink descriptor {@link ClassDescriptor} for the {@link ProcedureOption}
 * entity.
 */
public class ProcedureOptionDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(ProcedureOption.class);
        descriptor.addTableName("SNP_USER_EXIT");
        descriptor.addPrimaryKeyFieldName("SNP_USER_EXIT.I_USER_EXIT");
        // Cached options are held by weak references, and the 100 most recently used ones (the
        // size set on the next line) are also held by soft references, so they stay cached until
        // memory runs short.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("ProcedureOption");
        
        // Existence checks look only in the cache: an option that is not cached is treated as new
        // and inserted rather than updated, so an option must be read into the session before it
        // is changed.
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        // register deletion handler
        descriptor.getEventManager().addListener(new ProcedureOptionDeletionHandler());
        // register insertupdate handler
        descriptor.getEventManager().addListener(new ProcedureOptionInsertUpdateHandler());
        // register the audit handler
        descriptor.getEventManager().addListener(new OdiAuditInsertUpdateDeleteHandler());        
        
        this.addSecondClassMappings(descriptor);

        descriptor.addMapping(this.createDirectToFieldMapping("description", "SNP_USER_EXIT.UE_SDESC"));
        descriptor.addMapping(this.createDirectToFieldMapping("name", "SNP_USER_EXIT.UE_NAME"));
        descriptor.addMapping(this.createDirectToFieldMapping("position", "SNP_USER_EXIT.POSITION"));
       
        // The primary key column is also mapped to an attribute, so the identifier held in
        // procedureOptionId is the value written as I_USER_EXIT.
        descriptor.addMapping(this.createDirectToFieldMapping("procedureOptionId", "SNP_USER_EXIT.I_USER_EXIT"));
        descriptor.addMapping(this.createDirectToFieldMapping("shortDefaultValue", "SNP_USER_EXIT.SHORT_VALUE"));
        
        // help, longDefaultValue and conditionExpression each point at an SNP_TXT_HEADER row
        // through a different SNP_USER_EXIT column, so one option can reference three separate
        // text rows.
        descriptor.addMapping(this.createOneToOneMapping("help", WorkText.class, true, new String[][]{{"SNP_USER_EXIT.I_TXT_UE_HELP", "SNP_TXT_HEADER.I_TXT"}}, false, false, (String[][]) null, null));
        descriptor.addMapping(this.createOneToOneMapping("longDefaultValue", WorkText.class, true, new String[][]{{"SNP_USER_EXIT.I_TXT_VALUE", "SNP_TXT_HEADER.I_TXT"}}, false, false, (String[][]) null, null));
        
        descriptor.addMapping(this.createOneToOneMapping("procedure", OdiProcedure.class, false, new String[][]{{"SNP_USER_EXIT.I_TRT", "SNP_TRT.I_TRT"}}, false, false, (String[][]) null, null));
        
        // The option type is stored as a one-letter code: CHECKBOX is written as "C", and a stored
        // "T" is read back as LONG_TEXT, so these codes must match the data already in the table.
        descriptor.addMapping(this.createEnumMapping("optionType", "UE_TYPE", 
            ProcedureOption.OptionType.SHORT_TEXT, 
            new Object[][]{ { ProcedureOption.OptionType.LONG_TEXT, "T" }, 
                { ProcedureOption.OptionType.SHORT_TEXT, "V" }, 
                { ProcedureOption.OptionType.CHECKBOX, "C" }, 
                { ProcedureOption.OptionType.CHOICE, "D" } }));
        // Links the option to its group through I_USER_EXIT_GROUP, the column the group's options
        // list joins on, so both directions of the relation rest on this one foreign key.
        descriptor.addMapping(this.createOneToOneMapping("optionGroup", ProcedureOptionGroup.class, false, 
            new String[][]{{"SNP_USER_EXIT.I_USER_EXIT_GROUP", "SNP_USER_EXIT_GROUP.I_USER_EXIT_GROUP"}}, false, false, (String[][]) null, null));
        descriptor.addMapping(this.createOneToOneMapping("conditionExpression", WorkText.class, true, new String[][]{{"SNP_USER_EXIT.EXPR_I_TXT", "SNP_TXT_HEADER.I_TXT"}}, false, false, (String[][]) null, null));
        
        return descriptor;
    }
}
