// Stand-in for the identity directory API: user queries.
package oracle.igf.ids;

public interface UserManager {
  User searchUser(String pName, ReadOptions pOptions) throws IDSException;
}
