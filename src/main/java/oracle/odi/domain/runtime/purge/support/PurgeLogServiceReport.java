package oracle.odi.domain.runtime.purge.support;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.runtime.purge.IPurgeLogServiceReportCallback;

/**
 * A simple default implementation of PurgeLogServiceReportCallback 
 * to record purged elements
 */
public class PurgeLogServiceReport implements IPurgeLogServiceReportCallback {

	private List<PurgedItem> purgedItems = new ArrayList<PurgedItem>();
	private Date startDate;
	private Date endDate;
	private String reportName = "BlankPurgeLogServiceReport";

	
	/**
	 * Constructor for the plsReport
	 * 
	 */
	public PurgeLogServiceReport() {
		// The end date starts equal to the start date, so the elapsed time reads 0 until
		// purgeCompleted is called.
		super();
		startDate = new Date();
		endDate = startDate;
	}

	/**
	 * Constructor for the plsReport
	 * 
	 * @param pReportName the name of the report
	 */
	public PurgeLogServiceReport(String pReportName) {
		super();
		this.reportName = pReportName;
		startDate = new Date();
		endDate = startDate;
	}
	
	
	/**
	 * Returns the list of items that were purged
	 * @return the PurgedItem
	 */
	public List<PurgedItem> getPurgedItems() {
		// Callers get a read-only view of the live list, so it reflects items added later.
		return Collections.unmodifiableList( (ArrayList<PurgedItem>) purgedItems);
	}

	/**
	 * Notify this call back that one item was purged
	 * 
	 * @param pOdiEntity
	 */
	public void itemPurged(IOdiEntity pOdiEntity) {

		// The entity must not be null. Its simple class name, name and id are captured now,
		// because the entity is removed right after this call.
		purgedItems.add(new PurgedItem(pOdiEntity.getClass().getSimpleName(),  pOdiEntity.getName(), pOdiEntity.getInternalId()));

	}

	/**
	 * Notify this call back that the whole purge is completed
	 */
	public void purgeCompleted() {
		// Each call overwrites the end date, so the report keeps the time of the last completion
		// signal.
		endDate = new Date();
	}

	/**
	 * Notify the purge service that the process must be cancelled
	 * Here, returns always false
	 * 
	 * @return true if the purge process must be cancelled
	 */
	public boolean isCancellationAsked() {
		// This report never cancels, so windowed purges using it run until no rows match.
		return false;
	}

	/** 
	 * returns a String of the plsReport
	 * 
	 * @see java.lang.Object#toString()
	 * @return string representation of the plsReport content, for debugging 
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("PurgeLogServiceReport " + this.reportName);
		
		DateFormat df = DateFormat.getDateTimeInstance();	
		
		buffer.append("\nstart time   :" + df.format(startDate) );
		buffer.append("\nend time     :" + df.format(endDate) );
		buffer.append("\nelapsed time (ms) :" + ( endDate.getTime() - startDate.getTime() ) );

		
		buffer.append("\nPurgedItem : \n"  + this.getPurgedItems());
		return buffer.toString();
	}

	/**
	 * Concatenate the given PurgeLogServiceReport items with this plsReport
	 * This is useful, if a purge service calls, recursively, another purge service.
	 * @param plsReport
	 */
	public void concatenateSubPurgeLogReportItems(PurgeLogServiceReport plsReport) {
		// Only items are merged. This report's dates and name are kept as they are.
		this.purgedItems.addAll( plsReport.getPurgedItems() );
	}

 
	//region NestedClass
	public static 	class PurgedItem {
		private String mType;
		private String mName;
		private String mId;
			
	
		public PurgedItem(String pType, String pName, Object pId) {
			super();
			mType = pType;
			mName = pName;
			// The id is stored as a string, so a null id throws here.
			mId = pId.toString();
		}
		/**
		 * @return Returns the Type
		 */
		public String getType() {
			return mType;
		}
		/**
		 * @return Returns the Name
		 */
		public String getName() {
			return mName;
		}
	
		/**
		 * @return Returns the internal Id
		 */
		public String getId() {
			return mId;
		}
	/** 
	 * returns a String representation of a PurgedItem 
	 * 
	 * @see java.lang.Object#toString()
	 * @return string representation of a PurgedItem content, for debugging 
	 */
	public String toString() {
			return "Type: " + mType + " name: " + mName + " id: " + mId;
		}	
	} 
	
	//endregion

}
