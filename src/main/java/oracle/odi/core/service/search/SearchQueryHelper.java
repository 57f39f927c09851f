package oracle.odi.core.service.search;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;
import javax.persistence.TemporalType;

/**
 * This is helper class for helping in constructing query for every search
 * criteria.
 * 
 */

class SearchQueryHelper {
	/**
	 * Kept per thread: getWhereClause fills it and setQueryParameter reads it on the same thread,
	 * so queries built on other threads in between do not change it. It stays null until the
	 * thread's first getWhereClause call.
	 */
	private static final ThreadLocal<List<Object>> parameterList = new ThreadLocal<List<Object>>();

	/**
	 * Creates Where Clause based on search criteria. Name, global id, creation
	 * and change information are read from the search criteria. If the search
	 * criteria implements IDescriptionSearchCriteria, a condition on the
	 * description is added. Similarly, if it implements IVersionSearchCriteria,
	 * a condition on the version is added. The values to bind are collected in
	 * the parameter list, in the order of the placeholders.
	 * 
	 * @param searchCriteria SearchCriteria object for subtype of scope object.
	 * @param criteriaDBNames database names of the criteria columns and tables.
	 * @return the where clause.
	 */
	static String getWhereClause(OdiSearchCriteria searchCriteria, Map<String, String> criteriaDBNames) {
		// A fresh list on each call, so values from an earlier where clause are never bound to
		// this one.
		List<Object> parameterList = new ArrayList<Object>();
		SearchQueryHelper.parameterList.set(parameterList);
		// The constant true condition lets every later condition start with " AND" whatever comes
		// first, and leaves the clause valid when no criteria are set.
		StringBuffer whereClause = new StringBuffer(" WHERE 1=1");

		// A null criteria object yields " WHERE 1=1" and an empty parameter list, so the search
		// matches everything.
		if (searchCriteria != null) {
			// check name
			if (searchCriteria.getName() != null) {
				if (searchCriteria.isCaseSensitive()) {
					whereClause.append(" AND " + criteriaDBNames.get("name") + " LIKE ?");
					// The value is wrapped in % so the name matches anywhere in the column; "abc"
					// binds as "%abc%".
					parameterList.add("%" + searchCriteria.getName() + "%");
				} else {
					// Both the column and the bound value are upper-cased, so the match ignores
					// case.
					whereClause.append(" AND UPPER (");
					whereClause.append(criteriaDBNames.get("name") + ") LIKE ?");
					parameterList.add("%" + searchCriteria.getName().toUpperCase() + "%");
				}
			}

			// check global id
			if (searchCriteria.getGlobalId() != null) {
				whereClause.append(" AND GLOBAL_ID LIKE ?");
				parameterList.add("%" + searchCriteria.getGlobalId() + "%");
			}

			/*
			 * add conditions on creation date or user.
			 */
			if (searchCriteria.isCreation()) {
				// Each value is added in the same order as its placeholder is appended, because
				// the values are bound by position.
				if (searchCriteria.getFirstUser() != null) {
					whereClause.append(" AND FIRST_USER = ?");
					parameterList.add(searchCriteria.getFirstUser());
				}

				// Only the enum cases listed here add a condition; any other time type leaves the
				// creation date unfiltered.
				switch (searchCriteria.getFirstTimeType()) {
				case BEFORE:
					whereClause.append(" AND FIRST_DATE <= ?");
					parameterList.add(searchCriteria.getFirstTimeStart());
					break;
				case AFTER:
					whereClause.append(" AND FIRST_DATE >= ?");
					parameterList.add(searchCriteria.getFirstTimeStart());
					break;
				// Both bounds are inclusive, and the start value is added before the end value to
				// follow the placeholder order.
				case BETWEEN:
					whereClause.append(" AND FIRST_DATE >= ?");
					whereClause.append(" AND FIRST_DATE <= ?");
					parameterList.add(searchCriteria.getFirstTimeStart());
					parameterList.add(searchCriteria.getFirstTimeEnd());
					break;
				case FROM:
					whereClause.append(" AND FIRST_DATE >= ?");
					// The date is computed when the clause is built; an interval of 7 gives the
					// current time minus 7 days.
					parameterList.add(getDateBefore(searchCriteria.getFirstTimeInterval()));
					break;
				default:
					break;
				}
			}

			/*
			 * add conditions on modification date or user.
			 */
			if (searchCriteria.isChange()) {
				if (searchCriteria.getLastUser() != null) {
					whereClause.append(" AND LAST_USER = ?");
					parameterList.add(searchCriteria.getLastUser());
				}
				// Same rules as the creation date, applied to LAST_DATE.
				switch (searchCriteria.getLastTimeType()) {
				case BEFORE:
					whereClause.append(" AND LAST_DATE <= ?");
					parameterList.add(searchCriteria.getLastTimeStart());
					break;
				case AFTER:
					whereClause.append(" AND LAST_DATE >= ?");
					parameterList.add(searchCriteria.getLastTimeStart());
					break;
				case BETWEEN:
					whereClause.append(" AND LAST_DATE >= ?");
					whereClause.append(" AND LAST_DATE <= ?");
					parameterList.add(searchCriteria.getLastTimeStart());
					parameterList.add(searchCriteria.getLastTimeEnd());
					break;
				case FROM:
					whereClause.append(" AND LAST_DATE >= ?");
					parameterList.add(getDateBefore(searchCriteria.getLastTimeInterval()));
					break;
				default:
					break;
				}
			}

			// check description
			if (IDescriptionSearchCriteria.class.isAssignableFrom(searchCriteria.getClass())
					&& null != ((IDescriptionSearchCriteria) searchCriteria).getDescription()) {
				// The description column holds a key that is matched against T.I_TXT in the
				// description table, and the text is searched in T.FULL_TXT. The two closing
				// parentheses appended below close both the EXISTS and the opening parenthesis
				// here.
				whereClause.append( " AND (exists (select 'X' from " +criteriaDBNames.get("descTable")+" T where " );
				whereClause.append(criteriaDBNames.get("description"));
				whereClause.append(" = T.I_TXT AND ");
				if (searchCriteria.isCaseSensitive()) {
					whereClause.append("T.FULL_TXT LIKE ? ))");
					parameterList.add("%" + ((IDescriptionSearchCriteria) searchCriteria).getDescription() + "%");
				} else {
					whereClause.append("UPPER (T.FULL_TXT) LIKE ? ))");
					parameterList.add("%" + ((IDescriptionSearchCriteria) searchCriteria).getDescription().toUpperCase()
							+ "%");
				}
			}

			// Add version criteria
			if (IVersionSearchCriteria.class.isAssignableFrom(searchCriteria.getClass())
					&& null != ((IVersionSearchCriteria) searchCriteria).getVersion()) {
				whereClause.append(" AND ");
				whereClause.append(criteriaDBNames.get("version"));
				whereClause.append(" LIKE ?");
				parameterList.add("%" + ((IVersionSearchCriteria) searchCriteria).getVersion() + "%");
			}
		}

		return whereClause.toString();
	}

	/**
	 * Binds the values collected by the last call of getWhereClause on this thread to the
	 * positional parameters of the query.
	 * 
	 * @param query
	 * @return query
	 */
	static Query setQueryParameter(Query query) {
		// getWhereClause must have been called before this; that call is the only place the list
		// is created.
		List<Object> parameterList = SearchQueryHelper.parameterList.get();
		if (parameterList == null) {
			throw new IllegalStateException("Query Parameter list is null");
		} else {
			// Positional JPA parameters start at 1, so the counter is pre-incremented from 0.
			int parameterPos = 0;
			for (Iterator<Object> iter = parameterList.iterator(); iter.hasNext();) {
				Object parameterValue = iter.next();
				/*
				 * Date values are bound with TemporalType.TIMESTAMP.
				 */
				if (parameterValue instanceof Date) {
					// Binding with TemporalType.TIMESTAMP keeps both the date and the time of day
					// of the bound value.
					query.setParameter(++parameterPos, (Date) parameterValue,
							TemporalType.TIMESTAMP);
				} else {
					query.setParameter(++parameterPos, parameterValue);
				}
			}
		}
		return query;
	}

	/**
	 * Returns the current date and time moved back by the given number of days. A null interval
	 * throws NullPointerException when it is unboxed.
	 */
	private static Date getDateBefore(Integer days) {
		Date date = new Date();
		// Negated because Calendar.add moves forward for positive values.
		days = days * -1;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, days);
		date = c.getTime();

		return date;
	}
}
