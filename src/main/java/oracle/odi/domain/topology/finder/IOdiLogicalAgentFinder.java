/*
 * Finder contract for logical agents: lookup by name, by subclass, or all, optionally including
 * hidden ones.
 */
package oracle.odi.domain.topology.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiLogicalAgent;

public interface IOdiLogicalAgentFinder extends IFinder
{
   OdiLogicalAgent findByName(String pAgentName);

   <T extends OdiLogicalAgent> Collection<T> findBySubClassName(Class<T> pSubClass);

   Collection<OdiLogicalAgent> findAll(boolean pWithHidden);

}
