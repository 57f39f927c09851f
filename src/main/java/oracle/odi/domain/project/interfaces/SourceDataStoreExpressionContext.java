/*
 * Builds the expression tags for one source datastore of an interface, so that expressions can
 * refer to its columns under the datastore's alias. getSnpsExpressionTags works out which
 * datastore backs the source and appends each of its columns. It then appends the journalized
 * columns when the source is journalized, and returns what the builder collected.
 */
package oracle.odi.domain.project.interfaces;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsExpressionTag;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.domain.relational.IKey;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.domain.xrefs.expression.contexts.IExpressionContext;

/**
 *
 * Expression context for SnpsExpressionTag lookups against the columns of a
 * source datastore.
 * 
 */
public final class SourceDataStoreExpressionContext implements IExpressionContext {

	/**
	 * The source datastore.
	 */
	private SourceDataStore mDataStore;

	/**
	 *
	 * Constructs an instance.
	 * 
	 * @param pDataStore
	 *            the source datastore.
	 * 
	 */
	public SourceDataStoreExpressionContext(SourceDataStore pDataStore) {
		super();
		// Rejecting null here lets getSnpsExpressionTags use mDataStore without guarding it.
		Assert.notNull(pDataStore, "pDataStore");
		this.mDataStore = pDataStore;
	}

	/*
	 * @see oracle.odi.domain.xrefs.expression.contexts.IExpressionContext#
	 * getSnpsExpressionTags(com.torrorix.language.SnpsLanguage)
	 */
	public SnpsExpressionTag[] getSnpsExpressionTags(SnpsLanguage pSnpsLanguage) {
		// get the expression tags from the data store
		ExpressionStringBuilder builder = new ExpressionStringBuilder(pSnpsLanguage);
		IDataStore<? extends IColumn, ? extends IKey> datastore = null;
		// Order of resolution: a datastore shortcut wins over an interface shortcut, which wins
		// over the plain underlying datastore.
		if (this.mDataStore.getUnderlyingOdiDataStoreShortcut() != null) {
			datastore = this.mDataStore.getUnderlyingOdiDataStoreShortcut().getRealObject();
		} else if (this.mDataStore.getUnderlyingOdiInterfaceShortcut() != null) {
			// For an interface shortcut, the visible columns are those of the referenced
			// interface's target datastore.
			datastore = this.mDataStore.getUnderlyingOdiInterfaceShortcut().getRealObject().getTargetDataStore();
		} else
			datastore = this.mDataStore.getUnderlyingDataStore();
		// When nothing resolves, no regular column tags are added, but journalized columns below
		// can still be.
		if (datastore != null) {
			// The cast calls getColumns on OdiDataStore itself. Both branches append every column
			// under the same alias.
			if (datastore instanceof OdiDataStore) {
				for (IColumn column : ((OdiDataStore) datastore).getColumns()) {
					builder.append(column, this.mDataStore.getAlias());
				}
			} else {
				for (IColumn column : datastore.getColumns()) {
					builder.append(column, this.mDataStore.getAlias());
				}
			}
		}
		// Journalized columns are appended only for a journalized source, and under the same alias
		// as the regular columns.
		if (this.mDataStore.isJournalized()) {
			for (JournalizedSourceColumn column : mDataStore.getJournalizedColumns()) {
				builder.append(column, this.mDataStore.getAlias());
			}
		}
		return builder.getExpressionTags();
	}

}
