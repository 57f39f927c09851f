package oracle.odi.core.service.navigation;

import oracle.ogg.domain.OggMapping;

/**
 * Read and write access to a mapping's type, using OggMapping.OggMappingType.
 */
public interface IOggMappingNavData {
    OggMapping.OggMappingType getOggMappingType();
    void setOggMappingType(OggMapping.OggMappingType oggMappingType);
}
