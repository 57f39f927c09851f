// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): a configuration property.
package oracle.wsm.policy.model;

public interface IProperty {
  enum CONTENT_TYPE_ENUM { required, optional, constant }

  String getName();
  String getDefaultValue();
  String getDescription();
  CONTENT_TYPE_ENUM getContentType();
}
