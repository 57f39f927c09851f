/*
 * Carries one change notification for a mapping object: the kind of change, whether it fires
 * before or after the change, the affected object and optional info text. The two-argument
 * constructor assumes AFTER.
 */
package oracle.odi.domain.mapping;

public class MapChangeEvent
{

    public enum EventType
    {
        CREATE, UPDATE, DELETE, UPDATE_CHILD_CP,MINIMIZE_REF_TEXT
    };

    public enum EventTime
    {
        BEFORE, AFTER
    };
    
    
    EventType mType;
    EventTime mTime;
    /**
     * Starts empty, not null, so hasInfoText can search it when a constructor without info text
     * was used.
     */
    String mEventInfo="";
    Object mObject;
    
    public MapChangeEvent(EventType type,Object obj){
        mType= type;
        mObject= obj;
        mTime=EventTime.AFTER;
    }
    
    public  MapChangeEvent(EventType type,EventTime time,Object obj,String eventInfo){
       mType=type;
       mEventInfo=eventInfo;
       mObject=obj;
       mTime=time;
        
    }
    
    public  MapChangeEvent(EventType type,EventTime time,Object obj){
        mType=type;       
        mObject=obj;
        mTime=time;
         
     }
    
    public EventType getType(){
        return mType; 
    }
    
    public EventTime getTime(){
        return mTime;
       }

    public Object getObject(){
        return mObject;
    }
    
    public String getInfo(){
        return mEventInfo;
    }
    
    /**
     * A substring test, not equality: with info "rename,move", hasInfoText("move") returns true.
     */
    public boolean hasInfoText(String text){
        return mEventInfo.indexOf(text) >=0;
    }
    
    public String toString(){
        // The info text is appended only when it is neither null nor empty.
        return "MapChangeEvent " + mType.toString() + " " + mTime.toString() + " " + (mEventInfo == null || mEventInfo.length() == 0 ? "" : " "+mEventInfo )  + (mObject == null ? "null" : "Object=" + mObject.toString());
    }
}
