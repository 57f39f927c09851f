/*
 * Builds the EclipseLink descriptor that maps OdiSessionParameter to SNP_PARAM_SESS. It maps each
 * parameter's id, name and values, and links the parameter back to its owning OdiSession through
 * SESS_NO. OdiSession's sessionParameters collection uses that same join in the other direction.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionParameter;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToOneMapping;

public class OdiSessionParameterDescriptorFactory extends AbstractClassDescriptorFactory
{
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor relationalDescriptor = new RelationalDescriptor();

        relationalDescriptor.setJavaClass(OdiSessionParameter.class);
        relationalDescriptor.addTableName("SNP_PARAM_SESS");

        // Parameters have their own surrogate key, I_PARAM_SESS, rather than a key built from the
        // session number and the name. A session could therefore hold two rows with the same
        // PARAM_NAME.
        relationalDescriptor.addPrimaryKeyFieldName("SNP_PARAM_SESS.I_PARAM_SESS");

        relationalDescriptor.useSoftCacheWeakIdentityMap();
        relationalDescriptor.setIdentityMapSize(100);
        relationalDescriptor.setAlias("OdiSessionParameter");

        relationalDescriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(relationalDescriptor);

        relationalDescriptor.addMapping(createDirectToFieldMapping("sessionParameterId", "SNP_PARAM_SESS.I_PARAM_SESS"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("name", "SNP_PARAM_SESS.PARAM_NAME"));
        // Short and long forms of the value are kept in separate columns, PARAM_VALUE and
        // PARAM_LONG_VALUE.
        relationalDescriptor.addMapping(createDirectToFieldMapping("value", "SNP_PARAM_SESS.PARAM_VALUE"));
        relationalDescriptor.addMapping(createDirectToFieldMapping("longValue", "SNP_PARAM_SESS.PARAM_LONG_VALUE"));

        // SNP_PARAM_SESS.SESS_NO is used only in this join and has no direct attribute here. The
        // owning session is reached through this reference rather than a plain id field.
        OneToOneMapping sessionOneToOneMapping = createOneToOneMapping(
                "session",
                OdiSession.class,
                false,
                new String[][] { {"SNP_PARAM_SESS.SESS_NO", "SNP_SESSION.SESS_NO"} },
                false,
                false,
                (String[][]) null,
                null);

        relationalDescriptor.addMapping(sessionOneToOneMapping);

        return relationalDescriptor;
    }

}
