/*
 * An Oracle SQL query that adds select hints, a run-on-source flag and a target dblink name to
 * SqlQuery. These three extras go with every copy: the copy constructor, createQuery and
 * copyFields all call internalCopyFields. That method appends hints to the receiving query's list
 * and overwrites its flag and dblink name. When a query in the FROM list is flagged to run on
 * source, getSelectHints adds a DRIVING_SITE hint naming that subquery's alias, and hasSelectHints
 * detects it. createInlineViewForRunningOnSource sets the flag and wraps the query in a new outer
 * query that selects from it.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name="QUERY", type = OracleSqlQuery.class)
@AbstractSyntaxTree.KMTemplate(name="SqlQuery")
public class OracleSqlQuery extends SqlQuery {

	// select hint for the query
	List<Expression> mSelectHints = new ArrayList<Expression>();
  
	// flag indicating whether query should be run on source 
	// (running on source in this context is implemented with a "DRIVING_SITE" hint)
	private boolean mRunOnSource = false;	
	
	// dblink name to be suffixed to target table (with "@" prefix in generated code)
	// used in case pushing the source query to target
	private String targetDblinkName;
	
	/**
	 * The same key that setSelectHints passes as a literal string.
	 */
	public static final String SELECT_HINT_OPTION_KEY = "SELECT_HINT";

	public OracleSqlQuery(TemplateUtils templateUtils) {
		super(templateUtils);
		this.targetDblinkName = null;
	}

	public OracleSqlQuery(TemplateUtils templateUtils, List<ISelectItem> select, List<StringExpression> alias,
			List<FromClause> from) {
		super(templateUtils, select, alias, from);
		this.targetDblinkName = null;
	}

	public OracleSqlQuery(TemplateUtils templateUtils, List<ISelectItem> select, List<StringExpression> alias, List<FromClause> from, List<ArrayExpression> where) {
		super(templateUtils, select, alias, from, where);
		this.targetDblinkName = null;
	}
	
	public OracleSqlQuery(OracleSqlQuery otherQuery) {
		super(otherQuery);
		// The copy runs from the source side: internalCopyFields writes into the new object's
		// fields.
		otherQuery.internalCopyFields(this);
	}
	
	@Override
	public SqlQuery createQuery() {
		// The new query is built from the template utilities only, and then it gets this query's
		// hints, flag and dblink name.
		OracleSqlQuery result = new OracleSqlQuery(this.getTemplateUtils());
		this.initSourceLocation(result);
		this.internalCopyFields(result);
		return result;
	}
	
	@Override
	public OracleSqlQuery clone() {
		return new OracleSqlQuery(this);
	}
	
	@Override
	protected void copyFields(SqlQuery pQuery) {
		super.copyFields(pQuery);
		// Only another OracleSqlQuery has hint, flag and dblink fields to receive.
		if (pQuery instanceof OracleSqlQuery) {
			this.internalCopyFields((OracleSqlQuery) pQuery);
		}
	}

	private final void internalCopyFields(OracleSqlQuery pQuery) {
		// Hints are appended, not replaced, so a target that already holds hints keeps them, and
		// the result can contain duplicates.
		pQuery.mSelectHints.addAll(this.mSelectHints);
		pQuery.mRunOnSource = this.mRunOnSource;
		pQuery.targetDblinkName = this.targetDblinkName;
	}

	@Override
	public void addSelectHint(Expression expr) {
		this.mSelectHints.add(expr);
	}
	
	@Override
	public void addSelectHints(List<Expression> hints) {
		if (hints != null) {
			this.mSelectHints.addAll(hints);
		}
	}
	
	@Override
	public void copySelectHints(SqlQuery toQuery) {
		super.copySelectHints(toQuery);
		if (toQuery instanceof OracleSqlQuery) {
			OracleSqlQuery toOracleQuery = (OracleSqlQuery)toQuery;
			// This path copies the flag and appends the hints, but it leaves the target's dblink
			// name unchanged.
			toOracleQuery.setRunOnSource(this.isRunOnSource());
			toOracleQuery.mSelectHints.addAll(this.mSelectHints);
		}
	}
	
  
	@Override
	public List<Expression> getSelectHints() {
		// create copy of mSelectHints list
		List<Expression> result = new ArrayList<Expression>();
		// Returns a fresh list, so adding to it does not change mSelectHints.
		result.addAll(this.mSelectHints);
		// check whether any of the source queries will be executed on source
		// in this case we need add a driving site hint 
		try {
			// If reading the FROM list or a subquery throws GenerationException, the scan stops
			// and the hints collected so far are returned.
			for (FromClause fc : getFromList()) {
				if (fc.getTableQuery() != null) {
					TableQueryReference tableQueryRef = fc.getTableQuery();
					SqlQuery query = tableQueryRef.getQuery();
					if ((query instanceof OracleSqlQuery) 
							&& (((OracleSqlQuery)query).isRunOnSource())) {
						// For example, a subquery aliased SQ1 and flagged to run on source adds
						// the hint DRIVING_SITE(SQ1) after the stored hints, tagged with that
						// subquery's physical node.
						result.add(new StringExpression("DRIVING_SITE(" + tableQueryRef.getAlias() + ")", query.getMapPhysicalNode()));
					}
				}
			}
		} catch (GenerationException ex) {
		}

		return result;
	}
  
	public String hasSelectHints() {
		// check whether any of the source queries will be executed on source
		// in this case we need add a driving site hint 
		boolean drivingSiteHintExists = false;
		// Repeats the getSelectHints scan but stops at the first flagged subquery, because only
		// its existence matters here.
		try {
			for (FromClause fc : getFromList()) {
				if (fc.getTableQuery() != null) {
					TableQueryReference tableQueryRef = fc.getTableQuery();
					SqlQuery query = tableQueryRef.getQuery();
					if ((query instanceof OracleSqlQuery) 
					&& (((OracleSqlQuery)query).isRunOnSource())) {
						drivingSiteHintExists = true;
						break;
					}
	
				}
			}
		} catch (GenerationException ex) {
		}

		// "true" means stored hints, a DRIVING_SITE hint, or both.
		return ((mSelectHints.size() > 0) || drivingSiteHintExists) ? "true" : "false";
	}
  
	public void setSelectHints(MapPhysicalNode node)
			throws GenerationException, AdapterException, MappingException {
		// Unlike the statement classes, this reads the option on the SOURCE side. The value is
		// trimmed before it is split, so " A, B " gives "A" and " B".
		IOptionValue selectHintOpt = node.getOptionValue(IKnowledgeModule.ProcessingType.SOURCE, "SELECT_HINT");
		if (selectHintOpt != null) {
			String selectHintValue = selectHintOpt.getOptionValueString();
			if (selectHintValue != null) {
				selectHintValue = selectHintValue.trim();
				if (!selectHintValue.equals("")) {
					String[] hintArray = selectHintValue.split(",");
					for (String hint : hintArray) {
						addSelectHint(new StringExpression(hint, null));
					}
				}
			} 
		}
	}
	
	
	public void setRunOnSource(boolean runOnSource) {
		this.mRunOnSource = runOnSource;
	}
	
	
	public boolean isRunOnSource() {
		return this.mRunOnSource;
	}
	
	public OracleSqlQuery createInlineViewForRunningOnSource() {
		OracleSqlQuery newQuery = new OracleSqlQuery(this.getTemplateUtils());
		HashMap<ISelectItem, List<ISelectItem>> selectMap = new HashMap<ISelectItem, List<ISelectItem>>();
		selectMap = this.createSelectMap(selectMap);
		// This query becomes the outer query's only FROM entry under its own alias.
		String inlineViewAlias = this.getAliasName();
		// The same select map is passed through the new outer query and then back to
		// updateAliasList, so the outer select list and this query's aliases come from one
		// mapping.
		selectMap = this.createSelectListFromInlineView(newQuery, inlineViewAlias, selectMap, null);
		this.updateAliasList(selectMap);
		// Flagging this inner query lets the hint scan of a query that selects from it find it.
		this.setRunOnSource(true);
		ArrayList<FromClause> newFromList = new ArrayList<FromClause>();
		newFromList.add(new FromClause(this, inlineViewAlias));
		newQuery.setFromList(newFromList);
		return newQuery;
	}
	
	public void setTargetDblinkName(String targetDblinkName) {
		this.targetDblinkName = targetDblinkName;
	}
	
	/**
	 * Null unless setTargetDblinkName was called or the value was copied in from another query.
	 */
	public String getTargetDblinlName() {
		return this.targetDblinkName;
	}
}
