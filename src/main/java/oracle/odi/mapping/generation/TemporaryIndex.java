package oracle.odi.mapping.generation;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IIndexType;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * Represents TemporaryIndex input. <br>
 * Has collection of objects in order to co-relate of which table and column 
 * the index needs to be created. <br>
 */
public class TemporaryIndex {
    
	public enum IndexClauseType {
		FILTER, ORDERED_JOIN, NON_ORDERED_JOIN;

		@Override
		public String toString() {
			// These strings are what getPopClauseType returns: FILTER "3", ordered join "2",
			// non-ordered join "1".
			if(this == FILTER) return "3";
			if(this == ORDERED_JOIN) return "2";
			else return "1";
		}
	}
	
	/**
	 * Constructor <br>
	 * Creates temporary index input. <br>
	 * @param idxNum idxNum
	 * @param indexType indexType
	 * @param IndexTypeCode Index type code
	 * @param pIndexExp Index Expression
	 * @param pTargetGuidList Target Guid List
	 * @param createdOnNode Mapphysicalnode on which index needs to be constructed.
	 * @param ownerComponent The Join component on which the temporary index was requested
	 * @throws MappingException 
	 * @throws AdapterException 
	 */
	public TemporaryIndex(int idxNum, IIndexType indexType, String IndexTypeCode, 
			List<ArrayExpression> pIndexExp, List<String> pTargetGuidList, MapPhysicalNode createdOnNode, 
			JoinComponent ownerComponent) throws AdapterException, MappingException {
		// A join producing ANSI syntax gets the ordered-join clause type, any other join the
		// non-ordered one.
		internalInitTempIndex(idxNum, indexType, IndexTypeCode, 
				ownerComponent.isGenerateANSISyntax() ? IndexClauseType.ORDERED_JOIN : IndexClauseType.NON_ORDERED_JOIN,
				ownerComponent.getJoinConditionText(), pIndexExp, pTargetGuidList, createdOnNode);
	}

	/**
	 * Constructor <br>
	 * Creates temporary index input. <br>
	 * @param idxNum idxNum
	 * @param indexType indexType
	 * @param IndexTypeCode Index type code
	 * @param pIndexExp Index Expression
	 * @param pTargetGuidList Target Guid List
	 * @param createdOnNode Mapphysicalnode on which index needs to be constructed.
	 * @param ownerComponent The Filter component on which the temporary index was requested
	 * @throws MappingException 
	 * @throws AdapterException 
	 */
	public TemporaryIndex(int idxNum, IIndexType indexType, String IndexTypeCode, 
			List<ArrayExpression> pIndexExp, List<String> pTargetGuidList, MapPhysicalNode createdOnNode, 
			FilterComponent ownerComponent) throws AdapterException, MappingException {
		internalInitTempIndex(idxNum, indexType, IndexTypeCode, IndexClauseType.FILTER,
				ownerComponent.getFilterConditionText(), pIndexExp, pTargetGuidList, createdOnNode);
	}
	
	private void internalInitTempIndex(int idxNum, IIndexType indexType, String IndexTypeCode, 		
			IndexClauseType clauseType, String filterJoinConditionText,
			List<ArrayExpression> pIndexExp, List<String> pTargetGuidList, MapPhysicalNode createdOnNode) throws AdapterException, MappingException {
		mPopClauseType = clauseType.toString();
		mExpression = filterJoinConditionText;
		mIndexExp = pIndexExp;
		mTargetGuidList = pTargetGuidList;
		// With a null node only the clause type, expression, expressions and guid list are set;
		// names stay empty, and isCreatedOnTempTable and getCollTableUniquenessDigits then throw
		// NullPointerException.
		if (createdOnNode != null) {
			mMapPhysicalNode = createdOnNode;
			// Nodes where isAPNode is true are indexed on their stage table, all others on their
			// bound object.
			mTableName = createdOnNode.isAPNode() ? 
					mMapPhysicalNode.getStageTableName() :
					mMapPhysicalNode.getBoundObjectName();			
			// For example idxNum 2 and table "EMP" give "%IDX_PRF2EMP".
			mIndexName = "%IDX_PRF" + idxNum + mTableName;
			mIndexTypeCode = IndexTypeCode;
			// A null index type gives an empty clause instead of null.
			mIndexTypeClause = indexType != null ? indexType.getTypeClauseText() : "";
			mLogicalSchema = createdOnNode.getLocation() == null ? null : createdOnNode.getLocation()
				.getName();
			mLogicalSchemaForTable = createdOnNode.getLogicalLocation() == null ? null : createdOnNode
					.getLogicalLocation().getName();
		}
	}

	/**
	 * Returns list of guid, for which index needs to be created.
	 */
	public List<String> getTargetGuidList() {
		return mTargetGuidList;
	}

	/**
	 * Sets list of guid, for which index needs to be created.
	 */
	public void setTargetIdList(List<String> pTargetGuidList) {
		this.mTargetGuidList = pTargetGuidList;
	}
	
	public String getIndexName() {
		return mIndexName;
	}
	public List<ArrayExpression> getIndexExp() {
		return mIndexExp;
	}
	public void setIndexExp(List<ArrayExpression> mIndexExp) {
		this.mIndexExp = mIndexExp;
	}
	public String getIndexTypeCode() {
		return mIndexTypeCode;
	}
	public void setIndexTypeCode(String mIndexTypeCode) {
		this.mIndexTypeCode = mIndexTypeCode;
	}
	public String getIndexTypeClause() {
		return mIndexTypeClause;
	}
	public void setIndexTypeClause(String mIndexTypeClause) {
		this.mIndexTypeClause = mIndexTypeClause;
	}
	public String getTableName() {
		return mTableName;
	}
	public String getCollTableUniquenessDigits() {
		// Only nodes where isAPNode is true give digits; any other node gives the empty string.
		return isCreatedOnTempTable() ? mMapPhysicalNode.getCollTableUniquenessDigits() : "";
	}
	public String getLogicalSchema() {
		return mLogicalSchema;
	}
	
	public void setConsumed(boolean isConsumed) {
		mIsConsumed = isConsumed;
	}

	public boolean isConsumed() {
		return mIsConsumed;
	}
	
	public String getExpression() {
		return mExpression;
	}
	public String getPopClauseType() {
		return mPopClauseType;
	}
	
	public boolean isCreatedOnTempTable() {
		return mMapPhysicalNode.isAPNode();
	}

  public String getLogicalSchemaForTable() {
    return mLogicalSchemaForTable;
  }


	private List<ArrayExpression> mIndexExp;

	private List<String> mTargetGuidList;

	private boolean mIsConsumed = false;
	
	private MapPhysicalNode mMapPhysicalNode;
	private String mTableName = "";
	private String mIndexName = "";
	private String mPopClauseType = "";
	private String mLogicalSchema = "";
	private String mIndexTypeClause = "";
	private String mIndexTypeCode = "";
	private String mExpression;
	private String mLogicalSchemaForTable = null;
}
