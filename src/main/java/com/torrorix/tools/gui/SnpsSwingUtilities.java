package com.torrorix.tools.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Classe contenant des utilitaires concernant les composants SWING
 * (sélecteurs, ...) 
 */
public class SnpsSwingUtilities {
	/**
	 * Prend en argument une racine et une classe. Retourne un tableau contenant
	 * tous les composants dérivant de la classe passée en paramètre se trouvant
	 * dans la racine (la racine y compris).
	 * @param pRoot la racine
	 * @param pClass la classe derivée
	 * @return un tableay des composants dérivant de la classe passée en paramètre 
	 */
	public static <T> T[] listComponentsOfClass (Component pRoot, Class<T> pClass) {
		// The set drops a component that is reached more than once, and the order of the result is
		// not defined.
		Collection<T> theSet = new HashSet<> ();
		// Si la racine dérive de la classe
		if (pClass.isInstance (pRoot)) {
			// The root itself is included whenever it matches.
			theSet.add ((T) pRoot);
		}
		// Si la racine est un container
		if (pRoot instanceof Container) {
			// On parcourt les enfants
			for (int i = 0; i < ((Container) pRoot).getComponentCount (); i++) {
				// Pour chaque enfants, on retourne un tableau de tous les objets
				// dérivant de la classe
				T[] comps = listComponentsOfClass (((Container) pRoot).getComponent (i), pClass);
				// Si on a des objets, on les ajoute
				if (comps != null && comps.length > 0) {
					// A child subtree with no match yields null, which the check above skips.
					theSet.addAll (new ArrayList<> (Arrays.asList (comps)));
					// on ajoute puisque cela fonctionne comme un appel récursif
				}
			}
		}
		// Returns null, not an empty array, when nothing matches.
		return transformIntoArray (theSet, pClass);
	}

	/**
	 * Retourne le composant ancêtre (le père, le grand-père, ...) de pChild
	 * dont la classe est pAncestorClass.
	 * @param pChild le composant dont on cherche l'ancêtre
	 * @param pAncestorClass classe que l'on recherche
	 * @return un Component ou null si pas trouvé
	 */
	public static Component getFirstAncestorOfClass (Component pChild, Class<?> pAncestorClass) {
		// Si pas d'ancêtres
		if (pChild.getParent () == null) {
			// The search starts at the parent, so pChild itself is never returned even when it
			// matches.
			return null;
		}
		// Si la parent est Assignable à la classe recherchée
		if (pAncestorClass.isAssignableFrom (pChild.getParent ().getClass ())) {
			return pChild.getParent ();
		}
		return getFirstAncestorOfClass (pChild.getParent (), pAncestorClass);
	}

	/**
	 * Retourne le tableau pArray converti en tableau de T
	 * @param pArray le tableau original
	 * @param pType le type cible
	 * @return un tableau de type T[] ou null si pArray est null
	 * @throws ArrayStoreException si un des objet de pArray n'est pas assignable a un objet de type T
	 */
	public static <T> T[] transformArrayType (Object[] pArray, Class<T> pType) {
		if (pArray == null) {
			return null;
		}
		// The target array has the runtime type pType, so storing an element that is not of that
		// type throws ArrayStoreException.
		Object[] theArray = (Object[]) Array.newInstance (pType, pArray.length);
		for (int i = 0; i < pArray.length; i++) {
			theArray[i] = pArray[i];
		}
		return (T[]) theArray;
	}

	/**
	 * Retourne un tableau [] de pCollection.
	 * @param pCollection une Collection
	 * @param pType le type du tableau
	 * @return le tableau ou null si Collection vide
	 * @throw ArrayStoreException si impossible de trouver [] commun à tous ou à une partie des objets
	 */
	public static <T> T[] transformIntoArray (Collection<T> pCollection, Class<T> pType) throws ClassCastException {
		// An empty collection gives null rather than a zero-length array; callers must check for
		// null.
		if (pCollection.isEmpty ()) {
			return null;
		} 
		// A null pCollection throws NullPointerException.
		return pCollection.toArray ((T[]) Array.newInstance (pType, pCollection.size ()));
	}

	/**
	 * Retourne la liste contenant les éléments de pArray.
	 * @return une liste d'éléments de pArray
	 */
	public static <T> List<T> transformIntoList (T[] pArray) {
		// si le tableau est nul ou vide
		if (pArray == null || pArray.length <= 0) {
			// liste vide
			return new ArrayList<> ();
		} else {
			// on retourne une liste contenant les élements du tableau
			return new ArrayList<> (Arrays.asList (pArray));
		}
	}
	
	/** Permet d'associer à une action une keystroke de pKeyEvent sur une composant pComponent.
	 * Concerne l'état WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
	 * @param pComponent le composant
	 * @param pKeyEvent le type de touche (encodage dans KeyEvent)
	 * @param pActionName le nom de l'action que l'on veut impacter
	 * @param pAction l'action à exécuter
	 */
	public static void mapKeyStrokeToAction (JComponent pComponent, int pKeyEvent, String pActionName, Action pAction) {
		// The key stroke carries no modifiers, so only the bare key triggers the action.
		mapKeyStrokeToAction(pComponent, KeyStroke.getKeyStroke (pKeyEvent, 0), pActionName, pAction);
	}
	
	/**
	 * Permet d'associer à une action une keystroke de pKeyEvent sur une composant pComponent.
	 * Concerne l'état WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
	 * @param pComponent le composant
	 * @param pKeyStroke une keystroke
	 * @param pActionName le nom de l'action que l'on veut impacter
	 * @param pAction l'action à exécuter
	 */
	public static void mapKeyStrokeToAction (JComponent pComponent, KeyStroke pKeyStroke, String pActionName, Action pAction) {
		// The binding fires while the focus is anywhere inside pComponent. The input map and the
		// action map are linked only by pActionName.
		pComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put (pKeyStroke, pActionName);
			pComponent.getActionMap().put (pActionName, pAction);
	}
	
	/**
	 * Force le focus sur un composant pComponent après ouverture de pWindow.
	 * @param pWindow un composant Window
	 * @param pComponent un composant contenu dans pWindow
	 */
	public static void forceFocusOnComponent (final Window pWindow, final Component pComponent) {
		// On d'abord ajoute le WindowFocusListener qui attend l'action 'gainedFocus'
		// lors de l'ouverture de pWindow
		pWindow.addWindowFocusListener (new WindowFocusListener () {
			public void windowLostFocus (WindowEvent pE) {
			}
			
			public void windowGainedFocus (WindowEvent pE) {
				// C'est uniquement à ce moment que l'on va appeler Component.requestFocus ()
				// pour forcer le focus. Sinon, on se faisait reprendre le focus par la pWindow
				// juste après
				// On invoque later pour s'assurer de libérer le processus d'affichage de la 
				// fenêtre et autoriser la vraie demande du focus
				SwingUtilities.invokeLater (new Runnable () {
					public void run () {
						// The request is deferred until the window has finished handling its own
						// focus gain, which would otherwise take the focus back.
						pComponent.requestFocus ();
					}
				});
				// Dès que la Window est active, on peut supprimer le WindowFocusListener
				pWindow.removeWindowFocusListener (this);
			}
		});
	}
	
	public static void changeFocus (final Component pSource, final Component pTarget) {
		SwingUtilities.invokeLater (new Runnable () {
			public void run () {
					// This sends only a synthetic FOCUS_GAINED event to the target; it does not
					// ask the focus manager to move the focus.
					pTarget.dispatchEvent (new FocusEvent (pSource, FocusEvent.FOCUS_GAINED));
			}
		});
	}
	
	public static void centerInScreen (Component pComponent) {
		Dimension screenDim = pComponent.getToolkit ().getScreenSize ();
		// For example, a 1920-wide screen and a 400-wide component give x = 760. A component wider
		// than the screen gets a negative position.
		pComponent.setLocation (
				Math.round ((float) (screenDim.getWidth () - pComponent.getWidth ()) / 2),
				Math.round ((float) (screenDim.getHeight () - pComponent.getHeight ()) / 2));
	}
	
	public static void centerInOwner (Component pOwner, Component pComponent) {
		// pOwner must be showing on screen; otherwise getLocationOnScreen throws.
		Point ownerLoc = pOwner.getLocationOnScreen ();
		Dimension ownerDim = pOwner.getSize ();
		pComponent.setLocation (
				Math.round ((float) (ownerLoc.getX () + (ownerDim.getWidth () - pComponent.getWidth ()) / 2)),
				Math.round ((float) (ownerLoc.getY () + (ownerDim.getHeight () - pComponent.getHeight ()) / 2)));
	}
	
	public static Integer getMnemonic(String mnemonic) {
		// Only the first character after trimming is used, as a char code. For example, " ab"
		// gives 97. A null or blank string gives 0.
		int mnemonic_val = mnemonic != null && mnemonic.trim().length() > 0 ? mnemonic.trim().charAt(0) : 0;
		 Integer mnemonic_int = null;
		 try
		 {
			 mnemonic_int = new Integer(mnemonic_val);
		 }
		 catch(NumberFormatException e)
		 {
			 mnemonic_int = new Integer(0);
		 }
		 return mnemonic_int;
	}
}
