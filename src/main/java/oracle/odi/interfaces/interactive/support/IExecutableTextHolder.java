package oracle.odi.interfaces.interactive.support;

import java.util.Collection;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.xrefs.expression.Expression;

/**
 * Objects contained in interfaces and holding an expression can implement this interface to give the necessary methods for accessing this expression.
 * Accessing the expression can mean being able to get the static (persisted version), or the up-to-the-state computed version.
 *
 */
public interface IExecutableTextHolder {

	/**
	 * Set the expression for the holder (in memory)
	 * @param pSqlExpression
	 */
	public void setSqlExpression(Expression pSqlExpression);
	
	/**
	 * Give access to the current SQL expression held by the holder
	 * This expression goes through all architectural levels regarding definition and
	 * implementation layers.
	 * Caution: This expression in memory might have been modified since the object has been loaded from the database
	 * @return the expression currently associated to the holder
	 */
	public Expression getSqlExpressionInMemory();

	/**
	 * Give access to the persisted and environmental expression
	 * This expression is loaded from DB at initialization of the interface, calling it may cause a roundtrip to the DB.
	 * Caution: This expression doesn't go through all architectural levels regarding definition and implementation layers.
	 * @see #getSqlExpressionInMemory()
	 * @see #getSqlExpressionId()
	 * @return the expression currently associated to the holder
	 */
	public Expression getSqlExpressionForPersistence();


	/**
	 * Give access to the unique identifier of the expression
	 * @return a number representing the database identifier of the expression (primary key)
	 * @see #getSqlExpressionForPersistence ()
	 * @see oracle.odi.core.persistence.dwgobject.DwgObject#getId()
	 */
	public Number getSqlExpressionId();
	/**
	 * Give access to a collection holding the global identifiers of each expression cross-reference
	 * @see #getSqlExpressionForPersistence ()
	 * @see oracle.odi.domain.xrefs.expression.ExpressionCrossRef
	 * @see oracle.odi.core.persistence.dwgobject.DwgObject#getId()
	 * @return the collection holding the global identifiers of each expression cross-reference
	 */
	public Collection<String> getSqlExpressionCrossRefsGlobalIds ();

	/*
	 * Give access directly to the expression text.
	 */
	public String getSql ();

	/**
	 * Should return an array of the source data stores used by the SQL text.
	 *
	 * @return an array, the same size as the size that getNumberOfDataStores() returns, or null if the SQL text uses no data stores.
	 * The array must be made of:
	 * once any null cells, containing null entries for the data stores that can't yet be matched,
	 * pSourceDataStores.length cells, containing the proposed data stores for the SQL text. The proposed data stores are not necessarily
	 * valid for the context yet.
	 */
	public SourceDataStore [] getAttachedSourceDataStores ();

	/**
	 * Should return the number of data stores required by the SQL text.
	 * Useful in order to necessarily return that number of data stores, even if some of them have not yet been attached (null).
	 */
	public int getNumberOfDataStores ();

	/**
	 * Should return true if attaching a data store at index pIndex is allowed for this text.
	 */
	public boolean isAttachedSourceDataStoreSettable (int pIndex);
	
	/**
	 * Should notify the SQL text that it must attach the passed data stores if the data stores
	 * are valid in the text's IInterfaceSubComponent context. If they aren't valid, they should be ignored.
	 * Ensure a VetoActionException. may be thrown by an IRichError attached to pSourceDataStores.
	 * @param pIndex the array at which the data store must be inserted in the SQL text array.
	 * @param pSourceDataStores the data stores to be attached (may only contain one data store).
	 */
	public void setAttachedSourceDataStore (int pIndex, SourceDataStore pSourceDataStores);
	
    /**
     * Returns the data set to which the text's infrastracture belongs.
     */
	public DataSet getDataSet();
	/**
	 * Returns the location of the execution of this text. The location can be the source technology,
	 * the target technology, the staging area, or a third flow part if the KM that uses this text doesn't provide
	 * an implementation for this text.
	 */
	public OdiInterface.ExecutionLocation getExecutionLocation ();
	
	/**
	 * Returns the local IStagingArea holding the SQL expression. As this text can be a sub-text of 
	 * another text, it may not necessarily be the object that holds the text. 
	 */
	public IInterfaceSubComponent getInterfaceSubComponent();
	
	/**
     * Returns the source set assigned to gather the data stores used by the expression contained in this object.
     */
   public  SourceSet getSourceSet ();
   
   /**
    * Sets the source set used by the expression contained in this object.
    */
   public void setSourceSet (SourceSet pSourceSet);
}
