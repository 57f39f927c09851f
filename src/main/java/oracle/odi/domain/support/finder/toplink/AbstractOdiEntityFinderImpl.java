/*
 * Finder bound to AbstractOdiEntity: the constructor passes that class to the generic finder
 * superclass, so it works on that entity type.
 */
package oracle.odi.domain.support.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.support.AbstractOdiEntity;

public class AbstractOdiEntityFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<AbstractOdiEntity> {
    public AbstractOdiEntityFinderImpl() {
        super(AbstractOdiEntity.class);
    }
}
