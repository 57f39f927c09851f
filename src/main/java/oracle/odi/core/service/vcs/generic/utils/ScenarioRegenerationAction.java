package oracle.odi.core.service.vcs.generic.utils;

import com.torrorix.dwg.dbobj.SnpScen;

import oracle.odi.core.OdiInstance;

/**
 * What ScenarioRegenerationCallback works on: the scenario it regenerates and the ODI instance it
 * regenerates it in.
 */
class ScenarioRegenerationAction {

	/**
	 * Must be set. Its mapping decides which regeneration scheme the callback uses.
	 */
	SnpScen snpScen;

	/**
	 * Supplies the entity manager and generator context for both schemes.
	 */
	OdiInstance odiInstance;
}
