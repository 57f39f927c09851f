/*
 * Static helpers for Swing dialogs. showMessageDialog with a title passes its arguments straight
 * to JOptionPane.showMessageDialog, and showQuestionDialog with an option type opens a confirm
 * dialog under QUESTION_TITLE with the information icon and returns the JOptionPane code of the
 * choice.
 */
package com.torrorix.tools.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SnpsDialogFactory
{
	/**
	 * Title given to the dialog built by showQuestionDialog(Component, String, int).
	 */
	private static final String QUESTION_TITLE = "Question Torrorix";
	private static final String CONFIRM_TITLE = "Demande de confirmation";
	private static final String ERROR_TITLE = "Erreur Torrorix";
	private static final String WARNING_TITLE = "Attention";

	
	public static int showConfirmDialog(Component pOwner, String pMessage)
	{
		throw new UnsupportedOperationException("Not implemented");
	}


	public static int showConfirmDialog(Component pOwner, String pMessage, int pMessageType)
	{
		throw new UnsupportedOperationException("Not implemented");
	}


	public static void showErrorDialog(Component pOwner, String pErrorMsg)
	{
		throw new UnsupportedOperationException("Not implemented");
	}


	public static void showErrorDialog(Component pOwner, Throwable pThrowable)
	{
		throw new UnsupportedOperationException("Not implemented");
	}


	public static void showInputDialog(Component pOwner, Object pMessage, String pDialogTitle, int pMessageType)
	{
	}


	public static void showMessageDialog(Component pOwner, Object pMessage, int pMessageType)
	{
	}


	public static void showMessageDialog(Component pOwner, Object pMessage, String pDialogTitle, int pMessageType)
	{
		// Blocks until the user closes the dialog, as JOptionPane modal dialogs do.
		JOptionPane.showMessageDialog(pOwner, pMessage, pDialogTitle, pMessageType);
	}


	public static int showQuestionDialog(Component pOwner, String pQuestionMessage)
	{
		throw new UnsupportedOperationException("Not implemented");
	}


	public static int showQuestionDialog(Component pOwner, String pQuestionMessage, int pOptionType)
	{
		// The result is the JOptionPane constant for the button pressed, or CLOSED_OPTION when the
		// dialog is closed without a choice.
		return JOptionPane.showConfirmDialog(pOwner, pQuestionMessage, QUESTION_TITLE, pOptionType, JOptionPane.INFORMATION_MESSAGE);
	}


	public static void showWarningDialog(Component pOwner, String pWarningMsg)
	{
		throw new UnsupportedOperationException("Not implemented");
	}


	public static void showWarningDialog(Component pOwner, Throwable pThrowable)
	{
		throw new UnsupportedOperationException("Not implemented");
	}
}
