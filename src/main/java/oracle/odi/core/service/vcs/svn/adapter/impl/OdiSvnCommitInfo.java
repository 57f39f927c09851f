/*
 * Carries the result of one SVN commit: author, revision, date, an int type and an optional full
 * error message. The setters and getters back the generic commit-info accessors with fields held
 * here, and toString joins them into one readable line for logs.
 */
package oracle.odi.core.service.vcs.svn.adapter.impl;

import java.util.Date;

import oracle.odi.core.service.vcs.generic.OdiVcsCommitInfo;

public class OdiSvnCommitInfo extends OdiVcsCommitInfo {
	private String authorName;
	/**
	 * Stays -1 until setType is called, so -1 means no type was recorded.
	 */
	private int type = -1;
	private Date date;
	private long revision;
	private String fullErrorMessage;

	@Override
	public void setAuthor(String authorName) {
		this.authorName = authorName;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setDate(Date date) {
		this.date = date;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public void setFullErrorMessage(String fullErrorMessage) {
		this.fullErrorMessage = fullErrorMessage;
	}

	@Override
	public String getAuthor() {
		return authorName;
	}

	public long getRevision() {
		return revision;
	}

	public String getFullErrorMessage() {
		return fullErrorMessage;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		// Example: revision 42, author "u1" and no error message give "ODI Commit Info: Revision
		// [42] by Author: 'u1' at: " followed by the date. The type is printed only on the added
		// error line.
		StringBuffer sb = new StringBuffer();

		sb.append("ODI Commit Info: Revision [" + this.revision
				+ "] by Author: '" + this.authorName + "' at: " + this.date);

		if (this.fullErrorMessage != null) {
			sb.append("\nError Message [Type: " + this.type + "]: "
					+ fullErrorMessage);
		}

		return sb.toString();
	}

}
