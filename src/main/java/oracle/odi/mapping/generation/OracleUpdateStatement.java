/*
 * An update statement that keeps its own update hints and passes select hints on to its select
 * query only when that query is an OracleSqlQuery. setUpdateHints and setSelectHints read the
 * UPDATE_HINT and SELECT_HINT options on the target side of a physical node and split each
 * non-blank value on commas. checkAndRelocateToSource appends "@" plus the query's dblink name to
 * the target table when the statement pushes from source.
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
@AbstractSyntaxTree.SubstitutionVariable(name = "UPDATE", type = OracleUpdateStatement.class)
@AbstractSyntaxTree.KMTemplate(name = "SqlUpdateStatement")
public class OracleUpdateStatement extends SqlUpdateStatement {
  
	/**
	 * Hints are kept in the order they were added, and duplicates are kept.
	 */
	List<Expression> mUpdateHints = new ArrayList<Expression>();

	public OracleUpdateStatement(Table table, ArrayList<Column> columnList, SqlQuery query) {
		super(table, columnList, query);
	}
  
	public OracleUpdateStatement() {
		super();
	}
  
	public void addUpdateHint(Expression expr) {
		this.mUpdateHints.add(expr);
	}
  
	public List<Expression> getUpdateHints() {
		// Returns the live list, so a caller's changes alter this statement's hints.
		return this.mUpdateHints;
	}
  
	public String hasUpdateHints() {
		return (this.mUpdateHints.size() > 0) ? "true" : "false";
	}
  
	protected final String UPDATE_HINT_OPTION_KEY = "UPDATE_HINT";
  
	public void setUpdateHints(MapPhysicalNode node)
			throws GenerationException, AdapterException, MappingException {
		IOptionValue updateHintOpt = node.getOptionValue(IKnowledgeModule.ProcessingType.TARGET, getUpdateHintOptionName());
		if (updateHintOpt != null) {
			String updateHintValue = updateHintOpt.getOptionValueString();
			if ((updateHintValue != null) && (!"".equals(updateHintValue.trim()))) {
				// The value is split without trimming, so " A,B " gives " A" and "B ". A blank or
				// whitespace-only value adds nothing.
				String[] hintArray = updateHintValue.split(",");
				for (String hint : hintArray) {
					addUpdateHint(new StringExpression(hint, null));
				}
			}
		}
	}

	protected final String SELECT_HINT_OPTION_KEY = "SELECT_HINT";
  
	public String getSelectHintOptionName() {
		return SELECT_HINT_OPTION_KEY;
	}

	public String getUpdateHintOptionName() {
		return UPDATE_HINT_OPTION_KEY;
	}
  
	public void addSelectHint(Expression expr) {
		// The hint is dropped when the query is not an OracleSqlQuery.
		if (selectQuery instanceof OracleSqlQuery) {
			OracleSqlQuery oracleQuery = (OracleSqlQuery)selectQuery;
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
		// Null when the query is not an OracleSqlQuery or has no dblink name set.
		if (this.getQuery() instanceof OracleSqlQuery) {
			return ((OracleSqlQuery)this.getQuery()).getTargetDblinlName();
		} else {
			return null;
		}  
	}
	
	public void checkAndRelocateToSource() {
		if (this.isPushFromSource()) {
			if (this.getTargetDblinlName() != null) {
				// For example, a dblink named SRC gives the target table the suffix "@SRC";
				// without pushing from source, or without a dblink name, the table is left
				// unchanged.
				this.targetTable.setSuffix("@"+this.getTargetDblinlName());
			}
		}
	}
	
}
