/*
 * Lists model folders by name, or picks one folder by its own name together with its parent's
 * name.
 */
package oracle.odi.domain.model.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiModelFolder;

public abstract interface IOdiModelFolderFinder extends IFinder {

  Collection<OdiModelFolder> findByName(String pName);

  OdiModelFolder findByName(String pName, String pParentName);
}
