/*
 * Holds only a static logger for the "oracle.odi.core.service.vcs" category.
 */
package oracle.odi.core.service.vcs.svn.adapter.impl;

import oracle.odi.internal.util.OdiLogger;

public class OdiSvnKitAdapterUtil {
	private static OdiLogger logger = OdiLogger
			.getLogger("oracle.odi.core.service.vcs");

}
