package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.session.OdiSessionSequence;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Builds the EclipseLink descriptor for OdiSessionSequence, a sequence row scoped to one session
 * in SNP_SEQ_SESS.
 */
public class OdiSessionSequenceDescriptorFactory extends AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {

		RelationalDescriptor r = new RelationalDescriptor();
		r.setJavaClass(OdiSessionSequence.class);

		r.addTableName("SNP_SEQ_SESS");
		// The key is composite: the same sequence name can appear once per session, so SEQ_NAME
		// alone would collide across sessions.
		r.addPrimaryKeyFieldName("SNP_SEQ_SESS.SEQ_NAME");
		r.addPrimaryKeyFieldName("SNP_SEQ_SESS.SESS_NO");
		r.useSoftCacheWeakIdentityMap();
		r.setIdentityMapSize(100);

		r.setAlias("OdiSessionSequence");
		r.getQueryManager().checkCacheForDoesExist();

		r.addMapping(createDirectToFieldMapping("name",
				"SNP_SEQ_SESS.SEQ_NAME"));
		r.addMapping(createDirectToFieldMapping("sessionId",
				"SNP_SEQ_SESS.SESS_NO"));

		// Each enum constant is stored as a one-character code; keep the codes unique or reads
		// cannot tell the types apart.
		Object[][] typesMapping = {
				{ SequenceType.NATIVE, "2" },
				{ SequenceType.SPECIFIC, "0" },
				{ SequenceType.STANDARD, "1" }
		};
		// A row with no matching IND_STD code is read as STANDARD, the default passed here.
		r.addMapping(createEnumMapping("type", "IND_STD",
				SequenceType.STANDARD, typesMapping));
		r.addMapping(createDirectToFieldMapping("incr", "SNP_SEQ_SESS.INCR"));
		r.addMapping(createDirectToFieldMapping("stdMax",
				"SNP_SEQ_SESS.STD_MAX"));
		r.addMapping(createDirectToFieldMapping("spcTab",
				"SNP_SEQ_SESS.SPC_TAB"));
		r.addMapping(createDirectToFieldMapping("spcCol",
				"SNP_SEQ_SESS.SPC_COL"));
		r.addMapping(createDirectToFieldMapping("spcWhere",
				"SNP_SEQ_SESS.SPC_WHERE"));
		r.addMapping(createDirectToFieldMapping("logicalSchemaName",
				"SNP_SEQ_SESS.LSCHEMA_NAME"));
		r.addMapping(createDirectToFieldMapping("dbSeqName",
				"SNP_SEQ_SESS.DB_SEQ_NAME"));
		r.addMapping(createDirectToFieldMapping("spcWhereTxt",
				"SNP_SEQ_SESS.SPC_WHERE_TXT"));

		return r;
	}
}
