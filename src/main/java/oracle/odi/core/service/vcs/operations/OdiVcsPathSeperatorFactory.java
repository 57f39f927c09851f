package oracle.odi.core.service.vcs.operations;

import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.git.constants.OdiGitConstants;

public class OdiVcsPathSeperatorFactory {

    
    /**
     * Method used to get the correct VCS path seperator based on {@link OdiVcsType}
     *
     * @param vcsType Type of VCS
     *
     * @return String VCS path seperator
     */
    public static String getVcsPathSeperator(OdiVcsType vcsType) {
        // VCS types other than Subversion and Git yield null, and callers then join paths with the
        // text "null". A null vcsType makes the switch throw NullPointerException.
        String pathSeperator = null;
        
        switch (vcsType) {
        case Subversion:
            pathSeperator = "/";
            break;
        case Git:
            pathSeperator = OdiGitConstants.GIT_SEPERATOR;
            break;
        default:
            break;
        }
        return pathSeperator;       
    }         
    
}
