package oracle.odi.core.service.navigation;

/**
 * Read and write access to a template's language and technology strings and its seeded flag.
 */
public interface IKMTemplateNavData {
    String getLanguage();
    void setLanguage(String language);

    String getTechnology();
    void setTechnology(String technology);

    boolean isSeeded();
    void setSeeded(boolean seeded);
}
