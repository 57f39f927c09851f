/*
 * Writes the tree that an SVNKit update sends into plain files under a root directory. addDir
 * creates directories and addFile creates empty files. The applyTextDelta, textDeltaChunk and
 * textDeltaEnd calls then stream each file's content through one shared delta processor. Property
 * changes, deletions, absent entries and close events are ignored, and closeEdit returns no commit
 * info.
 */
package oracle.odi.core.service.vcs.svn.adapter.impl;

import java.io.File;
import java.io.OutputStream;

import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.diff.SVNDeltaProcessor;
import org.tmatesoft.svn.core.io.diff.SVNDiffWindow;
import org.tmatesoft.svn.core.internal.wc.SVNErrorManager;

/**
 * Editor of an export: writes the directories and files an update sends under the export root
 * directory, without any working copy administration.
 */
public class OdiSvnKitExportEditor implements ISVNEditor {
	private final File rootDirectory;
	/**
	 * One processor serves all files; it holds the state of the file being written from
	 * applyTextDelta to textDeltaEnd, so the deltas of one file must end before the next file's
	 * begin.
	 */
	private final SVNDeltaProcessor deltaProcessor = new SVNDeltaProcessor();

	public OdiSvnKitExportEditor(File rootDirectory) {
		this.rootDirectory = rootDirectory;
	}

	public void targetRevision(long revision) throws SVNException {
	}

	public void openRoot(long revision) throws SVNException {
	}

	public void addDir(String path, String copyFromPath, long copyFromRevision) throws SVNException {
		// Paths are relative to the export root; mkdirs also creates missing parents, and an
		// existing directory is accepted rather than reported.
		File newDir = new File(rootDirectory, path);
		if (!newDir.exists() && !newDir.mkdirs()) {
			SVNErrorManager.error(SVNErrorMessage.create(SVNErrorCode.IO_ERROR,
					"error: failed to add the directory ''{0}''.", newDir), null);
		}
	}

	public void openDir(String path, long revision) throws SVNException {
	}

	public void changeDirProperty(String name, SVNPropertyValue value) throws SVNException {
	}

	public void addFile(String path, String copyFromPath, long copyFromRevision) throws SVNException {
		File file = new File(rootDirectory, path);
		// An existing file is an error rather than being overwritten, so the export root must not
		// already hold the tree's files.
		if (file.exists()) {
			SVNErrorManager.error(SVNErrorMessage.create(SVNErrorCode.IO_ERROR,
					"error: exported file ''{0}'' already exists!", file), null);
		}
		try {
			file.createNewFile();
		} catch (java.io.IOException e) {
			SVNErrorManager.error(SVNErrorMessage.create(SVNErrorCode.IO_ERROR,
					"error: cannot create new file ''{0}''", file), e, null);
		}
	}

	public void openFile(String path, long revision) throws SVNException {
	}

	public void changeFileProperty(String path, String name, SVNPropertyValue value) throws SVNException {
	}

	public void applyTextDelta(String path, String baseChecksum) throws SVNException {
		// A null base file makes the processor apply the delta to empty content, so the target
		// receives the full text; false turns off checksum computing.
		deltaProcessor.applyTextDelta((File) null, new File(rootDirectory, path), false);
	}

	public OutputStream textDeltaChunk(String path, SVNDiffWindow diffWindow) throws SVNException {
		return deltaProcessor.textDeltaChunk(diffWindow);
	}

	public void textDeltaEnd(String path) throws SVNException {
		deltaProcessor.textDeltaEnd();
	}

	public void closeFile(String path, String textChecksum) throws SVNException {
	}

	public void closeDir() throws SVNException {
	}

	public void deleteEntry(String path, long revision) throws SVNException {
	}

	public void absentDir(String path) throws SVNException {
	}

	public void absentFile(String path) throws SVNException {
	}

	/**
	 * An export commits nothing, so there is no commit info to return.
	 */
	public SVNCommitInfo closeEdit() throws SVNException {
		return null;
	}

	public void abortEdit() throws SVNException {
	}
}
