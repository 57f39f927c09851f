package com.torrorix.tools.gui;

/**
 * Cette interface propose la méthode setChildrenEnabled() qui lie les
 * états Enabled/Disabled entre un père et ses enfants. Le lien se fait
 * soit du père vers les fils, soit l'inverse
 */
public interface StateTransmitter {
	/**
	 * état des enfants qu'ils doivent recevoir du parent
	 */
	public abstract void setChildrenEnabled (boolean pState);
}
