package oracle.odi.domain.project.finder;

import oracle.odi.domain.finder.IFinder;

/**
 * This is the finder to retrieve ODI Open Tools. This finder does not declare any findBy criteria.
 */
public interface IOdiOpenToolFinder extends IFinder {

}
