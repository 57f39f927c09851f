package oracle.odi.core.service.search;

import java.util.Date;

import oracle.odi.domain.finder.IOdiSearchCriteria;

/**
 * 
 * The search criteria 
 *
 */
public class OdiSearchCriteria implements IOdiSearchCriteria {
	

	private String name = null;
	private String GlobalId = null;
	private boolean caseSensitive = false;
	
	private String firstUser = null;
	/**
	 * Dates default to the time this object is built, so an unset start or end means now.
	 */
	private Date firstTimeStart = new Date();
	private Date firstTimeEnd = new Date();
	/**
	 * BEFORE is the default comparison when no time type is set.
	 */
	private TimeType firstTimeType = TimeType.BEFORE;
	/**
	 * Null means no interval in days was given.
	 */
	private Integer firstTimeInterval;
	
	private String lastUser;
	private Date lastTimeStart = new Date();
	private Date lastTimeEnd = new Date();
	private TimeType lastTimeType = TimeType.BEFORE;
	private Integer lastTimeInterval;
	
	 
	private boolean creation = false;
	



	/**
	 * Both flags default to false, so creation and change time filters are off until enabled.
	 */
	private boolean change = false;

	
	/**
	 * Get the name or pseudonym
	 * @return name/pseudonym
	 */
	public  String getName(){
		return name;
	} 
	
	/**
	 * Set the name or pseudonym, support wild card %,  wildcard should only 
	 * be in the beginning or end of the name
	 * for Scenario, name is the scenario name
	 * for non-scenario entity, name is pesudonym
	 * @param name scenario name/pseudonym
	 */
	public  void setName(String name){
		this. name = name;
	}
	
	/**
	 * Get Global ID.  
	 * @return global id
	 */
	public String getGlobalId() {
		return GlobalId;
	}
	
	
	/**
	 * Set global id, will only take effect for scenario global id
	 * @param globalId
	 */
	public void setGlobalId(String globalId) {
		// Stored whatever the entity type; per the setter contract it only affects scenario
		// searches.
		GlobalId = globalId;
	}
	
	/**
	 * Get whether to set name/pseudonym case sensitive or not
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}
	

	/**
	 * Set whether to set name/pseudonym case sensitive or not
	 * @param caseSensitive
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	
	
	/**
	 * Get who created the entity
	 * @return creation user name
	 */
	public  String getFirstUser(){
		return firstUser;
	}
	
	/**
	 * Set who created the entity, support wild card %   
	 * @param firstUser
	 */
	public  void setFirstUser(String firstUser){
		this. firstUser = firstUser;
	}
	
	/**
	 * get when the entity was created, the start date can be used together with
	 * TimeType BEFORE, AFTER or BETWEEN
	 */
	public Date getFirstTimeStart() {
		return firstTimeStart;
	}

	/**
	 * Set when the entity was created, timeType BEFORE, AFTER, BETWEEN or FROM
	 * @param firstTimeStart
	 */
	public void setFirstTimeStart(Date firstTimeStart) {
		this.firstTimeStart = firstTimeStart;
	}

	/**
	 * get when the entity was created, the end date can be used together with
	 * TimeType.BETWEEN
	 */
	public Date getFirstTimeEnd() {
		return firstTimeEnd;
	}
	/**
	 * Set when the entity was created, the end date can be used together with
	 * TimeType.BETWEEN
	 * @param firstTimeEnd
	 */
	public void setFirstTimeEnd(Date firstTimeEnd) {
		this.firstTimeEnd = firstTimeEnd;
	}
	
	/**
	 * get the days before today when entity created
	 */
	public Integer getFirstTimeInterval() {
		return firstTimeInterval;
	}
	
	/**
	 * set days before today when entity created
	 * @param firstTimeInterval
	 */
	public void setFirstTimeInterval(Integer firstTimeInterval) {
		this.firstTimeInterval = firstTimeInterval;
	}
	

	/**
	 * Get who last modified the entity
	 */
	public  String getLastUser(){
		return lastUser;
	}
	
	/**
	 * Set who last modified the entity
	 * 
	 * @param lastUser user name
	 */
	public  void setLastUser(String lastUser){
		this. lastUser = lastUser;
	}
	
	/**
	 * get when the entity was be modified last, the start date 
	 * could be used together with
	 * TimeType BEFORE, AFTER or BETWEEN
	 */
	public Date getLastTimeStart() {
		return lastTimeStart;
	}

	/**
	 * Set when the entity was be modified last
	 * @param lastTimeStart
	 */
	public void setLastTimeStart(Date lastTimeStart) {
		this.lastTimeStart = lastTimeStart;
	}
	
	/**
	 * get when the entity was be modified last, 
	 */
	public Date getLastTimeEnd() {
		return lastTimeEnd;
	}
	/**
	 * Set when the entity was be modified last
	 * @param lastTimeEnd
	 */
	public void setLastTimeEnd(Date lastTimeEnd) {
		this.lastTimeEnd = lastTimeEnd;
	}
	
	/**
	 * Get the days before today when entity was be modified last
	 */
	public Integer getLastTimeInterval() {
		return lastTimeInterval;
	}
	
	/**
	 * Set the days before today when entity was be modified last
	 * @param lastTimeInterval
	 */
	public void setLastTimeInterval(Integer lastTimeInterval) {
		this.lastTimeInterval = lastTimeInterval;
	}

	public TimeType getFirstTimeType() {
		return firstTimeType;
	}
	
	public void setFirstTimeType(TimeType firstTimeType) {
		this.firstTimeType = firstTimeType;
	}


	public TimeType getLastTimeType() {
		return lastTimeType;
	}


	public void setLastTimeType(TimeType lastTimeType) {
		this.lastTimeType = lastTimeType;
	}
	
	/**
	 * whether to include entity creation, time still has effect
	 */
	public boolean isCreation() {
		return creation;
	}

	/**
	 * Set whether include entity creation date, if set  includeCreation = true only means entities 
	 * matching other criteria will be returned, this means whether a specific entity match
	 * the creation search criteria has no affect on the search result.
	 * The time set still have effect.
	 * 
	 * @param isCreation
	 */
	public void setCreation( boolean isCreation) {
		this.creation = isCreation;
	}

	/**
	 * whether to include entity changed, time still has effect
	 */
	public boolean isChange() {
		return change;
	}

	/**
	 * Set whether include entity  change date, if set  includeEdit = true only means entities 
	 * matching other criteria will be returned. 
	 * this means whether a specific entity match the creation  search criteria has no
	 * affect on the search result.
	 * The time set still have effect.
	 * 
	 * @param isChange
	 */
	public void setChange(boolean isChange) {
		this.change = isChange;
	}

	
	/**
	 * The time type enum
	 *
	 */
	public enum TimeType {
		/**
		 * BEFORE and AFTER use the start date, BETWEEN uses start and end; FROM is listed for
		 * creation time only.
		 */
		BEFORE, AFTER, BETWEEN,FROM
	}

}
