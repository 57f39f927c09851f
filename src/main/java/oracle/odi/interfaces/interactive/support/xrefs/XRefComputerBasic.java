/*
 * Parses expression text for an interface into Expression objects. The SQL language comes from the
 * technology of the relevant logical schema, and names are resolved through the ContextManager's
 * context for the dataset. A source expression is first parsed with the original datastore's
 * technology, and that parse is kept only if it references that same datastore instance. Otherwise
 * each distinct technology in the dataset is tried, and the parse referencing the most source
 * datastores wins. Target text uses the target datastore's schema and the dataset-less context;
 * work text uses the staging area's schema.
 */
package oracle.odi.interfaces.interactive.support.xrefs;

import com.torrorix.language.SnpsLanguage;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionStringParser;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * A basic implementation of the {@link IXRefComputer} interface
 * 
 */
public class XRefComputerBasic implements IXRefComputer {

	private ContextManager mContextManager;
	private OdiInterface mOdiInterface;
	private OdiInstance mOdiInstance;

	/**
	 * Constructs a computer using the specified context manager instance
	 */
	public XRefComputerBasic(ContextManager pContextManager, OdiInterface pOdiInterface, OdiInstance pOdiInstance) {
		// A shortcut interface fails construction with an IllegalStateException from Spring's
		// Assert.state.
		Assert.state(!pOdiInterface.isShortcut(), "pOdiInterface parameter is a shortcut. Use "
				+ "getShortcutBaseObject() or getRealObject() to access the real object.");
		mContextManager = pContextManager;
		mOdiInterface = pOdiInterface;
		mOdiInstance = pOdiInstance;
	}

	@Override
	public Expression computeSourceExpression(SourceDataStore pOriginalSourceDataStore, String pText, DataSet pDataSet) {

		// A null dataset raises IllegalArgumentException before the text is checked.
		Assert.notNull(pDataSet);

		// Null, empty or whitespace-only text gives null rather than an Expression.
		if (!StringUtils.hasText(pText)) {
			return null;
		}

		// case 1: the original source datastore was not deleted and referenced
		// by the resulting expression
		if (pOriginalSourceDataStore != null) {
			// Without a logical schema the technology is unknown, so this first attempt is
			// skipped.
			OdiLogicalSchema logicalSchema = pOriginalSourceDataStore.getLogicalSchema();
			if (logicalSchema != null) {
				SnpsLanguage language = InteractiveInterfaceHelperWithActions
						.getLanguageForTechnology(logicalSchema.getTechnology(), mOdiInstance);
				Expression expr = new ExpressionStringParser(language, mContextManager.giveContext(pDataSet))
						.parse(pText);
				SourceDataStore[] srcDataStores = XRefUtils.getSourceDataStoresFromExpression(expr, pDataSet);
				if (srcDataStores.length > 0) {
					for (int i = 0; i < srcDataStores.length; i++) {
						// Identity comparison: only the very same datastore object counts as still
						// referenced.
						if (srcDataStores[i] == pOriginalSourceDataStore) {
							return expr;
						}
					}
				}
			}
		}

		// case 2: go in brute force mode : retrieve all technologies and try
		// expressions on them until we find the best one
		Map<String, OdiTechnology> technologies = new LinkedHashMap<String, OdiTechnology>();
		for (SourceDataStore sourceDataStore : pDataSet.getSourceDataStores()) {
			OdiLogicalSchema logicalSchema = sourceDataStore.getLogicalSchema();
			if (logicalSchema != null) {
				OdiTechnology techno = logicalSchema.getTechnology();
				// Keyed by internal name, so each technology is tried once, in order of the first
				// datastore using it.
				technologies.put(techno.getInternalName(), techno);
			}
		}

		// Starting at -1 lets the first parse win even with zero references; a later technology
		// must reference strictly more, e.g. counts 1, 2, 2 pick the second.
		int max = -1;
		// Returned unparsed when no source datastore has a logical schema.
		Expression chosenExpression = new Expression(pText, null, Expression.SqlGroupType.NONE);
		for (OdiTechnology technology : technologies.values()) {
			SnpsLanguage language = InteractiveInterfaceHelperWithActions.getLanguageForTechnology(technology,
					mOdiInstance);
			Expression expr = new ExpressionStringParser(language, mContextManager.giveContext(pDataSet)).parse(pText);
			SourceDataStore[] srcDataStores = XRefUtils.getSourceDataStoresFromExpression(expr, pDataSet);
			if (srcDataStores.length > max) {
				max = srcDataStores.length;
				chosenExpression = expr;
			}
		}

		return chosenExpression;

	}

	@Override
	public Expression computeTargetExpression(String pText) {
		if (!StringUtils.hasText(pText)) {
			return null;
		}
		OdiLogicalSchema logicalSchema = mOdiInterface.getTargetDataStore().getLogicalSchema();
		if (logicalSchema == null) {
			// With no target schema the text is kept as an unparsed expression.
			return new Expression(pText, null, Expression.SqlGroupType.NONE);
		}
		SnpsLanguage language = InteractiveInterfaceHelperWithActions
				.getLanguageForTechnology(logicalSchema.getTechnology(), mOdiInstance);
		// The null dataset gives a context holding only global and project objects.
		return new ExpressionStringParser(language, mContextManager.giveContext(null)).parse(pText);

	}

	@Override
	public Expression computeWorkExpression(String pText, DataSet pDataSet) {
		Assert.notNull(pDataSet);
		if (!StringUtils.hasText(pText)) {
			return null;
		}
		OdiLogicalSchema logicalSchema = mOdiInterface.getStagingArea().getLogicalSchema();
		return new ExpressionStringParser(
				InteractiveInterfaceHelperWithActions
						.getLanguageForTechnology((logicalSchema == null ? null : logicalSchema.getTechnology()),
								mOdiInstance),
				mContextManager.giveContext(pDataSet)).parse(pText);

	}
}
