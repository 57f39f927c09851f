package oracle.odi.impexp.smartie;

import java.util.List;

/*
 * An ODI smart import object
 */
public interface OdiObject {

    /** @return Object Type, based on Internal Ids */
    String getObjectType();

    /** @return Object instance name (as defined in Internal IDs) */
    String getObjectInstanceName();

    /** @return Uppper hierachy object */
    OdiObject getParentObj();

    /** @return List of child OdiObjects */
    List getChildObjs();

    /** @return List of child "FCO" objects (FC, SC, and scenarios, markergroups) (exceptions if subobjs) */
    List getChildObjFCOs();

    /** @return Gets the associated import action */
    int getImportAction();

    /** 
     * Sets the expected import action
     * @param pImportAction the import action to set (one of 
     * {@link ISmartImportInstance#SMART_IMPORT_ACTION_CREATE_COPY}, {@link ISmartImportInstance#SMART_IMPORT_ACTION_IGNORE},
     * {@link ISmartImportInstance#SMART_IMPORT_ACTION_MERGE}, {@link ISmartImportInstance#SMART_IMPORT_ACTION_OVERWRITE}
     * {@link ISmartImportInstance#SMART_IMPORT_ACTION_REUSE}
     */
    void setImportAction(int pImportAction);

    /** @return Associated match list */
    List getMatchList();

    /** @param pList Sets the match list */
    void setMatchList(List pList);

    /** @return MatchObj to be used with this import object */
    MatchObj getMatchToUse();

    /** @param pMatchToUse Used provided MatchObj */
    void setMatchToUse(MatchObj pMatchToUse);

    /** @return Get the list of Issue objects children */
    List getIssueList();

}
