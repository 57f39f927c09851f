/*
 * Holds one entry of a Git history listing: a revision with its parent revisions, a change type,
 * the earlier path and revision for a rename, and nearby branches and tags, added to the name,
 * author, message, date and path inherited from the generic version info. Setters store values as
 * given, except setType, which turns Git change names into ChangeType names.
 */
package oracle.odi.core.service.vcs.git.adapter.impl;

import java.util.Set;

import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.git.utils.OdiGitUtils;

public class OdiGitVersionInfo extends OdiVersionInfo
{
	private String revision;
	private String type;
	private String oldPath;
	private String oldRevision;
	private Set<String> parentRevisions;
	private Set<String> branches;
	private Set<String> precedingTags;
	private Set<String> followingTags;

	public Set<String> getParentRevisions()
	{
		return parentRevisions;
	}

	public void setParentRevisions(Set<String> parentRevisions)
	{
		this.parentRevisions = parentRevisions;
	}

	public static enum ChangeType
	{
		Added, Modified, Deleted, Renamed_Moved, Restored;
	}

	/**
	 * Copies the inherited name, author, ODI user, message, date and path plus revision, type and
	 * old path and revision; the parent, branch and tag sets are not set on the copy.
	 */
	public OdiGitVersionInfo clone()
	{
		OdiGitVersionInfo vInfo = new OdiGitVersionInfo();

		vInfo.name = name;
		vInfo.authorName = authorName;
		vInfo.odiUserName = odiUserName;
		vInfo.revision = revision;
		vInfo.message = message;
		vInfo.date = date;
		vInfo.type = type;
		vInfo.path = path;
		vInfo.oldPath = oldPath;
		vInfo.oldRevision = oldRevision;

		return vInfo;
	}

	public String toString()
	{
		// Renders name, Revision[rev] by: author (ODI User: user) [date] with msg: "text", then a
		// tab-indented line with type, path and parents; old path, tags and branches are appended
		// only when present and non-empty.
		StringBuffer sb = new StringBuffer(name + ", Revision[" + revision);
		sb.append("] by: " + authorName);
		sb.append(" (ODI User: " + odiUserName);
		sb.append(") [" + date + "] with msg: \"" + message);
		sb.append("\"\n\tType: " + type);
		sb.append(", Path: " + path);
		sb.append(", Parent Revisions[" + parentRevisions + "]");
		if (oldPath != null)
		{
			sb.append(" (from " + oldPath + " old revision " + oldRevision + ")");
		}
		if ((precedingTags != null) && (!precedingTags.isEmpty()))
		{
			sb.append(" Preceding Tags " + precedingTags);
		}
		if ((followingTags != null) && (!followingTags.isEmpty()))
		{
			sb.append(" Following Tags " + followingTags);
		}
		if ((branches != null) && (!branches.isEmpty()))
		{
			sb.append(" Branches " + branches);
		}

		return sb.toString();
	}

	public void setRevisionFromString(String revision)
	{
		setRevision(revision);
	}

	public void setRevision(String revision)
	{
		this.revision = revision;
	}

	/**
	 * Maps ADD, MODIFY, DELETE, RENAME and COPY to Added, Modified, Deleted, Renamed_Moved and
	 * Restored, matching case exactly; any other string, such as "add", is stored as given, and
	 * null throws NullPointerException in the string switch.
	 */
	public void setType(String type)
	{
		switch (type)
		{
			case "ADD" :
				this.type = ChangeType.Added.name();
				break;
			case "MODIFY" :
				this.type = ChangeType.Modified.name();
				break;
			case "DELETE" :
				this.type = ChangeType.Deleted.name();
				break;
			case "RENAME" :
				this.type = ChangeType.Renamed_Moved.name();
				break;
			case "COPY" :
				this.type = ChangeType.Restored.name();
				break;
			default :
				this.type = type;
				break;
		}
	}

	public void setOldPath(String oldPath)
	{
		this.oldPath = oldPath;
	}

	public void setOldRevision(String oldRevision)
	{
		this.oldRevision = oldRevision;
	}

	public String getRevisionAsString()
	{
		return getRevision();
	}

	public String getRevision()
	{
		return revision;
	}

	public String getType()
	{
		return type;
	}

	public String getOldPath()
	{
		return oldPath;
	}

	public String getOldRevision()
	{
		return oldRevision;
	}

	/**
	 * Derives the ODI path from the stored path through OdiGitUtils each time it is called, rather
	 * than keeping a field.
	 */
	public String getOdiPath()
	{
		return OdiGitUtils.getOdiObjectPath(path, true);
	}

	public Set<String> getBranches()
	{
		return branches;
	}

	public void setBranches(Set<String> branches)
	{
		this.branches = branches;
	}

	public Set<String> getPrecedingTags()
	{
		return precedingTags;
	}

	public void setPrecedingTags(Set<String> precedingTags)
	{
		this.precedingTags = precedingTags;
	}

	public Set<String> getFollowingTags()
	{
		return followingTags;
	}

	public void setFollowingTags(Set<String> followingTags)
	{
		this.followingTags = followingTags;
	}
}
