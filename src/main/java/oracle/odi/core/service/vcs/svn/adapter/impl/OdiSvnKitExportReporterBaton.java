package oracle.odi.core.service.vcs.svn.adapter.impl;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.ISVNReporter;
import org.tmatesoft.svn.core.io.ISVNReporterBaton;

/**
 * Reports an empty working copy at the export revision, so that an update sends the whole tree
 * of that revision to the export editor.
 */
public class OdiSvnKitExportReporterBaton implements ISVNReporterBaton {
	private final long exportRevision;

	public OdiSvnKitExportReporterBaton(long exportRevision) {
		this.exportRevision = exportRevision;
	}

	@Override
	public void report(ISVNReporter reporter) throws SVNException {
		try {
			// The empty path is the update target itself. startEmpty true reports nothing present,
			// so every entry of exportRevision is sent at infinite depth.
			reporter.setPath("", null, exportRevision, SVNDepth.INFINITY, true);
			reporter.finishReport();
		} catch (SVNException e) {
			// The report is ended on the reporter before the same exception is rethrown unchanged.
			reporter.abortReport();
			throw e;
		}
	}
}
