/*
 * Walks an OdiInterface tree and writes each part as indented "name=[value]" lines, so two
 * interfaces can be compared by comparing their printed text. printInterfaceDetails goes from the
 * interface to its target datastore, staging area and data sets, and from each data set to its
 * sorted source datastores, joins, filters, target mappings and source sets. printPropValue turns
 * any value into one line, or into one line per item for collections and arrays. The public entry
 * points run only while the 11g debug flag of OdiInterface is set, and they clear both debug flags
 * while they walk. compareIdsforTwoInterfaces and printIdsforInterface walk the same tree again
 * for global and internal ids only, taking parts in model order, and every line goes to the given
 * PrintStream or, when there is none, to the shared logger.
 */
package oracle.odi.domain.project.interfaces.compatibility;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.project.IOptionValue;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiInterface.CheckableFlowConstraint;
import oracle.odi.domain.project.OdiInterface.ExecutionLocation;
import oracle.odi.domain.project.OdiInterface.StagingArea;
import oracle.odi.domain.project.OdiInterface.TargetDataStore;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceColumn;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IKey;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.xrefs.expression.Expression;

/**
 * This class is for debug purpose.
 * It prints structure of OdiInterface in a comparable format, which 
 * is used to check if two interface objects are the same structure or not. 
 */
@SuppressWarnings("unused")
public class DebugUtil {
	/**
	 * Shared with OdiInterface; println writes to it at info level whenever ps is null.
	 */
	private static Logger JAVA_LOGGER = OdiInterface.JAVA_LOGGER;
	/**
	 * Null means every line goes to JAVA_LOGGER instead of a stream; only the constructor sets it.
	 */
	private PrintStream ps = null;

	// Whether volatile properties such as global Ids and internal Ids are printed.
	private boolean printVolatileProperties;
	/**
	 * Keys of items to leave out of the output; "ckm" is the only key checked here. The
	 * constructor stores the set it is given without copying it, and printTargetDataStoreDetails
	 * adds to it. A key added once stays for every later print on this instance and is also
	 * visible through the caller's set.
	 */
	private Set<String> ignorePrintItems;

	/**
	 * Set by printInterfaceDetails from whether the interface has an underlying table. When true,
	 * target mappings, joins and filters print SOURCE as their execution location, whatever
	 * location they hold.
	 */
	private boolean isTempInterface = false;

	/**
	 * Private; instances come from the newInstance factories, which pass a fresh empty set unless
	 * the caller supplies one.
	 */
	private DebugUtil(PrintStream ps, boolean printVolatileProperties, Set<String> ignorePrintItems) {
		this.ps = ps;
		this.printVolatileProperties = printVolatileProperties;
		this.ignorePrintItems = ignorePrintItems;
	}

	/**
	 * No stream is given, so all output goes through the logger.
	 */
	public static DebugUtil newInstance(boolean printVolatileProperties) {
		return new DebugUtil(null, printVolatileProperties, new HashSet<String>());
	}

	public static DebugUtil newInstance(PrintStream ps, boolean printVolatileProperties) {
		return new DebugUtil(ps, printVolatileProperties, new HashSet<String>());
	}

    /**
     * The caller's set is used as is, so keys already in it are skipped from the first print on.
     */
    public static DebugUtil newInstance(PrintStream ps, boolean printVolatileProperties, Set<String> ignorePrintItems) {
        return new DebugUtil(ps, printVolatileProperties, ignorePrintItems);
    }


	private static final Set<String> methodsCalled = new HashSet<String>();
	private static final String INDENT = "\t";

	public static void debugMethodCalling() {
	}

	/**
	 * Prints only the validation issues of a 12c mapping, and only while the 12c debug flag is on;
	 * a null mapping prints nothing. Any exception from validate or displayIssues is handed to
	 * OdiInterface.logException and is not rethrown.
	 */
	public void printMappingDetails(Mapping mapping) {
		if (!OdiInterface.isDebugFor12c() || mapping == null) {
			return;
		}

		try {
			// Print out the validation messages.
			List<RootIssue> messages = new ArrayList<RootIssue>();
			mapping.validate(messages, true);
			PropertyOwner.displayIssues(messages, ps, true);

		} catch (Exception e) {
			OdiInterface.logException(e);
		}
	}

	/**
	 * Prints one interface as a tree, each nested level one tab deeper. Returns at once unless the
	 * 11g debug flag is on and the interface is non-null. Both debug flags stay cleared while the
	 * walk runs, so anything that checks them during the walk sees them off.
	 */
	public void printInterfaceDetails(OdiInterface of) {
		if (!OdiInterface.isDebugFor11g() || of == null) {
			return;
		}
		OdiInterface.setDebugFor11g(false);
		boolean debug_for_12c = OdiInterface.isDebugFor12c();
		OdiInterface.setDebugFor12c(false);

		String shift = "";
		printObjectTitle(shift, of, of.getName());

		// Every child of the interface is printed one tab in, and each nested printer adds its own
		// tab to the shift it receives, so nesting depth shows as indentation.
		shift += INDENT;

		printInheritedProps(shift, of);
		printPropValue(shift, "name", of.getName());
		printPropValue(shift, "folder", of.getFolder());

		// Ids differ between copies of the same structure, so they print only when volatile
		// properties are requested.
		if (printVolatileProperties) {
			printPropValue(shift, "interfaceId", of.getInternalId());
		}

		printPropValue(shift, "description", of.getDescription());
		printPropValue(shift, "optimizationContext", of.getOptimizationContext());
		printPropValue(shift, "underlyingTable", of.getUnderlyingTable());
		printPropValue(shift, "underlyingShortcutTable", of.getUnderlyingShortcutTable());
		printPropValue(shift, "shortcutReferenceObject", of.getShortcutReferenceObject());
		printPropValue(shift, "shortcutBaseObject", of.getShortcutBaseObject());
		// The original object is only printed for shortcuts.
		if (of.getShortcutReferenceObject() == null && of.getShortcutBaseObject() == null) {
			printPropValue(shift, "shortcutOrigObject", null);
		} else {
			printPropValue(shift, "shortcutOrigObject", of.getShortcutOrigObject());
		}

		// This must be set before the target datastore and data sets are printed, because
		// printTargetMappingDetails, printJoinDetails and printFilterDetails read it. Example: for
		// an interface with no underlying table, every join prints executionLocation=[SOURCE],
		// even one that holds TARGET.
		isTempInterface = (of.getUnderlyingTable() == null);

		printTargetDataStoreDetails(shift, of.getTargetDataStore());

		printStagingAreaDetails(shift, of.getStagingArea());

		// Data sets are printed in list order and are not sorted, unlike their children.
		List<DataSet> dataSets = of.getDataSets();

		if (dataSets != null) {
			for (DataSet ds : dataSets) {
				printDataSetDetails(shift, ds);
			}
		}

		// Puts back the flags cleared at the start. The 11g flag goes to true because the method
		// only gets this far when that flag was true, and the 12c flag gets its value from entry.
		OdiInterface.setDebugFor11g(true);
		OdiInterface.setDebugFor12c(debug_for_12c);
	}

	/**
	 * Prints the name, data type and length of one source column and nothing else of it. The
	 * length line is left out entirely when the data type is null.
	 */
	private void printSourceColumnDetails(String shift, SourceColumn sc) {
		printObjectTitle(shift, sc, sc.getName());

		shift += INDENT;

		printPropValue(shift, "name", sc.getName());

		printPropValue(shift, "dataType", sc.getDataType());

		if (sc.getDataType() != null) {
			// Outside redirect mode, an ORACLE NUMBER column with length 0 and scale -127 prints
			// an empty length. Example: length 0 with scale -127 prints "length=[]", length 0 with
			// scale 2 prints "length=[0]", and length 10 prints "length=[10]" whatever the scale.
			if (OdiInterface.isRedirectMode() == false && sc.getDataType().getTechnologyName().equals("ORACLE") && sc.getDataType().getName().equals("NUMBER")) {
				if (sc.getLength() != null && sc.getLength() == 0) {
					if (sc.getScale() != null && sc.getScale() == -127) {
						printPropValue(shift, "length", null);
					} else {
						printPropValue(shift, "length", sc.getLength());
					}

				} else {
					printPropValue(shift, "length", sc.getLength());
				}
			} else {
				printPropValue(shift, "length", sc.getLength());
			}

		}
	}

	/**
	 * Prints one target column: its ids when volatile properties are on, its parent interface,
	 * underlying column, location and indicators, then its data type sizes and position. After
	 * those come its target mappings, sorted the same way as a data set's.
	 */
	private void printTargetColumnDetails(String shift, TargetColumn tc) {
		printObjectTitle(shift, tc, tc.getName());

		shift += INDENT;

		printInheritedProps(shift, tc);

		if (printVolatileProperties) {
			printPropValue(shift, "targetColumnId", tc.getTargetColumnId());
		}
		printPropValue(shift, "parentInterface", tc.getParentInterface());

		printPropValue(shift, "underlyingOdiColumn", tc.getUnderlyingOdiColumn());
		printPropValue(shift, "executionLocation", tc.getExecutionLocation());
		printPropValue(shift, "enable", tc.isEnable());
		// The target SQL mapping expression is printed as "" unless executed on target.
		printPropValue(shift, "targetSqlMappingExpression", OdiInterface.ExecutionLocation.TARGET.equals(tc.getExecutionLocation()) ? tc.getTargetSqlMappingExpression() : "");

		if (printVolatileProperties) {
			printPropValue(shift, "targetSqlMappingExpressionId", tc.getTargetSqlMappingExpressionId());
		}
		printPropValue(shift, "businessRule", tc.getBusinessRule());
		printPropValue(shift, "insertIndicator", tc.isInsertIndicator());
		printPropValue(shift, "updateIndicator", tc.isUpdateIndicator());
		printPropValue(shift, "updateKeyIndicator", tc.isUpdateKeyIndicator());
		printPropValue(shift, "userDefinedIndicator1", tc.isUserDefinedIndicator1());
		printPropValue(shift, "userDefinedIndicator2", tc.isUserDefinedIndicator2());
		printPropValue(shift, "userDefinedIndicator3", tc.isUserDefinedIndicator3());
		printPropValue(shift, "userDefinedIndicator4", tc.isUserDefinedIndicator4());
		printPropValue(shift, "userDefinedIndicator5", tc.isUserDefinedIndicator5());
		printPropValue(shift, "userDefinedIndicator6", tc.isUserDefinedIndicator6());
		printPropValue(shift, "userDefinedIndicator7", tc.isUserDefinedIndicator7());
		printPropValue(shift, "userDefinedIndicator8", tc.isUserDefinedIndicator8());
		printPropValue(shift, "userDefinedIndicator9", tc.isUserDefinedIndicator9());
		printPropValue(shift, "userDefinedIndicator10", tc.isUserDefinedIndicator10());
		printPropValue(shift, "checkNotNullIndicator", tc.isCheckNotNullIndicator());

		printPropValue(shift, "name", tc.getName());
		printPropValue(shift, "dataType", tc.getDataType());

		if (tc.getDataType() != null) {
			// Same rule as for source columns: outside redirect mode, an ORACLE NUMBER with length
			// 0 and scale -127 prints "length=[]".
			if (OdiInterface.isRedirectMode() == false && tc.getDataType().getTechnologyName().equals("ORACLE") && tc.getDataType().getName().equals("NUMBER")) {
				if (tc.getLength() != null && tc.getLength() == 0) {
					if (tc.getScale() != null && tc.getScale() == -127) {
						printPropValue(shift, "length", null);
					} else {
						printPropValue(shift, "length", tc.getLength());
					}
				} else {
					printPropValue(shift, "length", tc.getLength());
				}
			} else {
				printPropValue(shift, "length", tc.getLength());
			}

			// The internal length follows the same rule but reads the internal length and internal
			// scale. It can therefore be blanked while the plain length is not, or the other way
			// round.
			if (OdiInterface.isRedirectMode() == false && tc.getDataType().getTechnologyName().equals("ORACLE") && tc.getDataType().getName().equals("NUMBER")) {
				if (tc.getInternalLength() != null && tc.getInternalLength() == 0) {
					if (tc.getInternalScale() != null && tc.getInternalScale() == -127) {
						printPropValue(shift, "internalLength", null);
					} else {
						printPropValue(shift, "internalLength", tc.getInternalLength());
					}
				} else {
					printPropValue(shift, "internalLength", tc.getInternalLength());
				}
			} else {
				printPropValue(shift, "internalLength", tc.getInternalLength());
			}

			// Scale is not printed for data types that do not allow it.
			if (OdiInterface.isRedirectMode() == false && tc.getDataType().getTechnologyName().equals("ORACLE") && tc.getDataType().getName().equals("NUMBER")
					&& tc.getLength() != null && tc.getLength() == 0 && tc.getScale() != null && tc.getScale() == -127
					|| tc.getDataType().isScaleAllowed() == false) {
				printPropValue(shift, "scale", null);
			} else {
				printPropValue(shift, "scale", tc.getScale());
			}

			// Because && binds tighter than ||, both this test and the scale test above blank the
			// value in either of two cases: the ORACLE NUMBER with length 0 and scale -127, or any
			// data type whose isScaleAllowed is false. Example: a data type that disallows scale,
			// with scale 4, prints "scale=[]".
			if (OdiInterface.isRedirectMode() == false && tc.getDataType().getTechnologyName().equals("ORACLE") && tc.getDataType().getName().equals("NUMBER")
					&& tc.getInternalLength() != null && tc.getInternalLength() == 0 && tc.getInternalScale() != null && tc.getInternalScale() == -127
					|| tc.getDataType().isScaleAllowed() == false) {
				printPropValue(shift, "internalScale", null);
			} else {
				printPropValue(shift, "internalScale", tc.getInternalScale());
			}

		}
		// A null position prints as "position=[]" through printPropValue.
		printPropValue(shift, "position", tc.getPosition());

		// Do sorting for target mappings.
		Collection<TargetMapping> targetMappings = getSortedTargetMappings(tc.getTargetMappings());
		if (targetMappings != null) {
			for (TargetMapping tm : targetMappings) {
				printTargetMappingDetails(shift, tm);
			}
		}

	}

	/**
	 * Copies the mappings into a new list and sorts the copy, leaving the given collection's order
	 * alone; the input must be non-null because addAll reads it. Order: target column name, then
	 * purified data set name, then SQL text with null SQL first. Example: two mappings on column
	 * ID in the same data set, with SQL null and "A.ID", sort the null one first.
	 */
	private Collection<TargetMapping> getSortedTargetMappings(Collection<TargetMapping> tms) {
		List<TargetMapping> sortedList = new ArrayList<TargetMapping>();
		sortedList.addAll(tms);
		Collections.sort(sortedList, new Comparator<TargetMapping>() {
			@Override
			public int compare(TargetMapping o1, TargetMapping o2) {
				int ret = o1.getTargetColumn().getName().compareTo(o2.getTargetColumn().getName());
				if (ret == 0) {
					ret = DataSet.getPurifiedDatasetName(o1.getParentDataSet().getName()).compareTo(DataSet.getPurifiedDatasetName(o2.getParentDataSet().getName()));
				}

				if (ret == 0) {
					String sql1 = o1.getSql();
					String sql2 = o2.getSql();
					if (sql1 == null && sql2 == null) {
						ret = 0;
					} else if (sql1 == null) {
						ret = -1;
					} else if (sql2 == null) {
						ret = 1;
					} else {
						ret = sql1.compareTo(sql2);
					}
				}

				return ret;
			}

		});

		return sortedList;

	}

	/**
	 * Prints a data set and then its children in a fixed order: source datastores, joins, filters,
	 * target mappings and source sets. Each group is sorted first, so the output does not depend
	 * on the order in which the model returns the items. The data set name passes through
	 * DataSet.getPurifiedDatasetName both in the title and in the name line.
	 */
	private void printDataSetDetails(String shift, DataSet ds) {
		printObjectTitle(shift, ds, DataSet.getPurifiedDatasetName(ds.getName()));

		shift += INDENT;

		printInheritedProps(shift, ds);
		printPropValue(shift, "name", DataSet.getPurifiedDatasetName(ds.getName()));
		printPropValue(shift, "operator", ds.getOperator());
		printPropValue(shift, "order", ds.getOrder());

		if (printVolatileProperties) {
			printPropValue(shift, "dataSetId", ds.getDataSetId());
		}

		// DataSet related objects.

		Collection<SourceDataStore> sources = getSortedSourceDataStores(ds.getSourceDataStores());
		if (sources != null) {
			for (SourceDataStore sds : sources) {
				printSourceDataStoreDetails(shift, sds);
			}
		}

		Collection<Join> joins = getSortedJoins(ds.getJoins());
		if (joins != null) {
			for (Join j : joins) {
				printJoinDetails(shift, j);
			}
		}

		Collection<Filter> filters = getSortedFilters(ds.getFilters());
		if (filters != null) {
			for (Filter f : filters) {
				printFilterDetails(shift, f);
			}
		}

		Collection<TargetMapping> targetMappings = getSortedTargetMappings(ds.getMappings());
		if (targetMappings != null) {
			for (TargetMapping tm : targetMappings) {
				printTargetMappingDetails(shift, tm);
			}
		}

		// Sort source sets by logical schema name, then by the alias of their first source datastore.
		Collection<SourceSet> ssets = ds.getSourceSets();
		ArrayList<SourceSet> sourceSets = new ArrayList<SourceSet>();
		sourceSets.addAll(ssets);

		// A missing logical schema or schema name counts as "". When schema names tie, a set with
		// no source datastores keeps its schema name as its key while the other set uses its first
		// datastore's alias. Such a pair is then ordered by comparing a schema name against an
		// alias.
		Collections.sort(sourceSets, new Comparator<SourceSet>() {
			@Override
			public int compare(SourceSet o1, SourceSet o2) {
				String v1 = "";
				String v2 = "";
				if (o1.getLogicalSchema() != null && o1.getLogicalSchema().getName() != null) {
					v1 = o1.getLogicalSchema().getName();
				}

				if (o2.getLogicalSchema() != null && o2.getLogicalSchema().getName() != null) {
					v2 = o2.getLogicalSchema().getName();
				}

				int result = v1.compareTo(v2);
				if (result != 0) {
					return result;
				}
				if (o1.getSourceDataStores().size() > 0) {
					v1 = o1.getSourceDataStores().iterator().next().getAlias();
				}
				if (o2.getSourceDataStores().size() > 0) {
					v2 = o2.getSourceDataStores().iterator().next().getAlias();
				}
				return v1.compareTo(v2);
			}
		});

		// count is the position after sorting, so titles read sourceSet0, sourceSet1 and so on,
		// independent of the sets' own names.
		int count = 0;
		if (sourceSets != null) {
			for (SourceSet ss : sourceSets) {
				printSourceSetDetails(shift, ss, count);
				++count;
			}
		}

	}

	/**
	 * Sorts a copy of the filters by purified data set name, then by clause order as rewritten by
	 * getFixedClauseOrder in strict mode, then by SQL with null first. Example outside redirect
	 * mode: clause orders 0 and 2 become -1 and 2, so the filter with order 0 comes first.
	 */
	private Collection<Filter> getSortedFilters(Collection<Filter> filters) {
		List<Filter> sortedList = new ArrayList<Filter>();
		sortedList.addAll(filters);
		Collections.sort(sortedList, new Comparator<Filter>() {
			@Override
			public int compare(Filter o1, Filter o2) {
				// Sort by dataset name, then by clauseOrder, then by sql.
				int ret = DataSet.getPurifiedDatasetName(o1.getDataSet().getName()).compareTo(DataSet.getPurifiedDatasetName(o2.getDataSet().getName()));
				if (ret == 0) {
					ret = getFixedClauseOrder(o1.getClauseOrder(), true) - getFixedClauseOrder(o2.getClauseOrder(), true);
				}
				if (ret == 0) {
					String sql1 = o1.getSql();
					String sql2 = o2.getSql();
					if (sql1 == null && sql2 == null) {
						ret = 0;
					} else if (sql1 == null) {
						ret = -1;
					} else if (sql2 == null) {
						ret = 1;
					} else {
						ret = sql1.compareTo(sql2);
					}
				}

				return ret;
			}

		});

		return sortedList;
	}

	/**
	 * Sorts a copy of the joins by purified data set name, strict clause order, SQL text, and
	 * finally the two attached datastore names joined end to end. The clause order here always
	 * uses strict mode, while printJoinDetails prints getFixedClauseOrder(Join), whose strictness
	 * follows isOrdered.
	 */
	private Collection<Join> getSortedJoins(Collection<Join> joins) {
		List<Join> sortedList = new ArrayList<Join>();
		sortedList.addAll(joins);
		Collections.sort(sortedList, new Comparator<Join>() {
			@Override
			public int compare(Join o1, Join o2) {
				// Sort by dataset name, then by clauseOrder, then by sql, then by attached datastores.
				int ret = DataSet.getPurifiedDatasetName(o1.getDataSet().getName()).compareTo(DataSet.getPurifiedDatasetName(o2.getDataSet().getName()));
				if (ret == 0) {
					ret = getFixedClauseOrder(o1.getClauseOrder(), true) - getFixedClauseOrder(o2.getClauseOrder(), true);
				}

				if (ret == 0) {
					// Cross and natural joins compare as if their SQL were null. Such a join sorts
					// before any join that has SQL, and at this step it ties with another cross or
					// natural join.
					String sql1 = isCrossOrNatrualJoin(o1) ? null : o1.getSql();
					String sql2 = isCrossOrNatrualJoin(o2) ? null : o2.getSql();
					// The join condition is ignored for cross and natural joins.
					if (sql1 == null && sql2 == null) {
						ret = 0;
					} else if (sql1 == null) {
						ret = -1;
					} else if (sql2 == null) {
						ret = 1;
					} else {
						ret = sql1.compareTo(sql2);
					}
				}

				if (ret == 0) {
					// A null attached datastore adds nothing to the key. Example: datastores A and
					// B give "AB", and a join with only B gives "B", which sorts after "AB".
					String src1 = "";
					String src2 = "";
					if (o1.getAttachedDataStore1() != null) {
						src1 += o1.getAttachedDataStore1().getName();
					}
					if (o1.getAttachedDataStore2() != null) {
						src1 += o1.getAttachedDataStore2().getName();
					}
					if (o2.getAttachedDataStore1() != null) {
						src2 += o2.getAttachedDataStore1().getName();
					}
					if (o2.getAttachedDataStore2() != null) {
						src2 += o2.getAttachedDataStore2().getName();
					}
					ret = src1.compareTo(src2);
				}

				return ret;
			}

		});

		return sortedList;
	}

	/**
	 * Sorts a copy of the source datastores by purified data set name, then by order (taken as a
	 * difference), then by name, then by alias.
	 */
	private Collection<SourceDataStore> getSortedSourceDataStores(Collection<SourceDataStore> sds) {
		List<SourceDataStore> sortedList = new ArrayList<SourceDataStore>();
		sortedList.addAll(sds);

		Collections.sort(sortedList, new Comparator<SourceDataStore>() {
			@Override
			public int compare(SourceDataStore o1, SourceDataStore o2) {
				int ret = DataSet.getPurifiedDatasetName(o1.getDataSet().getName()).compareTo(DataSet.getPurifiedDatasetName(o2.getDataSet().getName()));
				if (ret == 0) {
					ret = o1.getOrder() - o2.getOrder();
				}
				if (ret == 0) {
					ret = o1.getName().compareTo(o2.getName());
				}
				if (ret == 0) {
					ret = o1.getAlias().compareTo(o2.getAlias());
				}

				return ret;
			}

		});

		return sortedList;
	}

	/**
	 * Titles the set by its sorted position rather than its own name, then prints its KM settings.
	 * Its mappings, joins, filters and datastores appear as one-line references through
	 * printPropValue, each list sorted by the same comparator used in printDataSetDetails.
	 */
	private void printSourceSetDetails(String shift, SourceSet ss, int count) {
		printObjectTitle(shift, ss, "sourceSet" + count);

		shift += INDENT;

		printInheritedProps(shift, ss);

		if (printVolatileProperties) {
			printPropValue(shift, "sourceSetId", ss.getSourceSetId());
		}

		printPropValue(shift, "lkm", ss.getLKM());
		printPropValue(shift, "lkmOptions", ss.getLKMOptions());
		printPropValue(shift, "logicalSchema", ss.getLogicalSchema());
		printPropValue(shift, "dataSet", ss.getDataSet());
		printPropValue(shift, "mappings", getSortedTargetMappings(ss.getMappings()));
		printPropValue(shift, "joins", getSortedJoins(ss.getJoins()));
		printPropValue(shift, "filters", getSortedFilters(ss.getFilters()));
		printPropValue(shift, "sourceDataStores", getSortedSourceDataStores(ss.getSourceDataStores()));

	}

	/**
	 * Titled by its SQL text. For a temporary interface the location printed is SOURCE, so those
	 * mappings print alike whatever location is stored.
	 */
	private void printTargetMappingDetails(String shift, TargetMapping tm) {
		printObjectTitle(shift, tm, tm.getSql());

		shift += INDENT;

		printInheritedProps(shift, tm);

		ExecutionLocation location = tm.getExecutionLocation();
		if (isTempInterface) {
			location = ExecutionLocation.SOURCE;
		}
		printPropValue(shift, "executionLocation", location);

		printPropValue(shift, "parentDataSet", tm.getParentDataSet());
		printPropValue(shift, "targetColumn", tm.getTargetColumn());
		printPropValue(shift, "attachedSourceDataStore", tm.getAttachedSourceDataStore());
		printPropValue(shift, "sql", tm.getSql());
		printPropValue(shift, "sqlExpression", tm.getSqlExpression());
		// The technical description is printed in upper case.
		printPropValue(shift, "technicalDescription", toUpperCase(tm.getTechnicalDescription()));

		printPropValue(shift, "sql", tm.getSql());

		if (printVolatileProperties) {
			printPropValue(shift, "sqlExpressionId", tm.getSqlExpressionId());
		}

	}

	/**
	 * Null-safe: null stays null and then prints as "=[]" instead of throwing.
	 */
	private String toUpperCase(String technicalDescription) {
		if (technicalDescription == null) {
			return null;
		}

		return technicalDescription.toUpperCase();
	}

	/**
	 * Prints a source datastore, with its references shown as names, then each source column in
	 * list order. selectLookup appears only for lookup datastores, so a lookup prints one more
	 * line than a non-lookup.
	 */
	private void printSourceDataStoreDetails(String shift, SourceDataStore sds) {
		printObjectTitle(shift, sds, sds.getName());

		shift += INDENT;

		printInheritedProps(shift, sds);

		if (printVolatileProperties) {
			printPropValue(shift, "sourceDataStoreId", sds.getSourceDataStoreId());
		}

		printPropValue(shift, "dataSet", sds.getDataSet());
		printPropValue(shift, "journalized", sds.isJournalized());
		printPropValue(shift, "alias", sds.getAlias());
		printPropValue(shift, "order", sds.getOrder());
		printPropValue(shift, "underlyingOdiInterface", sds.getUnderlyingOdiInterface());
		printPropValue(shift, "UnderlyingOdiInterfaceShortcut", sds.getUnderlyingOdiInterfaceShortcut());
		printPropValue(shift, "underlyingOdiDataStore", sds.getUnderlyingOdiDataStore());
		printPropValue(shift, "underlyingOdiDataStoreShortcut", sds.getUnderlyingOdiDataStoreShortcut());
		printPropValue(shift, "forcedContext", sds.getForcedContext());
		printPropValue(shift, "logicalSchema", sds.getLogicalSchema());

		if (sds.isLookup()) {
			printPropValue(shift, "selectLookup", sds.isSelectLookup());
		}
		printPropValue(shift, "lookup", sds.isLookup());
		printPropValue(shift, "partition", sds.getPartition());
		printPropValue(shift, "subInterfaceAsDerived", sds.isSubInterfaceAsDerived());

		printPropValue(shift, "tableName", sds.getTableName());

		sds.getColumns();
		List<SourceColumn> sourceColumns = sds.getSourceColumns();
		if (sourceColumns != null) {
			for (SourceColumn sc : sourceColumns) {
				printSourceColumnDetails(shift, sc);
			}
		}

	}

	/**
	 * Prints the staging area under an empty title name, so its header reads "-- <class simple
	 * name> [] -->".
	 */
	private void printStagingAreaDetails(String shift, StagingArea sa) {
		printObjectTitle(shift, sa, "");

		shift += INDENT;

		printPropValue(shift, "isOnTarget", sa.isOnTarget());

		printPropValue(shift, "logicalSchema", sa.getLogicalSchema());
		printPropValue(shift, "databaseSchema", sa.getDatabaseSchema());
		printPropValue(shift, "lkm", sa.getLKM());

		// Multi-connect LKMs are not printed as actual LKM.
		OdiLKM actualLkm = sa.getActualLKM();

		// Example: an actual LKM whose name begins with "LKM SQL Multi-Connect" prints
		// "actualLkm=[]", the same as having no actual LKM.
		if (actualLkm != null && (actualLkm.getName().startsWith("LKM SQL Multi-Connect"))) {
			actualLkm = null;
		}

		printPropValue(shift, "actualLkm", actualLkm);

		printPropValue(shift, "lkmOptions", sa.getLKMOptions());
		printPropValue(shift, "distinctRows", sa.isDistinctRows());

		printPropValue(shift, "commitOnWork", sa.isCommitOnWork());

		printPropValue(shift, "isCommitOnWork", sa.isCommitOnWork());
		printPropValue(shift, "isDistinctRows", sa.isDistinctRows());

		printPropValue(shift, "isOnTarget", sa.isOnTarget());

	}

	/**
	 * Prints the target datastore: names, keys, CKM, constraints, IKM settings and temporary flag,
	 * then its columns ordered by ColumnSorter. Collections.sort reorders the list returned by
	 * getColumns in place.
	 */
	private void printTargetDataStoreDetails(String shift, TargetDataStore ta) {
		printObjectTitle(shift, ta, ta.getName());

		shift += INDENT;

		printPropValue(shift, "name", ta.getName());

		printPropValue(shift, "forcedTargetContext", ta.getForcedTargetContext());
		printPropValue(shift, "keyName", ta.getKeyName());

		printPropValue(shift, "underlyingUpdateKey", ta.getUnderlyingUpdateKey());
		printPropValue(shift, "UnderlyingOdiDataStore", ta.getUnderlyingOdiDataStore());
		printPropValue(shift, "UnderlyingShortcutOdiDataStore", ta.getUnderlyingShortcutOdiDataStore());

		// A CKM that is neither global nor in the interface's project is not printed.
		OdiCKM ckm = ta.getCKM();
		// A CKM that is neither global nor in the project of the interface's folder adds "ckm" to
		// ignorePrintItems. That hides ckm and ckmOptions here and in every later call on this
		// instance.
		if (ckm != null) {
			if (!isGlobalKMorInSameProject(ckm, ta.getOdiInterface())) {
				ignorePrintItems.add("ckm");
			}
		}

		if (!ignorePrintItems.contains("ckm")) {
			printPropValue(shift, "ckm", ckm);
			printPropValue(shift, "ckmOptions", ta.getCKMOptions());
		}

		printPropValue(shift, "constraints", ta.getFlowConstraints());
		printPropValue(shift, "partition", ta.getPartition());
		// A null maximum prints as 0, so null and an explicit 0 produce the same line.
		printPropValue(shift, "maxIntegrationErrors", ta.getMaxIntegrationErrors() == null ? 0 : ta.getMaxIntegrationErrors().intValue());
		printPropValue(shift, "maxIntergrationErrorsAsPercentage", ta.isMaxIntegrationErrorsAsPercentage());
		printPropValue(shift, "databaseSchema", ta.getDatabaseSchema());
		printPropValue(shift, "ikm", ta.getIKM());
		printPropValue(shift, "ikmOptions", ta.getIKMOptions());
		printPropValue(shift, "UnderlyingOdiDataStore", ta.getUnderlyingOdiDataStore());
		printPropValue(shift, "UnderlyingShortcutOdiDataStore", ta.getUnderlyingShortcutOdiDataStore());
		printPropValue(shift, "isTemporaryDataStore", ta.isTemporaryDataStore());

		List<TargetColumn> targetColumns = ta.getColumns();

		// Sort target columns by position, then by name.
		Collections.sort(targetColumns, new ColumnSorter());

		if (targetColumns != null) {
			for (TargetColumn tc : targetColumns) {
				printTargetColumnDetails(shift, tc);
			}
		}

	}

	/**
	 * Orders target columns by position, then by name when positions are equal. A null position
	 * compares like 0: it sorts after position 3, before -2, and two nulls tie. Example: positions
	 * 2, null and 1 sort to 1, 2, null.
	 */
	public static class ColumnSorter implements Comparator<TargetColumn> {
		@Override
		public int compare(TargetColumn o1, TargetColumn o2) {
			if (o1.getPosition() == null) {
				if (o2.getPosition() == null) {
					return 0;
				}
				return o2.getPosition().compareTo(0);

			}

			if (o2.getPosition() == null) {
				return -o1.getPosition().compareTo(0);
			}

			// Both positions are non-null here, since the null cases returned above.
			if (o1.getPosition().equals(o2.getPosition())) {
				return o1.getName().compareTo(o2.getName());
			}
			return o1.getPosition().compareTo(o2.getPosition());
		}
	}

	/**
	 * Cross and natural joins print null for the title, join_condition, sql and
	 * technicalDescription, so two such joins print alike whatever text they carry. The execution
	 * location is forced to SOURCE for temporary interfaces, as for filters and mappings.
	 */
	private void printJoinDetails(String s, Join j) {
		// The join condition is ignored when the join is cross or natural.
		printObjectTitle(s, j, isCrossOrNatrualJoin(j) ? null : j.getSql());
		s += INDENT;

		printPropValue(s, "join_condition", isCrossOrNatrualJoin(j) ? null : j.getSqlExpression());
		
		printPropValue(s, "attachedDataStore1", j.getAttachedDataStore1());
		printPropValue(s, "attachedDataStore2", j.getAttachedDataStore2());
		printPropValue(s, "businessRule", j.getBusinessRule());
		// Goes through getFixedClauseOrder(Join), where strict mode follows isOrdered; that method
		// shows the cases that print -1.
		printPropValue(s, "clauseOrder", getFixedClauseOrder(j));
		printPropValue(s, "dataset", j.getDataSet());

		ExecutionLocation location = j.getExecutionLocation();
		if (isTempInterface) {
			location = ExecutionLocation.SOURCE;
		}
		printPropValue(s, "executionLocation", location);

		printPropValue(s, "indexType1", j.getIndexType1());
		printPropValue(s, "indexType2", j.getIndexType2());
		
		printPropValue(s, "sql", isCrossOrNatrualJoin(j) ? null : j.getSql());
		
		printPropValue(s, "technicalDescription", isCrossOrNatrualJoin(j) ? null : toUpperCase(j.getTechnicalDescription()));

		printPropValue(s, "enabled", j.isEnabled());
		printPropValue(s, "cross", j.isCross());
		printPropValue(s, "natural", j.isNatural());
		printPropValue(s, "outer1", j.isOuter1());
		printPropValue(s, "outer2", j.isOuter2());
		printPropValue(s, "ordered", j.isOrdered());
		printPropValue(s, "lookup", j.isLookup());
		printPropValue(s, "technicalDescription", isCrossOrNatrualJoin(j) ? null : toUpperCase(j.getTechnicalDescription()));

	}

	/**
	 * A null join counts as neither cross nor natural.
	 */
	private boolean isCrossOrNatrualJoin(Join j) {
		if (j == null) {
			return false;
		}
		return j.isCross() || j.isNatural();
	}

	/**
	 * Every filter gets the fixed title name "FILTER"; its SQL appears in the filter_condition and
	 * sql lines instead.
	 */
	private void printFilterDetails(String s, Filter f) {
		printObjectTitle(s, f, "FILTER");
		s += INDENT;

		printPropValue(s, "filter_condition", f.getSqlExpression());
		printPropValue(s, "attachedDataStore", f.getAttachedDataStore());
		printPropValue(s, "businessRule", f.getBusinessRule());
		// Strict mode: a clause order of 0 prints as -1 only outside redirect mode.
		printPropValue(s, "clauseOrder", getFixedClauseOrder(f.getClauseOrder(), true));

		printPropValue(s, "dataset", f.getDataSet());

		ExecutionLocation location = f.getExecutionLocation();
		if (isTempInterface) {
			location = ExecutionLocation.SOURCE;
		}
		printPropValue(s, "executionLocation", location);
		printPropValue(s, "indexType1", f.getIndexType1());
		printPropValue(s, "indexType2", f.getIndexType2());
		printPropValue(s, "sql", f.getSql());
		// Journalized filters print an empty technical description.
		printPropValue(s, "technicalDescription", toUpperCase(f.getFilterType().equals(Filter.FilterType.JOURNALIZED_FILTER) ? "" : f.getTechnicalDescription()));

		printPropValue(s, "filterType", f.getFilterType());
		printPropValue(s, "enabled", f.isEnabled());

	}

	// A zero clause order is printed as -1; when strict, this is only done outside redirect mode.
	private int getFixedClauseOrder(int orignalOrder, boolean strict) {
		if (strict) {
			if (OdiInterface.isRedirectMode() == false && orignalOrder == 0) {
				return -1;
			} else {
				return orignalOrder;
			}
		}
		// Example: not strict, order 0 gives -1 in any mode; strict in redirect mode, order 0
		// stays 0; any nonzero order comes back unchanged.
		return orignalOrder == 0 ? -1 : orignalOrder;

	}

	// In redirect mode, an unordered lookup join has clause order -1.
	private int getFixedClauseOrder(Join j) {
		// Strict mode is isOrdered, so an unordered join maps 0 to -1 in any mode, while an
		// ordered join does so only outside redirect mode. Example in redirect mode: an unordered
		// lookup join with order 5 still prints -1, and an ordered lookup join with order 0 prints
		// 0.
		int ord = getFixedClauseOrder(j.getClauseOrder(), j.isOrdered());

		if (OdiInterface.isRedirectMode() == true) {
			if (j.isLookup() == true && j.isOrdered() == false) {
				return -1;
			}
		}
		return ord;
	}

	/**
	 * Header line for one object: "-- SimpleName [name] -->", or "-- Null Object [name] -->" when
	 * the object is null.
	 */
	private void printObjectTitle(String s, Object o, String name) {
		if (o == null) {
			println(s + "-- Null Object [" + name + "] -->");
		} else {
			println(s + "-- " + o.getClass().getSimpleName() + " [" + name + "] -->");
		}

	}

	/**
	 * Header for a base and a target object. If either is null, only "-- Null Object  -->" is
	 * printed and both names are dropped.
	 */
	private void printObjectInfo(String s, Object base, String baseName, Object target, String targetName) {
		if (base == null || target == null) {
			println(s + "-- Null Object  -->");
		} else {

			println(s + "-- Base Object:" + base.getClass().getSimpleName() + " [" + baseName + "] vs -- Target Object:" + target.getClass().getSimpleName() + " [" + targetName
					+ "] -->");
		}

	}

	/**
	 * Ids, users, dates and versions differ between copies of one structure, so they print only
	 * when printVolatileProperties is on. AbstractOdiEntity instances add first and last user,
	 * dates and internal version to the two ids.
	 */
	private void printInheritedProps(String s, AbstractRepositoryEntity are) {
		if (printVolatileProperties == false) {
			return;
		}

		printPropValue(s, "globalId", are.getGlobalId());
		printPropValue(s, "internalId", are.getInternalId());

		if (are instanceof AbstractOdiEntity) {
			AbstractOdiEntity aoe = (AbstractOdiEntity) are;
			printPropValue(s, "firstUser", aoe.getFirstUser());
			printPropValue(s, "lastUser", aoe.getLastUser());
			printPropValue(s, "firstDate", aoe.getFirstDate());
			printPropValue(s, "lastDate", aoe.getLastDate());
			printPropValue(s, "internalVersion", aoe.getInternalVersion());
		}

	}

	// Methods to compare the ids of two interfaces.
	// for two entities such as tables, datasets, joins filters...
	private boolean compareIdsForTwoEntities(String s, AbstractRepositoryEntity baseEntity, AbstractRepositoryEntity targetEntity) {
		// Both global ids and both internal ids are printed before each comparison, so the lines
		// appear even when the ids differ. The result is true only when both pairs are equal by
		// equals.
		boolean result = true;
		// Compare the global Ids
		printPropValue(s, "Base Object GlobalId:   ", baseEntity.getGlobalId());
		printPropValue(s, "Target Object GlobalId: ", targetEntity.getGlobalId());
		result = result && baseEntity.getGlobalId().equals(targetEntity.getGlobalId());

		// Compare the internal Ids
		printPropValue(s, "Base Object InternalId:   ", baseEntity.getInternalId());
		printPropValue(s, "Target Object InternalId: ", targetEntity.getInternalId());
		result = result && baseEntity.getInternalId().equals(targetEntity.getInternalId());

		return result;
	}

	// for two subcomponents such as target datastore, staging area
	private boolean compareIdsForTwoSubComponents(String s, IInterfaceSubComponent baseSubComponent, IInterfaceSubComponent targetSubComponent) {
		// Sub-components are compared on internal id alone, since they carry no global id here.
		boolean result = true;
		// Compare the internal Ids
		printPropValue(s, "Base Object InternalId:   ", baseSubComponent.getInternalId());
		printPropValue(s, "Target Object InternalId: ", targetSubComponent.getInternalId());
		result = result && baseSubComponent.getInternalId().equals(targetSubComponent.getInternalId());
		return result;
	}

	/**
	 * Turns one value into output lines, using the first matching instanceof check, so check order
	 * decides the format. Null and empty collections print "=[]". A non-empty collection prints
	 * its size, then each item one tab deeper under the name "item", recursing so nested
	 * collections indent further. Example at shift "\t": a list of "a" and "b" prints
	 * "\tname=[collection size:2]", "\t\titem=[a]", "\t\titem=[b]".
	 */
	private void printPropValue(String s, String pName, Object pValue) {
		if (pValue == null) {
			println(s + pName + "=[]");
		} else if (pValue instanceof Collection<?>) {
			if (((Collection<?>) pValue).size() == 0) {
				// Empty List
				println(s + pName + "=[]");

			} else {
				printPropValue(s, pName, "collection size:" + ((Collection<?>) pValue).size());
				for (Object obj : (Collection<?>) pValue) {
					printPropValue(s + INDENT, "item", obj);
				}
			}

		} else if (pValue.getClass().isArray()) {
			// Arrays go through java.lang.reflect.Array, so primitive arrays work too. Arrays have
			// no empty case: an empty array prints "name=[array length:0]" and no items.
			printPropValue(s, pName, "array length:" + Array.getLength(pValue));
			for (int i = 0; i < Array.getLength(pValue); i++) {
				printPropValue(s + INDENT, "item", Array.get(pValue, i));
			}
		} else if (pValue instanceof Expression) {
			Expression exp = (Expression) pValue;
			println(s + pName + "=[" + exp.getAsString() + "]");
		} else if (pValue instanceof AbstractOdiEntity) {
			// Names are printed instead of ids.
			AbstractOdiEntity ae = (AbstractOdiEntity) pValue;
			// Repository entities print their name rather than toString, so the line does not
			// depend on ids.
			println(s + pName + "=[" + ae.getName() + "]");
		} else if (pValue instanceof DataSet) {
			DataSet ds = (DataSet) pValue;
			println(s + pName + "=[" + DataSet.getPurifiedDatasetName(ds.getName()) + "]");
		} else if (pValue instanceof TargetColumn) {
			TargetColumn tc = (TargetColumn) pValue;
			println(s + pName + "=[" + tc.getName() + "]");
		} else if (pValue instanceof SourceDataStore) {
			SourceDataStore sds = (SourceDataStore) pValue;
			println(s + pName + "=[" + sds.getName() + "]");
		} else if (pValue instanceof SourceSet) {
			SourceSet ss = (SourceSet) pValue;
			println(s + pName + "=[" + ss.getName() + "]");
		} else if (pValue instanceof TargetMapping) {
			TargetMapping tm = (TargetMapping) pValue;
			println(s + pName + "=[" + tm.getSql() + "]");
		} else if (pValue instanceof Join) {
			Join j = (Join) pValue;
			println(s + pName + "=[" + j.getSql() + "]");
		} else if (pValue instanceof Filter) {
			Filter f = (Filter) pValue;
			println(s + pName + "=[" + f.getSql() + "]");
		} else if (pValue instanceof CheckableFlowConstraint){
			//this is to verify two constraints have the same underlying constraint.
			println(s + pName + "=[" + getCheckableFlowConstraintName((CheckableFlowConstraint)pValue) + "]");
		} else if (pValue instanceof IOptionValue) {
			// Option values print as "name,value". A MapExpression value prints its text, and a
			// null value prints as "", giving "OPT," for an unset option named OPT.
			Object obj = ((IOptionValue) pValue).getOptionValue();
			if (obj instanceof MapExpression) {
				obj = ((MapExpression) obj).getText();
			}
			if (obj == null) {
				obj = "";
			}
			println(s + pName + "=[" + ((IOptionValue) pValue).getName() + "," + String.valueOf(obj) + "]");
		}else if (pValue instanceof IKey) {
			IKey key = (IKey) pValue;
			println(s + pName + "=[" + getIKeyValueStr(key) + "]");
		}
		else {
			println(s + pName + "=[" + pValue.toString() + "]");
		}

	}

	/**
	 * Builds "keyName,col1,col2" with the columns sorted by name, so the column order inside the
	 * key does not change the text. Example: key PK on columns B and A gives "PK,A,B"; a key with
	 * null or no columns gives just "PK". The raw list elements are cast to IColumn.
	 */
	private String getIKeyValueStr(IKey key) {
		String str = null;
		List cols = key.getColumns();
		if (cols != null && cols.size() > 0)
		{
			List sorted = new ArrayList();
			sorted.addAll(cols);
			Collections.sort(sorted, new Comparator()
			  {
			    @Override
			    public int compare(Object o1, Object o2)
			    {
			      IColumn col1 = (IColumn)o1;
			      IColumn col2 = (IColumn)o2;
			      return col1.getName().compareTo(col2.getName());
			    }
			  });
			for (Object o : sorted) {
				IColumn col = (IColumn)o;
				if (str == null)
				{
					str = col.getName();
				}
				else
				{
					str = str + "," + col.getName();
				}
			}
		}
		if (str == null)
		{
			return key.getName();
		}
		return key.getName() + "," + str;
	}

	/**
	 * Names the constraint by whichever kind it is, checking key, then condition, then reference;
	 * a constraint of none of these kinds gives "".
	 */
	private String getCheckableFlowConstraintName(CheckableFlowConstraint value) {
		if (value.isKeyConstraint()){
			return value.getKeyConstraint().getName();			
		} else if (value.isConditionConstraint()){
			return value.getConditionConstraint().getName();
		} else if (value.isReferenceConstraint()){
			return value.getReferenceConstraint().getName();
		}
		return "";
		
	}

	/**
	 * Every line written anywhere in this class passes through here.
	 */
	private void println(String s) {
		if (ps != null) {
			ps.println(s);
		} else {
			JAVA_LOGGER.info(s);
		}
	}

	// Four key interface components: Interface, DataSet, TargetDataStore, StagingArea;
	public boolean compareIdsforTwoInterfaces(OdiInterface baseInterface, OdiInterface targetInterface) {
		// Returns false at once when the 11g flag is off or either interface is null; otherwise
		// both flags are cleared and later restored, as in printInterfaceDetails. Each step is
		// joined with result &&, so after the first mismatch the later compare calls are skipped
		// and print nothing more.
		boolean result = true;
		if (!OdiInterface.isDebugFor11g() || baseInterface == null || targetInterface == null) {
			return false;
		}
		OdiInterface.setDebugFor11g(false);
		boolean debug_for_12c = OdiInterface.isDebugFor12c();
		OdiInterface.setDebugFor12c(false);

		String shift = "";
		// Header naming both interfaces; the id lines for each compared part follow one tab
		// deeper.
		printObjectInfo(shift, baseInterface, baseInterface.getName(), targetInterface, targetInterface.getName());

		shift += INDENT;

		// compare Interfaces itself
		result = result && compareIdsForTwoEntities(shift, baseInterface, targetInterface);

		// Compare TargetDataStore items
		result = result && compareIdsforTwoTargetDataStores(shift, baseInterface.getTargetDataStore(), targetInterface.getTargetDataStore());

		// Compare StagingArea items
		result = result && compareIdsforTwoStagingAreas(shift, baseInterface.getStagingArea(), targetInterface.getStagingArea());

		// Compare DataSet items
		List<DataSet> baseDataSets = baseInterface.getDataSets();
		List<DataSet> targetDataSets = targetInterface.getDataSets();
		// On a null list or a different data set count, only this message is printed; result keeps
		// the value from the checks above.
		if ((baseDataSets == null) || (targetDataSets == null) || (baseDataSets.size() != targetDataSets.size())) {
			println(shift + "Two Interfaces have different structure!!!");
		} else {
			// Data sets are paired by list position, not by name or sorted order.
			Iterator<DataSet> baseIterForDataSets = baseDataSets.iterator();
			Iterator<DataSet> targetIterForDataSets = targetDataSets.iterator();
			while (baseIterForDataSets.hasNext() && targetIterForDataSets.hasNext()) {
				DataSet baseDataSet = baseIterForDataSets.next();
				DataSet targetDataSet = targetIterForDataSets.next();
				printObjectInfo(shift + INDENT, baseDataSet, baseDataSet.getName(), targetDataSet, targetDataSet.getName());
				result = result && compareIdsforTwoDataSets(shift + INDENT, baseDataSet, targetDataSet);
			}
		}

		OdiInterface.setDebugFor11g(true);
		OdiInterface.setDebugFor12c(debug_for_12c);

		return result;
	}

	// Components in a TargetDataStore object.
	private boolean compareIdsforTwoTargetDataStores(String s, TargetDataStore baseTargetDataStore, TargetDataStore targetTargetDataStore) {
		// Target columns from getInternalTargetColumns are paired by index. A null list or a size
		// mismatch prints a message and returns false without comparing any column.
		boolean result = true;
		printObjectInfo(s, baseTargetDataStore, baseTargetDataStore.getName(), targetTargetDataStore, targetTargetDataStore.getName());
		s += INDENT;
		// Compare the TargetDataStore as a subcomponent of Interface.
		result = result && compareIdsForTwoSubComponents(s, baseTargetDataStore, targetTargetDataStore);

		// Compare the TargetColumns as a components of TargetDataStore
		List<TargetColumn> baseTargetColumns = baseTargetDataStore.getInternalTargetColumns();
		List<TargetColumn> targetTargetColumns = targetTargetDataStore.getInternalTargetColumns();
		if ((baseTargetColumns == null) || (targetTargetColumns == null) || (baseTargetColumns.size() != targetTargetColumns.size())) {
			println(s + "Two TargetColumns have different structure!!!");
			return false;
		}
		for (int i = 0; i < baseTargetColumns.size(); i++) {
			printObjectInfo(s + INDENT, baseTargetColumns.get(i), baseTargetColumns.get(i).getName(), targetTargetColumns.get(i), targetTargetColumns.get(i).getName());
			result = result && compareIdsForTwoEntities(s + INDENT, baseTargetColumns.get(i), targetTargetColumns.get(i));
		}

		return result;
	}

	// Components in a StagingArea object.
	private boolean compareIdsforTwoStagingAreas(String s, StagingArea baseStagingArea, StagingArea targetStagingArea) {
		boolean result = true;
		// Staging areas have no name, so both appear with empty names in the header.
		printObjectInfo(s, baseStagingArea, "", targetStagingArea, "");
		s += INDENT;
		// Compare the StagingArea as a subcomponent of Interface.
		result = result && compareIdsForTwoSubComponents(s, baseStagingArea, targetStagingArea);

		return result;
	}

	// Components in a DataSet object.
	private boolean compareIdsforTwoDataSets(String s, DataSet baseDataSet, DataSet targetDataSet) {
		// Each child group is compared only while result is still true. Every group method returns
		// false on a null collection or a size mismatch.
		boolean result = true;
		printObjectInfo(s, baseDataSet, baseDataSet.getName(), targetDataSet, targetDataSet.getName());
		s += INDENT;
		// Compare the DataSets as objects of Interface.
		result = result && compareIdsForTwoEntities(s, baseDataSet, targetDataSet);
		// Compare the DataStores in two DataSets
		result = result && compareIdsforDataStoresinTwoDataSets(s, baseDataSet, targetDataSet);
		// Compare the Joins in two DataSets
		result = result && compareIdsforJoinsinTwoDataSets(s, baseDataSet, targetDataSet);
		// Compare the Filters in two DataSets
		result = result && compareIdsforFiltersinTwoDataSets(s, baseDataSet, targetDataSet);
		// Compare the TargetMappings in two DataSets
		result = result && compareIdsforTargetMappingsinTwoDataSets(s, baseDataSet, targetDataSet);
		// Compare the SourceSets in two DataSets
		result = result && compareIdsforSourceSetsinTwoDataSets(s, baseDataSet, targetDataSet);

		return result;
	}

	/**
	 * Source datastores are paired by the iteration order of the two collections and are not
	 * sorted first, so the same stores in a different order report different ids.
	 */
	private boolean compareIdsforDataStoresinTwoDataSets(String s, DataSet baseDataSet, DataSet targetDataSet) {
		boolean result = true;

		Collection<SourceDataStore> baseSourceDataStores = baseDataSet.getSourceDataStores();
		Collection<SourceDataStore> targetSourceDataStores = targetDataSet.getSourceDataStores();

		if ((baseSourceDataStores == null) || (targetSourceDataStores == null) || (baseSourceDataStores.size() != targetSourceDataStores.size())) {
			println(s + "Two Datasets have different structure!!!");
			return false;
		}

		Iterator<SourceDataStore> baseIterForSources = baseSourceDataStores.iterator();
		Iterator<SourceDataStore> targetIterForSources = targetSourceDataStores.iterator();
		while (baseIterForSources.hasNext() && targetIterForSources.hasNext()) {
			SourceDataStore baseSourceDataStore = baseIterForSources.next();
			SourceDataStore targetSourceDataStore = targetIterForSources.next();
			printObjectInfo(s + INDENT, baseSourceDataStore, baseSourceDataStore.getName(), targetSourceDataStore, targetSourceDataStore.getName());
			result = result && compareIdsForTwoEntities(s + INDENT, baseSourceDataStore, targetSourceDataStore);
		}

		return result;
	}

	/**
	 * Joins are paired by iteration order and labelled by their SQL text in the header.
	 */
	private boolean compareIdsforJoinsinTwoDataSets(String s, DataSet baseDataSet, DataSet targetDataSet) {
		boolean result = true;

		Collection<Join> baseJoins = baseDataSet.getJoins();
		Collection<Join> targetJoins = targetDataSet.getJoins();

		if ((baseJoins == null) || (targetJoins == null) || (baseJoins.size() != targetJoins.size())) {
			println(s + "Two Datasets have different structure!!!");
			return false;
		}

		Iterator<Join> baseIterForJoins = baseJoins.iterator();
		Iterator<Join> targetIterForJoins = targetJoins.iterator();
		while (baseIterForJoins.hasNext() && targetIterForJoins.hasNext()) {
			Join baseJoin = baseIterForJoins.next();
			Join targetJoin = targetIterForJoins.next();
			printObjectInfo(s + INDENT, baseJoin, baseJoin.getSql(), targetJoin, targetJoin.getSql());
			result = result && compareIdsForTwoEntities(s + INDENT, baseJoin, targetJoin);
		}

		return result;
	}

	/**
	 * Filters are paired by iteration order and compared on both global and internal ids.
	 */
	private boolean compareIdsforFiltersinTwoDataSets(String s, DataSet baseDataSet, DataSet targetDataSet) {
		boolean result = true;

		Collection<Filter> baseFilters = baseDataSet.getFilters();
		Collection<Filter> targetFilters = targetDataSet.getFilters();

		if ((baseFilters == null) || (targetFilters == null) || (baseFilters.size() != targetFilters.size())) {
			println(s + "Two Datasets have different structure!!!");
			return false;
		}

		Iterator<Filter> baseIterForFilters = baseFilters.iterator();
		Iterator<Filter> targetIterForFilters = targetFilters.iterator();
		while (baseIterForFilters.hasNext() && targetIterForFilters.hasNext()) {
			Filter baseFilter = baseIterForFilters.next();
			Filter targetFilter = targetIterForFilters.next();
			printObjectInfo(s + INDENT, baseFilter, baseFilter.getSql(), targetFilter, targetFilter.getSql());
			result = result && compareIdsForTwoEntities(s + INDENT, baseFilter, targetFilter);
		}

		return result;
	}

	/**
	 * Target mappings are paired by iteration order; a size mismatch returns false before any pair
	 * is compared.
	 */
	private boolean compareIdsforTargetMappingsinTwoDataSets(String s, DataSet baseDataSet, DataSet targetDataSet) {
		boolean result = true;

		Collection<TargetMapping> baseTargetMappings = baseDataSet.getMappings();
		Collection<TargetMapping> targetTargetMappings = targetDataSet.getMappings();

		if ((baseTargetMappings == null) || (targetTargetMappings == null) || (baseTargetMappings.size() != targetTargetMappings.size())) {
			println(s + "Two Datasets have different structure!!!");
			return false;
		}

		Iterator<TargetMapping> baseIterForTargetMappings = baseTargetMappings.iterator();
		Iterator<TargetMapping> targetIterForTargetMappings = targetTargetMappings.iterator();
		while (baseIterForTargetMappings.hasNext() && targetIterForTargetMappings.hasNext()) {
			TargetMapping baseTargetMapping = baseIterForTargetMappings.next();
			TargetMapping targetTargetMapping = targetIterForTargetMappings.next();
			printObjectInfo(s + INDENT, baseTargetMapping, baseTargetMapping.getSql(), targetTargetMapping, targetTargetMapping.getSql());
			result = result && compareIdsForTwoEntities(s + INDENT, baseTargetMapping, targetTargetMapping);
		}

		return result;
	}

	/**
	 * Source sets are paired by iteration order and compared on both ids, like the other data set
	 * children.
	 */
	private boolean compareIdsforSourceSetsinTwoDataSets(String s, DataSet baseDataSet, DataSet targetDataSet) {
		boolean result = true;

		Collection<SourceSet> baseSourceSets = baseDataSet.getSourceSets();
		Collection<SourceSet> targetSourceSets = targetDataSet.getSourceSets();

		if ((baseSourceSets == null) || (targetSourceSets == null) || (baseSourceSets.size() != targetSourceSets.size())) {
			println(s + "Two Datasets have different structure!!!");
			return false;
		}

		Iterator<SourceSet> baseIterForSourceSets = baseSourceSets.iterator();
		Iterator<SourceSet> targetIterForSourceSets = targetSourceSets.iterator();
		while (baseIterForSourceSets.hasNext() && targetIterForSourceSets.hasNext()) {
			SourceSet baseSourceSet = baseIterForSourceSets.next();
			SourceSet targetSourceSet = targetIterForSourceSets.next();
			printObjectInfo(s + INDENT, baseSourceSet, baseSourceSet.getName(), targetSourceSet, targetSourceSet.getName());
			result = result && compareIdsForTwoEntities(s + INDENT, baseSourceSet, targetSourceSet);
		}

		return result;
	}

	// Print Ids for the entity objects
	private void printIdsForEntity(String s, AbstractRepositoryEntity targetEntity) {
		// Prints the two ids with the same labels the comparison uses for its target side, so the
		// output lines up with a comparison run.
		printPropValue(s, "Target Object GlobalId: ", targetEntity.getGlobalId());
		printPropValue(s, "Target Object InternalId: ", targetEntity.getInternalId());
	}

	// Print Ids for the subcomponents of entities.
	private void printIdsForSubComponent(String s, IInterfaceSubComponent targetSubComponent) {
		printPropValue(s, "Target Object InternalId: ", targetSubComponent.getInternalId());
	}

	// Prints the ids of a single interface, without a base interface to compare with.
	public void printIdsforInterface(OdiInterface targetInterface) {
		// Same guard and flag handling as printInterfaceDetails, but prints only the ids of the
		// interface and its parts, in model order, with no base interface.
		if (!OdiInterface.isDebugFor11g() || targetInterface == null) {
			return;
		}
		OdiInterface.setDebugFor11g(false);
		boolean debug_for_12c = OdiInterface.isDebugFor12c();
		OdiInterface.setDebugFor12c(false);

		String shift = "";
		println(shift + "-- Target Object:" + targetInterface.getClass().getSimpleName() + " [" + targetInterface.getName() + "] -->");

		shift += INDENT;

		// Print items for Interface itself
		printIdsForEntity(shift, targetInterface);

		// Print items for TargetDataStore
		printIdsforTargetDataStore(shift, targetInterface.getTargetDataStore());

		// Print items for StagingArea
		printIdsforStagingArea(shift, targetInterface.getStagingArea());

		// Print items for DataSets
		List<DataSet> targetDataSets = targetInterface.getDataSets();
		if (targetDataSets != null) {
			Iterator<DataSet> targetIterForDataSets = targetDataSets.iterator();
			while (targetIterForDataSets.hasNext()) {
				DataSet targetDataSet = targetIterForDataSets.next();
				// Each data set title is printed here and again by printIdsforDataSet, one tab
				// deeper.
				printObjectTitle(shift + INDENT, targetDataSet, targetDataSet.getName());
				printIdsforDataSet(shift + INDENT, targetDataSet);
			}
		}

		OdiInterface.setDebugFor11g(true);
		OdiInterface.setDebugFor12c(debug_for_12c);
	}

	// Print items in a TargetDataStore.
	private void printIdsforTargetDataStore(String s, TargetDataStore targetTargetDataStore) {
		printObjectTitle(s, targetTargetDataStore, targetTargetDataStore.getName());
		s += INDENT;
		// print the TargetDataStore as a subcomponent of Interface.
		printIdsForSubComponent(s, targetTargetDataStore);

		// Print the TargetColumns as a components of TargetDataStore
		List<TargetColumn> targetTargetColumns = targetTargetDataStore.getInternalTargetColumns();
		// Columns are taken in getInternalTargetColumns order, the same order
		// compareIdsforTwoTargetDataStores pairs them in.
		for (int i = 0; i < targetTargetColumns.size(); i++) {
			printObjectTitle(s + INDENT, targetTargetColumns.get(i), targetTargetColumns.get(i).getName());
			printIdsForEntity(s + INDENT, targetTargetColumns.get(i));
		}
	}

	// Print items in a StagingArea.
	private void printIdsforStagingArea(String s, StagingArea targetStagingArea) {
		// The staging area gets an empty title name and prints only its internal id.
		printObjectTitle(s, targetStagingArea, "");
		s += INDENT;
		// Print the StagingArea as a subcomponent of Interface.
		printIdsForSubComponent(s, targetStagingArea);
	}

	// Print items in a DataSet.
	private void printIdsforDataSet(String s, DataSet targetDataSet) {
		printObjectTitle(s, targetDataSet, targetDataSet.getName());
		s += INDENT;
		// Print the DataSets as objects of Interface.
		printIdsForEntity(s, targetDataSet);
		// Print the DataStores in the Dataset
		printIdsforDataStoresinDataSet(s, targetDataSet);
		// Print the Joins in the Dataset
		printIdsforJoinsinDataSet(s, targetDataSet);
		// Print the Filters in the Dataset
		printIdsforFiltersinDataSet(s, targetDataSet);
		// Print the TargetMappings in the Dataset
		printIdsforTargetMappingsinDataSet(s, targetDataSet);
		// Print the SourceSets in the Dataset
		printIdsforSourceSetsinDataSet(s, targetDataSet);
	}

	// Print the DataStores in the Dataset
	private void printIdsforDataStoresinDataSet(String s, DataSet targetDataSet) {
		Collection<SourceDataStore> targetSourceDataStores = targetDataSet.getSourceDataStores();

		Iterator<SourceDataStore> targetIterForSources = targetSourceDataStores.iterator();
		while (targetIterForSources.hasNext()) {
			SourceDataStore targetSourceDataStore = targetIterForSources.next();
			printObjectTitle(s + INDENT, targetSourceDataStore, targetSourceDataStore.getName());
			printIdsForEntity(s + INDENT, targetSourceDataStore);
		}
	}

	// Print the Joins in the DataSet
	private void printIdsforJoinsinDataSet(String s, DataSet targetDataSet) {
		// Joins are titled by their SQL text, as in the full printed tree.
		Collection<Join> targetJoins = targetDataSet.getJoins();

		Iterator<Join> targetIterForJoins = targetJoins.iterator();
		while (targetIterForJoins.hasNext()) {
			Join targetJoin = targetIterForJoins.next();
			printObjectTitle(s + INDENT, targetJoin, targetJoin.getSql());
			printIdsForEntity(s + INDENT, targetJoin);
		}
	}

	// Print the Filters in the DataSet
	private void printIdsforFiltersinDataSet(String s, DataSet targetDataSet) {
		Collection<Filter> targetFilters = targetDataSet.getFilters();

		Iterator<Filter> targetIterForFilters = targetFilters.iterator();
		while (targetIterForFilters.hasNext()) {
			Filter targetFilter = targetIterForFilters.next();
			printObjectTitle(s + INDENT, targetFilter, targetFilter.getSql());
			printIdsForEntity(s + INDENT, targetFilter);
		}
	}

	// Print the TargetMappings in the DataSet
	private void printIdsforTargetMappingsinDataSet(String s, DataSet targetDataSet) {
		Collection<TargetMapping> targetTargetMappings = targetDataSet.getMappings();

		Iterator<TargetMapping> targetIterForTargetMappings = targetTargetMappings.iterator();
		while (targetIterForTargetMappings.hasNext()) {
			TargetMapping targetTargetMapping = targetIterForTargetMappings.next();
			printObjectTitle(s + INDENT, targetTargetMapping, targetTargetMapping.getSql());
			printIdsForEntity(s + INDENT, targetTargetMapping);
		}
	}

	// Print the SourceSets in the DataSet
	private void printIdsforSourceSetsinDataSet(String s, DataSet targetDataSet) {
		Collection<SourceSet> targetSourceSets = targetDataSet.getSourceSets();

		Iterator<SourceSet> targetIterForSourceSets = targetSourceSets.iterator();
		while (targetIterForSourceSets.hasNext()) {
			SourceSet targetSourceSet = targetIterForSourceSets.next();
			printObjectTitle(s + INDENT, targetSourceSet, targetSourceSet.getName());
			printIdsForEntity(s + INDENT, targetSourceSet);
		}
	}

    /**
     * True when the KM and the interface are both non-null and the KM is global or belongs to the
     * project of the interface's folder. The || short-circuits, so the project of a global KM is
     * never read; project equality uses equals.
     */
    public static boolean isGlobalKMorInSameProject(OdiKM km, OdiInterface intf) {
    	return km != null && intf != null && (km.isGlobal() || km.getProject().equals(intf.getFolder().getProject())); 
    }

}
