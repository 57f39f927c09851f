package oracle.odi.impexp.smartie;

import com.torrorix.dwg.smartie.MatchObjImpl;
import com.torrorix.sql.SnpsParam;

import java.util.List;

/** Issue */
public interface Issue {

    /** @return Type of Issue, such as Broken Link, collision, etc. */
    String getIssueType();

    /** @return Get the severity */
    int getIssueSeverity();

    /** @return Type of Object */
    String getIssueObjType();

    /** @return Description of the Issue */
    String getIssueDescription();

    /** @return Columns to be marked red */
    SnpsParam[] getIssueColumns();

    /** @return Description of suggested fix */
    String getSuggestedFix();

    /** @return Description of Applied fix */
    String getAppliedFix();

    /** @param pFix Applied Fix */
    void setAppliedFix(String pFix);

    /** @return Action to be triggered */
    String getAction();

    /** @param pAction Action to be triggered */
    void setAction(String pAction);

    /** @return List of MatchObjImpl to be applied as possible fixes to a Broken Link */
    List<MatchObjImpl> getBrokenLinkFixCandidatesList();

    /** @param pFixMatchObjToUse Set the MatchObjToUse for a Broken Link */
    void setBrokenLinkFixToUse(MatchObj pFixMatchObjToUse);
    /** @return Get the MatchObjToUse for a Broken Link */
    MatchObj getBrokenLinkFixToUse();

    /** @return Get the objType of the referenced object (Broken link only) */
    String getBrokenLinkRefObjType();
    /** @return Get the objSubtype of the referenced object (Broken link only) */
    String getBrokenLinkRefObjSubType();

    /** @return Get the issue status (Pending, Fixed) */
    int getIssueStatus();
    
}
