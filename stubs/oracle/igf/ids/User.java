// Stand-in for the identity directory API: a user entry.
package oracle.igf.ids;

public interface User {
  String getName();
  String getUniqueName();
  String getId();
  String getGuid();
  String getCommonId();
  String getEntityName();
  String getCanonicalName();
  String getDisplayname();
  String getFirstname();
  String getLastname();
  String getMail();
  String getSubjectName();
}
