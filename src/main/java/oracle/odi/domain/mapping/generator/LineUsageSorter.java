package oracle.odi.domain.mapping.generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;

/**
 * Order the Knowledge Module line usages by putting the non-ordered usages first, in the order found in the set,
 * then adding the usages that have an Order, sorted according to their order and sub-order.
 *
 */
public class LineUsageSorter {

	public static class LineUsageComparator implements Comparator<ExecutionUnitKMUsage.ComponentKMLineUsage> {
        public int compare(ExecutionUnitKMUsage.ComponentKMLineUsage o1, ExecutionUnitKMUsage.ComponentKMLineUsage o2) {
			// A missing order or sub-order counts as -1, so it sorts before 0. The subtraction
			// assumes the values are small enough that it does not overflow.
			int l = (o1.getOrder() == null) ? -1 : o1.getOrder().intValue();
			int r = (o2.getOrder() == null) ? -1 : o2.getOrder().intValue();
			if (l == r) {
				int sl = (o1.getSubOrder() == null) ? -1 : o1.getSubOrder().intValue();
				int sr = (o2.getSubOrder() == null) ? -1 : o2.getSubOrder().intValue();
				return sl - sr;
				}
			return l - r;
		}
	}	
	
	/**
	 * Create a line usage sorter.
	 * 
	 * @param km				KM used by the component 
	 * @param tasks				Set of lines to order, taken from the KM 
	 */
	public LineUsageSorter(IKnowledgeModule km, Map<String, List<ExecutionUnitKMUsage.ComponentKMLineUsage>> tasks) {
		mKm = km;
		mTasks = tasks;
	}
	
	/**
	 * Return the ordered list of line usages for the given line type
	 */
	public List<ExecutionUnitKMUsage.ComponentKMLineUsage> getSortedLineUsages(IProcedureLine.LineType lineType) {
		List<ExecutionUnitKMUsage.ComponentKMLineUsage> tasksOfType = mTasks.get(lineType.toString());
		List<ExecutionUnitKMUsage.ComponentKMLineUsage> result = new ArrayList<ExecutionUnitKMUsage.ComponentKMLineUsage>();

		List<ExecutionUnitKMUsage.ComponentKMLineUsage> orderedTasks = new ArrayList<ExecutionUnitKMUsage.ComponentKMLineUsage>();
		// The result lists unordered tasks first, in their original sequence, followed by the
		// ordered tasks sorted by order and then sub-order. An unknown line type gives an empty
		// list.
		if (tasksOfType != null) {
			for (ExecutionUnitKMUsage.ComponentKMLineUsage task : tasksOfType) {
				if (task.getOrder() != null) {
					orderedTasks.add(task);
				} else {
					result.add(task);
				}
			}
			// Collections.sort is stable, so tasks with equal order and sub-order keep their
			// relative order.
			Collections.sort(orderedTasks, lineUsageComparator);
			result.addAll(orderedTasks);
		}

		return result;
	}

	private LineUsageComparator lineUsageComparator = new LineUsageComparator();
	private IKnowledgeModule mKm;
	private Map<String, List<ExecutionUnitKMUsage.ComponentKMLineUsage>> mTasks;
}
