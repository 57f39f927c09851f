package com.torrorix.tools.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Classe SnpsEnablePanel.
 */
public class SnpsEnablePanel
extends JPanel implements PropertyChangeListener
{
	private static final String BOUND_PROPERTY = "enabled";

	/**
	 * Constructeur SnpsEnablePanel.
	 */
	public SnpsEnablePanel()
	{
	  super();
	}

    /**
	 * Constructeur SnpsEnablePanel.
	 */
	public SnpsEnablePanel(LayoutManager layout )
	{
	  super(layout);
	}

    /**
	 * Constructeur SnpsEnablePanel.
	 */
	public SnpsEnablePanel(LayoutManager layout,boolean isDoubleBuffered)
	{
        super(layout,isDoubleBuffered);
    }

    /**
	 * Constructeur SnpsEnablePanel.
	 */	
    public SnpsEnablePanel(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
    }

    /**
	 * Lorsque l'on ajoute un composant d'état 'enabled' alors qu'il est contenu dans un composant 'non enabled'
	 * On appelle la méthode enabling qui synchronise les composants enfants avec le composant
	 */
	protected void addImpl( Component comp, Object constaints, int index )
	{
		// The child is added before its enabled state is forced, so the whole added subtree
		// already belongs to this panel when the state is set.
		super.addImpl(comp,constaints,index);
		// Appel de l'état 'enabled' unique pour les composants enfants
	    enabling(comp);
		 // Enregistrement des composants possédant l'état 'enabled'
	    register(comp);
	}

	/**
	 * Retirer les listeners de changement du composant et de ses enfants
	 */
	private void deregister(Component comp)
	{
		comp.removePropertyChangeListener(BOUND_PROPERTY,this);
		if(comp instanceof Container)
		{
			for(int i=0;i<((Container)comp).getComponentCount();i++)
				deregister(((Container)comp).getComponent(i));
		}
	}

	/**
	 * Propagation de l'état 'enabled' sur le composant et ses enfants.
	 */
	protected void enabling( Component comp )
	{
		// Labels and everything inside them keep their own state, since the method returns before
		// reaching any children.
		if( comp instanceof JLabel )
			return;

		// Tabbed panes are always kept enabled, whatever this panel's state is; their own children
		// are still synchronized below.
		if( comp instanceof JTabbedPane)
			comp.setEnabled(true);
		else if( comp != this)
			comp.setEnabled(isEnabled());

		if(comp instanceof Container)
		{
			/**
			 * Propagation sur les composants enfants
			 */
			for(int i=0;i<((Container)comp).getComponentCount();i++)
				enabling(((Container)comp).getComponent(i));
		}
	}

	/**
	 * contrôler l'état 'enabled' lors de sa modification sur les
	 * composants réceptacles d'évènements
	 */
	public void propertyChange( PropertyChangeEvent evt )
	{
		// Only "enabled" events are handled, and labels are never touched.
		if(evt.getPropertyName().equals(BOUND_PROPERTY) && evt.getSource() instanceof Component && (evt.getSource() instanceof JLabel == false))
		{
			// Only turning a child on while this panel is disabled is reverted; turning a child
			// off is always allowed.
			if(!isEnabled() && ((Boolean)evt.getNewValue()).booleanValue())
				((Component)evt.getSource()).setEnabled(isEnabled());
		}
	}

	/**
	 * Enregistrer un listener de changement sur le composant et ses enfants
	 */
	private void register(Component comp)
	{
		// Listeners are attached to the whole subtree, so a descendant added later to a nested
		// container is not watched.
		comp.addPropertyChangeListener(BOUND_PROPERTY,this);
		if(comp instanceof Container)
		{
			for(int i=0;i<((Container)comp).getComponentCount();i++)
				register(((Container)comp).getComponent(i));
		}	
	}

	/**
	 * Retirer un composant par son index et détruire les listeners associés à ce composant
	 */
	public void remove(int index)
	{
		Component comp = null;

		try
		{
			// An out-of-range index makes the call do nothing at all.
			comp = getComponent(index);
		}
		catch(ArrayIndexOutOfBoundsException error)
		{
			return;
		}

		super.remove(index);
		// The listeners are detached after the removal, from the removed component and from all
		// its descendants.
		if(comp != null)
			deregister(comp);
	}

	/**
	 * Retirer un composant et détruire les listeners associés à ce composant
	 */
	public void remove(Component comp)
	{
		super.remove(comp);
		deregister(comp);
	}

	/**
	 * Propagation automatique de l'état 'enabled'
	 */
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		// This runs after super.setEnabled so that enabling reads the new state through isEnabled.
		enabling(this);
	}
}
