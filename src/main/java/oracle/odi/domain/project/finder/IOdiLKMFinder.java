package oracle.odi.domain.project.finder;

import oracle.odi.domain.project.OdiLKM;

/** This class is the finder used to retrieve the ODI LKMs */
public interface IOdiLKMFinder extends IOdiKMFinder<OdiLKM>{

}
