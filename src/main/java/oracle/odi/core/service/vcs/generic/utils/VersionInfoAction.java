package oracle.odi.core.service.vcs.generic.utils;

import java.util.Collection;

import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;

/**
 * What VersionInfoCallback works on: the version information rows it writes back.
 */
class VersionInfoAction {

	/**
	 * Passed unchanged to updateVersionInformation, together with the caller's connections.
	 */
	Collection<OdiVcsVersionInfo> versionInfos;
}
