package oracle.odi.domain.project.finder;

import oracle.odi.domain.project.OdiIKM;

/** This class is the finder used to retrieve the ODI IKMs */
public interface IOdiIKMFinder extends IOdiKMFinder<OdiIKM> {

}
