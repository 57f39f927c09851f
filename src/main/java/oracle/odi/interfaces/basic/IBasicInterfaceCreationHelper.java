package oracle.odi.interfaces.basic;

import java.util.Map;
import java.util.Set;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.interfaces.TargetIsTemporaryException;

/**
 * Builds an interface step by step: a source must be set before an LKM, since setLKM throws
 * NoSourceSetException otherwise, and prepareSave is called last to check the interface can be
 * persisted.
 */
public interface IBasicInterfaceCreationHelper
{

    /**
     * Sets the source data store
     * 
     * @param pSourceDataStore the source data store
     */
    void setSourceDataStore(OdiDataStore pSourceDataStore);

    /**
     * Sets a journalized data store as source
     * 
     * @param pJrnlDataStore the journalized data store
     */
    void setJournalizedSourceDataStore(OdiDataStore pJrnlDataStore);

    /**
     * Sets a journalized data store as source if the journalizing subscriber is known
     * 
     * @param pJrnlDataStore the journalized data store
     * @param pSubscriberName the subscriber
     */
    void setJournalizedSourceDataStore(OdiDataStore pJrnlDataStore, String pSubscriberName);

    /**
     * Sets a source data store
     * 
     * @param pSourceDataStore the source data store
     * @param pAlias the source alias
     */
    void setSourceDataStore(OdiDataStore pSourceDataStore, String pAlias);

    /**
     * Sets a journalized source data store
     * 
     * @param pJrnlDataStore the journalized source data store
     * @param pSubscriberName subscriber name
     * @param pAlias a source alias
     * @see #setSourceDataStore(OdiDataStore, String)
     */
    void setJournalizedSourceDataStore(OdiDataStore pJrnlDataStore, String pSubscriberName, String pAlias);

    /**
     * Sets a filter on the source sets (the string passed to this operation will be added after a WHERE operator)
     * 
     * @param pFilterCondition the filter condition
     */
    void setSourceFilter(String pFilterCondition);

    /**
     * Sets the target dataset
     * 
     * @param pTargetDataStore target dataset
     * @param pColumnMappings set of {@link MappingDefinition} (if it is <code>null</code> the mapping will be created
     *   automatically)
     */
    void setTargetDataStore(OdiDataStore pTargetDataStore, Set<MappingDefinition> pColumnMappings);

    /**
     * Assigns a LKM to this interface and takes over the LKM Options
     * 
     * @param pLKM the LKM to assign
     * @throws NoSourceSetException if no Source has been set
     */
    void setLKM(OdiLKM pLKM)
            throws NoSourceSetException;

    /**
     * Assigns a LKM to this interface using the LKM options
     * 
     * @param pLKM the LKM
     * @param pLKMOptions LKM options, If <code>null</code> or an empty map is passed the standard mechanism of setting
     *   the LKM's option values is used and default values are set.
     * @throws NoSourceSetException if no Source has been set
     */
    void setLKM(OdiLKM pLKM, Map<String, Object> pLKMOptions)
            throws NoSourceSetException;

    /**
     * Assigns a IKM to this interface
     * 
     * @param pIKM the IKM to assign
     */
    void setIKM(OdiIKM pIKM);

    /**
     * Assigns a IKM to this interface using the IKM options
     * 
     * @param pIKM the IKM
     * @param pIKMOptions IKM options, If <code>null</code> or an empty map is passed the standard mechanism of setting
     *   the IKM's option values is used and default values are set.
     */
    void setIKM(OdiIKM pIKM, Map<String, Object> pIKMOptions);

    /**
     * Assigns a CKM to this interface
     * 
     * @param pCKM the CKM to assign
     * @throws TargetIsTemporaryException if a non temporary table is to be set
     */
    void setCKM(OdiCKM pCKM)
            throws TargetIsTemporaryException;

    /**
     * Assigns a CKM to this interface using the CKM options
     * 
     * @param pCKM the CKM
     * @param pCKMOptions ckm options. If <code>null</code> or an empty map is passed the standard mechanism of setting
     *   the CKM's option values is used and default values are set.
     * @throws TargetIsTemporaryException if a non-temporary target is to be set
     */
    void setCKM(OdiCKM pCKM, Map<String, Object> pCKMOptions)
            throws TargetIsTemporaryException;

    /**
     * Prepares the interface for being saved.
     * 
     * @throws OdiInterfaceNotReadyForPersistException if the interface is not ready to be persisted
     */
    void prepareSave()
            throws OdiInterfaceNotReadyForPersistException;

    /**
     * Marks a mapped column as user defined indicator 1
     * 
     * @param pColumnName the column name
     * @param pIsSelected <code>false</code> if the indicator is to be unmarked, <code>true</code> to mark it
     */
    void setUserDefinedIndicator1(String pColumnName, boolean pIsSelected);

    /**
     * Marks a mapped column as user defined indicator 2
     * 
     * @param pColumnName the column name
     * @param pIsSelected <code>false</code> if the indicator is to be unmarked, <code>true</code> to mark it
     */
    void setUserDefinedIndicator2(String pColumnName, boolean pIsSelected);

    /**
     * Marks a mapped column as user defined indicator 3
     * 
     * @param pColumnName the column name
     * @param pIsSelected <code>false</code> if the indicator is to be unmarked, <code>true</code> to mark it
     */
    void setUserDefinedIndicator3(String pColumnName, boolean pIsSelected);

    /**
     * Marks a mapped column as user defined indicator 4
     * 
     * @param pColumnName the column name
     * @param pIsSelected <code>false</code> if the indicator is to be unmarked, <code>true</code> to mark it
     */
    void setUserDefinedIndicator4(String pColumnName, boolean pIsSelected);

    /**
     * Marks a mapped column as user defined indicator 5
     * 
     * @param pColumnName the column name
     * @param pIsSelected <code>false</code> if the indicator is to be unmarked, <code>true</code> to mark it
     */
    void setUserDefinedIndicator5(String pColumnName, boolean pIsSelected);

    /**
     * Marks the Check 'Not Null' indicator of the mapped column
     * 
     * @param pColumnName the column name
     * @param pIsSelected <code>false</code> if the indicator is to be unmarked, <code>true</code> to mark it
     */
    void setCheckNotNullIndicator(String pColumnName, boolean pIsSelected);

    /**
     * Marks the Insert indicator of the mapped column
     * 
     * @param pColumnName the column name
     * @param pIsSelected <code>false</code> if the indicator is to be unmarked, <code>true</code> to mark it
     */
    void setInsertIndicator(String pColumnName, boolean pIsSelected);

    /**
     * Marks the Update indicator of the mapped column
     * 
     * @param pColumnName the column name
     * @param pIsSelected <code>false</code> if the indicator is to be unmarked, <code>true</code> to set it
     */
    void setUpdateIndicator(String pColumnName, boolean pIsSelected);

    /**
     * Marks the 'Update Key' indicator of the mapped column
     * 
     * @param pColumnName the column name
     * @param pIsSelected <code>false</code> if the indicator is to be unmarked, <code>true</code> to set it
     */
    void setUpdateKeyIndicator(String pColumnName, boolean pIsSelected);

}
