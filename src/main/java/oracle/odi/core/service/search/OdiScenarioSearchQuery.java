/*
 * Builds the native SQL query that finds scenarios for the search service. The display context
 * picks the select text, SearchQueryHelper appends the WHERE clause from the criteria-to-column
 * map, and parameters are bound before the query is returned. Both selects yield the five aliased
 * columns in the same order as selectList.
 */
package oracle.odi.core.service.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;

class OdiScenarioSearchQuery  {

	/**
	 * Operator view: a scenario's only parent is its folder, and PARENT_TYPE is null when there is
	 * no folder.
	 */
	private final static String operatorSqlSelect = "Select SCEN_NO as ENTITY_ID, SCEN_NAME as ENTITY_NAME ,'OdiScenario' as ENTITY_TYPE, I_SCEN_FOLDER as PARENT_ID , (case when I_SCEN_FOLDER is null then null  else 'OdiScenarioFolder' end) as PARENT_TYPE FROM SNP_SCEN";
	/**
	 * Designer view: the parent is the first non-null of package, procedure, variable, mapping and
	 * folder, and the CASE tests them in the same order so PARENT_TYPE names the column that
	 * coalesce picked. For example, a scenario with both I_TRT and I_SCEN_FOLDER set gets the
	 * procedure as its parent.
	 */
	private final static String designerSqlSelect = "Select SCEN_NO as ENTITY_ID, SCEN_NAME as ENTITY_NAME ,'OdiScenario' as ENTITY_TYPE,  coalesce(I_PACKAGE, I_TRT, I_VAR , I_MAPPING, I_SCEN_FOLDER) as PARENT_ID, "
			+ "(CASE WHEN I_PACKAGE is not null THEN 'OdiPackage' WHEN I_TRT is not null THEN 'OdiProcedure' WHEN I_VAR is not null THEN "
			+ "'OdiVariable' WHEN I_MAPPING is not null THEN 'Mapping' WHEN I_SCEN_FOLDER is not null THEN 'OdiScenarioFolder' ELSE null END) as PARENT_TYPE FROM SNP_SCEN";
	private static final List<String> selectList = new ArrayList<String>();
	private static final Map<String, String> criteriaDBNames;
	  static
	   {
		  selectList.add("ENTITY_ID");
		  selectList.add("ENTITY_NAME");
		  selectList.add("ENTITY_TYPE");
		  selectList.add("PARENT_ID");
		  selectList.add("PARENT_TYPE");
		  
		  criteriaDBNames =  new HashMap<String, String>();
		  
		  criteriaDBNames.put("name", "SCEN_NAME");
		  criteriaDBNames.put("description", "I_TXT_SCEN");
		  criteriaDBNames.put("version", "SCEN_VERSION");
		  
		  
		  // descTable maps to a table, not a column, and travels in the same map so the WHERE
		  // builder receives it along with the field columns.
		  criteriaDBNames.put("descTable",
				  "SNP_EXP_TXT_HEADER");
		  }
	   /**
	    * Returns the shared static list, not a copy, so a change made by a caller would affect
	    * every later use.
	    */
	   static List<String> getSelectList() {
			return selectList;
		}
	   
	   static Query getQueryByCriteria(OdiSearchCriteria criteria,
			   JpaOdiEntityManager entityManager, SearchService.DisplayContext displayContext  ) {
		   StringBuilder sql = null;
		   
		   if(displayContext == SearchService.DisplayContext.DESIGNER) {
			   sql = new StringBuilder(designerSqlSelect);
		   } else if(displayContext == SearchService.DisplayContext.OPERATOR) {
			   sql = new StringBuilder(operatorSqlSelect);
		   } else {
			   // Any other context, null included, is rejected because only designer and operator
			   // selects exist.
			   throw new IllegalArgumentException("Display context should not be topology or null");
		   }
		   
		   sql.append(SearchQueryHelper.getWhereClause(criteria,
					criteriaDBNames));
			
		   Query  query = entityManager.createNativeQuery(sql.toString());
		   
		   // The helper's return value is kept because it may be a different Query instance from
		   // the one passed in.
		   query = SearchQueryHelper.setQueryParameter(query);
		   
		   return query;
	   }

}
