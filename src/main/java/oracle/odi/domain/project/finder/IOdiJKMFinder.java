package oracle.odi.domain.project.finder;

import oracle.odi.domain.project.OdiJKM;

/** This class is the finder used to retrieve the ODI JKMs */
public interface IOdiJKMFinder extends IOdiKMFinder<OdiJKM> {

}
