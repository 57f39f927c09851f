/*
 * An insert statement that keeps its own insert hints and passes select hints on to its select
 * query when that query is an OracleSqlQuery. setInsertHints and setSelectHints read
 * knowledge-module options on the target side of a physical node, and each turns a non-blank value
 * into exactly one hint. The has methods report their answer as the strings "true" or "false".
 * checkAndRelocateToSource appends "@" plus the query's dblink name to the target table when the
 * statement pushes from source.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "INSERT", type = OracleInsertStatement.class)
@AbstractSyntaxTree.KMTemplate(name = "SqlInsertStatement")
public class OracleInsertStatement extends SqlInsertStatement {
  
	/**
	 * Hints are kept in the order they were added, and duplicates are kept.
	 */
	List<Expression> mInsertHints = new ArrayList<Expression>();
	ILocation mTargetLocation = null;

	public OracleInsertStatement(Table table, List<Column> columnList, SqlQuery query) {
		super(table, columnList, query);
	}
  
	public OracleInsertStatement() {
		super();
	}
  
	public void addInsertHint(Expression expr) {
		this.mInsertHints.add(expr);
	}
  
	public List<Expression> getInsertHints() {
		// Returns the live list, so a caller's changes alter this statement's hints.
		return this.mInsertHints;
	}
  
	public String hasInsertHints() {
		return (mInsertHints.size() > 0) ? "true" : "false";
	}
  
	public void addSelectHint(Expression expr) {
		// With any other query type the hint is silently dropped.
		if ((this.selectQuery instanceof OracleSqlQuery)) {
			OracleSqlQuery oracleQuery = (OracleSqlQuery)this.selectQuery;
			oracleQuery.addSelectHint(expr);
		}
	}
  
	public List<Expression> getSelectHints() {
		if ((this.selectQuery instanceof OracleSqlQuery)) {
			OracleSqlQuery oracleQuery = (OracleSqlQuery)this.selectQuery;
			return oracleQuery.getSelectHints();
		}
		// Returns null rather than an empty list when the query is not an OracleSqlQuery.
		return null;
	}
  
	public String hasSelectHints() {
		if ((this.selectQuery instanceof OracleSqlQuery)) {
			OracleSqlQuery oracleQuery = (OracleSqlQuery)this.selectQuery;
			return oracleQuery.hasSelectHints();
		}
		// A query of another type never reports select hints.
		return "false";
	}
  
	protected final String INSERT_HINT_OPTION_KEY = "INSERT_HINT";
  
	public void setInsertHints(MapPhysicalNode node)
			throws GenerationException, AdapterException, MappingException {
		IOptionValue insertHintOpt = node.getOptionValue(IKnowledgeModule.ProcessingType.TARGET, getInsertHintOptionName());
		if (insertHintOpt != null) {
			String insertHintValue = insertHintOpt.getOptionValueString();
			// The value is not split on commas, unlike the merge and update statements, so
			// "APPEND, PARALLEL" becomes one untrimmed hint. A blank or whitespace-only value adds
			// nothing.
			if ((insertHintValue != null) && (!insertHintValue.trim().equals(""))) {
				addInsertHint(new StringExpression(insertHintValue, null));
			} 
		}
	}

	protected final String SELECT_HINT_OPTION_KEY = "SELECT_HINT";
  
	public String getSelectHintOptionName() {
		return SELECT_HINT_OPTION_KEY;
	}

	public String getInsertHintOptionName() {
		return INSERT_HINT_OPTION_KEY;
	}
  
	public void setSelectHints(MapPhysicalNode node)
			throws GenerationException, AdapterException, MappingException {
		IOptionValue selectHintOpt = node.getOptionValue(IKnowledgeModule.ProcessingType.TARGET, getSelectHintOptionName());
		if (selectHintOpt != null) {
			String selectHintValue = selectHintOpt.getOptionValueString();
			if ((selectHintValue != null) && (!selectHintValue.trim().equals(""))) {
				// The whole untrimmed value becomes a single hint, and it is kept only if the
				// query is an OracleSqlQuery.
				addSelectHint(new StringExpression(selectHintValue, null));
			} 
		}
	}
	
	public void setTargetLocation(ILocation targetLocation) {
		this.mTargetLocation = targetLocation;
	}
	
	public ILocation getTargetLocation() {
		return this.mTargetLocation;
	}
	
	/**
	 * Null when the query is not an OracleSqlQuery or has no dblink name set.
	 */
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
				// Runs only when pushing from source and a dblink name exists; for example, a
				// dblink named SRC gives the table the suffix "@SRC".
				this.targetTable.setSuffix("@"+this.getTargetDblinlName());
			}
		}
	}
	
}
