package oracle.odi.domain.project.finder;

import oracle.odi.domain.project.OdiCKM;

/** This class is the finder used to retrieve the ODI CKMs */
public interface IOdiCKMFinder extends IOdiKMFinder<OdiCKM> {

}
