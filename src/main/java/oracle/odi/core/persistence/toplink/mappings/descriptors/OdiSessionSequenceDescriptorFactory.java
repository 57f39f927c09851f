/*
 * Builds the EclipseLink relational descriptor that maps OdiSessionSequence objects to rows of
 * SNP_SEQ_SESS, keyed by sequence name plus session number, with direct column mappings and one
 * enum mapping for the sequence type.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.session.OdiSessionSequence;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSessionSequenceDescriptorFactory extends AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {

		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiSessionSequence.class);

		descriptor.addTableName("SNP_SEQ_SESS");
		// The key is composite, so a sequence name can appear once per session; both key columns
		// are also mapped to the name and sessionId attributes below.
		descriptor.addPrimaryKeyFieldName("SNP_SEQ_SESS.SEQ_NAME");
		descriptor.addPrimaryKeyFieldName("SNP_SEQ_SESS.SESS_NO");
		// A soft-cache weak identity map keeps up to the 100 most recently used objects held
		// softly and the rest only weakly, so unused sequences can be garbage collected.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);

		descriptor.setAlias("OdiSessionSequence");
		descriptor.getQueryManager().checkCacheForDoesExist();

		descriptor.addMapping(createDirectToFieldMapping("name",
				"SNP_SEQ_SESS.SEQ_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("sessionId",
				"SNP_SEQ_SESS.SESS_NO"));

		Object[][] typesMapping = {
				{ SequenceType.NATIVE, "2" },
				{ SequenceType.SPECIFIC, "0" },
				{ SequenceType.STANDARD, "1" }
		};
		// Each pair in typesMapping links a SequenceType constant to the string stored in IND_STD;
		// for example a stored "2" reads back as NATIVE and a stored "1" as STANDARD.
		descriptor.addMapping(createEnumMapping("type", "IND_STD",
				SequenceType.STANDARD, typesMapping));
		descriptor.addMapping(createDirectToFieldMapping("incr", "SNP_SEQ_SESS.INCR"));
		descriptor.addMapping(createDirectToFieldMapping("stdMax",
				"SNP_SEQ_SESS.STD_MAX"));
		descriptor.addMapping(createDirectToFieldMapping("spcTab",
				"SNP_SEQ_SESS.SPC_TAB"));
		descriptor.addMapping(createDirectToFieldMapping("spcCol",
				"SNP_SEQ_SESS.SPC_COL"));
		descriptor.addMapping(createDirectToFieldMapping("spcWhere",
				"SNP_SEQ_SESS.SPC_WHERE"));
		descriptor.addMapping(createDirectToFieldMapping("logicalSchemaName",
				"SNP_SEQ_SESS.LSCHEMA_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("dbSeqName",
				"SNP_SEQ_SESS.DB_SEQ_NAME"));
		descriptor.addMapping(createDirectToFieldMapping("spcWhereTxt",
				"SNP_SEQ_SESS.SPC_WHERE_TXT"));

		return descriptor;
	}
}
