/*
 * A merge statement that keeps its own merge hints and passes select hints on to its select query
 * only when that query is an OracleSqlQuery. setMergeHints and setSelectHints read the MERGE_HINT
 * and SELECT_HINT options on the target side of a physical node and split each non-blank value on
 * commas, making one hint per piece. checkAndRelocateToSource adds an "@" dblink suffix to the
 * target table under the same conditions as the insert and update statements.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "MERGE", type = OracleMergeStatement.class)
@AbstractSyntaxTree.KMTemplate(name = "SqlMergeStatement")
public class OracleMergeStatement extends SqlMergeStatement {
  
	List<Expression> mMergeHints = new ArrayList<Expression>();

	public OracleMergeStatement(Table table, SqlQuery query) {
		super(table, query);
	}
  
	public OracleMergeStatement() {
		super();
	}
  
	public void addMergeHint(Expression expr) {
		this.mMergeHints.add(expr);
	}
  
	public List<Expression> getMergeHints() {
		return this.mMergeHints;
	}
  
	/**
	 * Returns the string "true" when at least one merge hint is stored, and "false" otherwise.
	 */
	public String hasMergeHints() {
		return (mMergeHints.size() > 0) ? "true" : "false";
	}

	protected final String MERGE_HINT_OPTION_KEY = "MERGE_HINT";
  
	public void setMergeHints(MapPhysicalNode node)
			throws GenerationException, AdapterException, MappingException {
		IOptionValue mergeHintOpt = node.getOptionValue(IKnowledgeModule.ProcessingType.TARGET, getMergeHintOptionName());
		if (mergeHintOpt != null) {
			String mergeHintValue = mergeHintOpt.getOptionValueString();
			if ((mergeHintValue != null) && (!"".equals(mergeHintValue.trim()))) {
				// The value is split without trimming, so " A,B " gives the hints " A" and "B "
				// with their spaces kept. An empty piece between commas, as in "A,,B", also
				// becomes a hint.
				String[] hintArray = mergeHintValue.split(",");
				for (String hint : hintArray) {
					addMergeHint(new StringExpression(hint, null));
				}
			}
		}
	}

	protected final String SELECT_HINT_OPTION_KEY = "SELECT_HINT";
  
	public String getSelectHintOptionName() {
		return SELECT_HINT_OPTION_KEY;
	}

	public String getMergeHintOptionName() {
		return MERGE_HINT_OPTION_KEY;
	}
  
	public void addSelectHint(Expression expr) {
		// The hint is dropped when the query is not an OracleSqlQuery.
		if ((this.selectQuery instanceof OracleSqlQuery)) {
			OracleSqlQuery oracleQuery = (OracleSqlQuery)this.selectQuery;
			oracleQuery.addSelectHint(expr);
		}
	}
  
	public void setSelectHints(MapPhysicalNode node)
			throws GenerationException, AdapterException, MappingException {
		IOptionValue selectHintOpt = node.getOptionValue(IKnowledgeModule.ProcessingType.TARGET, getSelectHintOptionName());
		if (selectHintOpt != null) {
			String selectHintValue = selectHintOpt.getOptionValueString();
			if ((selectHintValue != null) && (!selectHintValue.trim().equals(""))) {
				// The value is trimmed before it is split, so only the outer spaces go: " A, B "
				// gives "A" and " B".
				String[] hintArray = selectHintValue.trim().split(",");
				for (String hint : hintArray) {
					addSelectHint(new StringExpression(hint, null));
				}
			} 
		}
	}
	
	public String getTargetDblinlName() {
		if (this.getQuery() instanceof OracleSqlQuery) {
			return ((OracleSqlQuery)this.getQuery()).getTargetDblinlName();
		} else {
			return null;
		}  
	}
	
	public void checkAndRelocateToSource() {
		if (this.isPushFromSource()) {
			if (this.getTargetDblinlName() != null) {
				// For example, a dblink named SRC turns the target table's suffix into "@SRC".
				this.targetTable.setSuffix("@"+this.getTargetDblinlName());
			}
		}
	}
	
}
