package oracle.odi.core.service.navigation;

import java.util.List;

/**
 * Exposes a list of MarkerNavData and defines a three-value TreeDisplay enum.
 */
public interface IMarkerNavData {
    enum TreeDisplay {
        LEFT,
        RIGHT,
        NEVER
    }

    List<MarkerNavData> getMarkerNavData();
}
