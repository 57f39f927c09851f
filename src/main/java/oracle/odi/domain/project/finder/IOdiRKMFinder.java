package oracle.odi.domain.project.finder;

import oracle.odi.domain.project.OdiRKM;

/** This class is the finder used to retrieve the ODI RKMs */
public interface IOdiRKMFinder extends IOdiKMFinder<OdiRKM>{

}
