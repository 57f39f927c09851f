package oracle.odi.domain.project.finder;

import oracle.odi.domain.project.OdiXKM;

/**
 * This class is the finder used to retrieve the ODI XKMs.
 */
public interface IOdiXKMFinder extends IOdiKMFinder<OdiXKM> {
}
