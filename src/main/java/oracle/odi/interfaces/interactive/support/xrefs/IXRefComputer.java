package oracle.odi.interfaces.interactive.support.xrefs;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.xrefs.expression.Expression;

/**
 * This helper interface offers methods to calculate expressions on an interface.
 */
public interface IXRefComputer {

	/**
	 * Computes a source expression on a source datastore.
	 * 
	 * @param pText
	 *            the text of the source expression
	 * @param pDataSet
	 *            the dataset of the source under which we are computing this
	 *            expression (must not be null)
	 * @param pOriginalSourceDataStore
	 *            the original source datastore before the change of technology
	 * 
	 * @return the parsed {@link Expression}, null if <code>pText</code> has no text
	 */
	public Expression computeSourceExpression(SourceDataStore pOriginalSourceDataStore, String pText, DataSet pDataSet);

	/**
	 * Computes a target expression on the target technology.
	 *
	 * @param pText
	 *            the text of the target expression
	 * @return the parsed {@link Expression}, null if <code>pText</code> has no text
	 */
	public Expression computeTargetExpression(String pText);

	/**
	 * Computes a work expression on the staging area technology.
	 *
	 * @param pText
	 *            the text of the work expression
	 * @param pDataSet
	 *            the corresponding dataset (must not be null)
	 * @return the parsed {@link Expression}, null if <code>pText</code> has no text
	 */
	public Expression computeWorkExpression(String pText, DataSet pDataSet);

}
