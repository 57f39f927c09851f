/*
 * Finder contract for session folders, adding nothing beyond IFinder.
 */
package oracle.odi.domain.runtime.session.finder;

import oracle.odi.domain.finder.IFinder;

public interface IOdiSessionFolderFinder extends IFinder {
}
