// Stand-in for the identity directory API: an identity directory (a directory server, not built in here).
package oracle.igf.ids;

public interface IdentityDirectory {
  UserManager getUserManager();
}
