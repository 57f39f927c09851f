/*
 * Holds the settings for reaching one Git repository: an authentication kind from a fixed enum and
 * a local directory, plus the URL, credentials, certificate and proxy settings inherited from the
 * generic repository info. The enum's short names are indexed in a static map, so a stored string
 * can be turned back into a kind, with UNKNOWN as the fallback. equals checks the connection name,
 * kind, URL and directory, then only the extra settings that matter for that kind.
 */
package oracle.odi.core.service.vcs.git.adapter.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;

public class OdiGitRepositoryInfo extends OdiVcsRepositoryInfo
{
	/**
	 * Each constant carries a short name that serves as its lookup key and its toString value, a
	 * URL pattern to show users, and a display label; UNKNOWN has no URL pattern.
	 */
	public enum GIT_AUTH_TYPE
	{
		HTTP_BASIC("basic", "http://<host>[:<port>]/<git-repository>", "Http Basic"),
		HTTPS_SSL("ssl", "https://<host>[:<port>]/<git-repository>", "SSL"),
		GIT_BASIC("git", "git://<host>[:<port>]/<git-repository>", "Git Basic"),
		GIT_SSH("ssh", "ssh://<username>@<host>[:<port>]/<disk-path-of-git-repo>", "SSH"),
		FILE("file", "file://<disk-path-of-git-repo>", "File based"),
		UNKNOWN("unknown", null, "Unknown");

		private String authTypeName;
		private String urlFormat;
		private String authTypeDisplayName;

		GIT_AUTH_TYPE(String _name, String _urlFormat, String _authTypeDisplayName)
		{
			authTypeName = _name;
			urlFormat = _urlFormat;
			authTypeDisplayName = _authTypeDisplayName;
		}

		public String getName()
		{
			return authTypeName;
		}

		public String getUrlFormat()
		{
			return urlFormat;
		}

		public String getDisplayName()
		{
			return authTypeDisplayName;
		}

		public String toString()
		{
			return getName();
		}

		/**
		 * Looks up the exact string, so the match is case-sensitive and untrimmed: "ssh" gives
		 * GIT_SSH, while "SSH", " ssh", null and blank input all give UNKNOWN.
		 */
		public static GIT_AUTH_TYPE getAuthType(String _type)
		{
			if ((_type == null) || ("".equals(_type.trim())))
			{
				return UNKNOWN;
			}

			if (authTypes.containsKey(_type))
			{
				return authTypes.get(_type);
			}

			return UNKNOWN;
		}
	}

	/**
	 * Filled once by the static block below. UNKNOWN is left out, so its name resolves only
	 * through the fallback in getAuthType.
	 */
	private static Map<String, GIT_AUTH_TYPE> authTypes = new HashMap<String, GIT_AUTH_TYPE>();

	static
	{
		authTypes.put(GIT_AUTH_TYPE.HTTP_BASIC.getName(), GIT_AUTH_TYPE.HTTP_BASIC);
		authTypes.put(GIT_AUTH_TYPE.HTTPS_SSL.getName(), GIT_AUTH_TYPE.HTTPS_SSL);
		authTypes.put(GIT_AUTH_TYPE.GIT_BASIC.getName(), GIT_AUTH_TYPE.GIT_BASIC);
		authTypes.put(GIT_AUTH_TYPE.GIT_SSH.getName(), GIT_AUTH_TYPE.GIT_SSH);
		authTypes.put(GIT_AUTH_TYPE.FILE.getName(), GIT_AUTH_TYPE.FILE);
	}

	private GIT_AUTH_TYPE authenticationType;
	private transient File gitDirectory;

	public File getRepoDirectory()
	{
		return gitDirectory;
	}

	public void setRepoDirectory(File gitDirectory)
	{
		this.gitDirectory = gitDirectory;
	}

	public GIT_AUTH_TYPE getAuthenticationType()
	{
		return authenticationType;
	}

	public void setAuthenticationType(GIT_AUTH_TYPE authenticationType)
	{
		this.authenticationType = authenticationType;
	}

	/**
	 * Builds a fresh instance through the setters rather than super.clone, carrying over the
	 * credentials and proxy settings along with the kind and directory.
	 */
	public OdiGitRepositoryInfo clone()
	{
		OdiGitRepositoryInfo repoInfo = new OdiGitRepositoryInfo();

		repoInfo.authenticationType = authenticationType;
		repoInfo.setRepositoryUrl(getRepositoryUrl());
		repoInfo.setUserName(getUserName());
		repoInfo.setUserPassword(getUserPassword());
		repoInfo.setPrivateKeyFile(getPrivateKeyFile());
		repoInfo.setPassPhrase(getPassPhrase());
		repoInfo.gitDirectory = gitDirectory;
		repoInfo.setConnectionName(getConnectionName());
		repoInfo.setCertificatePath(getCertificatePath());
		repoInfo.setCertPassPhrase(getCertPassPhrase());
		repoInfo.setProxyUrl(getProxyUrl());
		repoInfo.setProxyPort(getProxyPort());
		repoInfo.setProxyUserName(getProxyUserName());
		repoInfo.setProxyUserPassword(getProxyUserPassword());

		return repoInfo;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof OdiGitRepositoryInfo))
		{
			return false;
		}

		// A non-null connection name that differs from the other's ends the check. If this
		// object's name is null, the other's name is not looked at. Matching names still go on to
		// the attribute checks.
		OdiGitRepositoryInfo other = (OdiGitRepositoryInfo) obj;

		// First compare the given connection info
		if ((getConnectionName() != null) && (!getConnectionName().equals(other.getConnectionName())))
		{
			return false;
		}

		// Else compare the individual attributes
		if (authenticationType != other.authenticationType)
		{
			return false;
		}

		if (!getRepositoryUrl().equals(other.getRepositoryUrl()))
		{
			return false;
		}

		if (!Objects.equals(gitDirectory, other.gitDirectory))
		{
			return false;
		}

		// In the cases below, each pair of null/non-null tests acts like Objects.equals. Passwords
		// and pass phrases are not compared. GIT_BASIC, FILE and UNKNOWN fall to default, so for
		// them only kind, URL and directory decide.
		switch (authenticationType)
		{
		case HTTP_BASIC:
			if (!getUserName().equals(other.getUserName()))
			{
				return false;
			}

			if ((getProxyUrl() != null) && (!getProxyUrl().equals(other.getProxyUrl())))
			{
				return false;
			}
			if ((getProxyUrl() == null) && (other.getProxyUrl() != null))
			{
				return false;
			}
			if ((getProxyUserName() != null) && (!getProxyUserName().equals(other.getProxyUserName())))
			{
				return false;
			}
			if ((getProxyUserName() == null) && (other.getProxyUserName() != null))
			{
				return false;
			}
			break;
		case GIT_SSH:
			if (!Objects.equals(getUserName(), other.getUserName()))
			{
				return false;
			}

			// Process priv key compares
			if ((getPrivateKeyFile() != null) && (other.getPrivateKeyFile() != null))
			{
				// Key files match by path string: both null is equal, one null is not, and two
				// File objects naming the same path are equal.
				if (!Objects.equals(getPrivateKeyFile().getPath(), other.getPrivateKeyFile().getPath()))
				{
					return false;
				}
			}
			else if (getPrivateKeyFile() != null || other.getPrivateKeyFile() != null)
			{
				return false;
			}
			break;
		case HTTPS_SSL:
			if (!Objects.equals(getUserName(), other.getUserName()))
			{
				return false;
			}

			// Besides the user name, SSL entries must agree on the certificate path, proxy URL and
			// proxy user; the certificate pass phrase is not compared.
			if ((getCertificatePath() != null) && (!getCertificatePath().equals(other.getCertificatePath())))
			{
				return false;
			}
			if ((getCertificatePath() == null) && (other.getCertificatePath() != null))
			{
				return false;
			}
			if ((getProxyUrl() != null) && (!getProxyUrl().equals(other.getProxyUrl())))
			{
				return false;
			}
			if ((getProxyUrl() == null) && (other.getProxyUrl() != null))
			{
				return false;
			}
			if ((getProxyUserName() != null) && (!getProxyUserName().equals(other.getProxyUserName())))
			{
				return false;
			}
			if ((getProxyUserName() == null) && (other.getProxyUserName() != null))
			{
				return false;
			}
			break;
		default:
			break;
		}

		return true;
	}
}
