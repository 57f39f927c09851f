package oracle.odi.core.service.navigation;

import java.util.List;

/**
 * Exposes a list of qualifying name strings, with no setter.
 */
public interface IQualifyingNamesNavData {
    List<String> getQualifyingNames();
}
