/*
 * File chooser that asks for confirmation before approving a selection naming a file that already
 * exists; its constructors only forward to JFileChooser.
 */
package com.torrorix.tools.gui;

import com.torrorix.tools.core.SnpsPrintfFormat;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public class SnpsDismissFileChooser extends JFileChooser
{


	private static final String MSG_CONFIRM_OVERWRITE_FILE = "Confirmer l'ecrasement du fichier {0} ?";


	public SnpsDismissFileChooser()
	{
		super();
	}


	public SnpsDismissFileChooser(File currentDirectory)
	{
		super(currentDirectory);
	}


	public SnpsDismissFileChooser(File currentDirectory, FileSystemView fsv)
	{
		super(currentDirectory, fsv);
	}


	public SnpsDismissFileChooser(String currentDirectoryPath)
	{
		super(currentDirectoryPath);
	}


	public SnpsDismissFileChooser(String currentDirectoryPath, FileSystemView fsv)
	{
		super(currentDirectoryPath, fsv);
	}


	public SnpsDismissFileChooser(FileSystemView fsv)
	{
		super(fsv);
	}



	@Override
    public void approveSelection()
	{
		if (getSelectedFile().exists())
		{
			// Only an explicit Cancel keeps the chooser open; OK, and also closing the question
			// dialog, which yields CLOSED_OPTION, go on to approve the selection.
			if (JOptionPane.showConfirmDialog(this, new SnpsPrintfFormat(MSG_CONFIRM_OVERWRITE_FILE).sprintf(getSelectedFile().getName()), "Question Torrorix", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.CANCEL_OPTION)
			{
				return;
			}
		}

		super.approveSelection();
	}




}
