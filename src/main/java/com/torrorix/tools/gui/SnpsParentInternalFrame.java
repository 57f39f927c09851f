package com.torrorix.tools.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * La classe SnpsParentInternalFrame permet de spécifier qu'un JInternalFrame
 * possède d'autres JInternaFrame entre lesquels il existe un lien père-enfant.
 * On spécifie par ce lien qu'une fermeture du père entraîne la fermeture automatique
 * des enfants.
 * 
 * Cette classe maintient une liste des enfants du père.
 */
public class SnpsParentInternalFrame
		extends JInternalFrame
		implements VetoableChangeListener {
	// Liste de tous les enfants du SnpsParentInternalFrame : des JInternalFrame
	private Set mChildFrames;

	// Listener pour la fermeture d'une JInternalFrame enfant qui la retire au cas échéant
	// de la liste des enfants
	private InternalFrameListener mChildFrameListener = new InternalFrameAdapter () {
		// A child that closes on its own is dropped from the set, and the parent's listener is
		// detached from it.
		public void internalFrameClosed (InternalFrameEvent pEvt) {
			unregisterFrameAsChild (pEvt.getInternalFrame ());
		}
	};

	public SnpsParentInternalFrame () {
		this (null);
	}
	public SnpsParentInternalFrame (String title) {
		this (title, false);
	}
	public SnpsParentInternalFrame (String title, boolean resizable) {
		this (title, resizable, false);
	}
	public SnpsParentInternalFrame (String title, boolean resizable, boolean closable) {
		this (title, resizable, closable, false);
	}
	public SnpsParentInternalFrame (String title, boolean resizable, boolean closable, boolean maximizable) {
		this (title, resizable, closable, maximizable, false);
	}
	public SnpsParentInternalFrame (String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super (title, resizable, closable, maximizable, iconifiable);
		// The frame listens to its own vetoable changes so that it can close its children before
		// closing itself.
		addVetoableChangeListener (this);
	}

	/**
	 * Enregistre pFrane comme enfant de this.
	 * @param pFrame un JInternalFrame
	 */
	public void registerFrameAsChild (JInternalFrame pFrame) {
		// Si on ne possède pas encore d'enfant ...
		if (mChildFrames == null) {
			// The set is created on first registration; until then the count is 0 and
			// getAllChildrenFrames returns null.
			mChildFrames = new HashSet ();
		}
		// A duplicate registration leaves the set unchanged and does not add a second listener.
		if (mChildFrames.add (pFrame)) {
			// Si c'est un enfant qui ne faisait pas encore partie de la liste (l'objet 
			// n'était donc pas encore présent dans le Set)
			pFrame.addInternalFrameListener (mChildFrameListener);
		}
	}


	/**
	 * Supprime pFrame de la liste des enfants de this.
	 * @param pFrame un JInternalFrame.
	 */
	public void unregisterFrameAsChild (JInternalFrame pFrame) {
		// Si on ne possède pas encore d'enfant ...
		if (mChildFrames == null) {
			// Unregistering before any frame has been registered does nothing.
			return;
		}
		if (mChildFrames.remove (pFrame)) {
			// Si c'est un enfant qui faisait déjà partie de la liste (l'objet 
			// était donc déjà présent dans le Set)
			pFrame.removeInternalFrameListener (mChildFrameListener);
		}
	}

	/* (non-Javadoc)
	 * @see java.beans.VetoableChangeListener#vetoableChange(java.beans.PropertyChangeEvent)
	 */
	public void vetoableChange (PropertyChangeEvent evt) throws PropertyVetoException {
		// Si le this est en cours de fermeture
		if (evt.getSource () == this 
				&& evt.getPropertyName ().equals (IS_CLOSED_PROPERTY)
				&& evt.getNewValue ().equals (Boolean.TRUE)
				&& mChildFrames != null) {
			// Parcours d'une copie : la fermeture d'un enfant le retire du Set
			for (Iterator i = new ArrayList (mChildFrames).iterator (); i.hasNext (); ) {
				// On ferme toutes les JInternalFrame enfants
				((JInternalFrame) i.next ()).setClosed (true);
			}
		}
	}

	/**
	 * Retourne la liste de toutes les JInternalFrame enfants.
	 * @return une liste de JInternalFrame.
	 */
	public JInternalFrame[] getAllChildrenFrames () {
		// Returns null, not an empty array, when no child was ever registered; after all children
		// are removed it returns an empty array instead.
		if (mChildFrames == null) {
			return null;
		} 
		return (JInternalFrame[]) mChildFrames.toArray (new JInternalFrame[mChildFrames.size ()]);
	}
	
	public int getChildrenFrameCount () {
		return mChildFrames != null ? mChildFrames.size () : 0;
	}
}
