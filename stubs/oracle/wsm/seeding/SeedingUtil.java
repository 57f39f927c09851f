// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): reads the seed artifact jars (path to bytes).
package oracle.wsm.seeding;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SeedingUtil {
  private SeedingUtil() {
  }

  public static Map<String, byte[]> loadArtifactJars(List<String> pPaths) throws IOException {
    Map<String, byte[]> result = new LinkedHashMap<String, byte[]>();
    for (String path : pPaths) {
      result.put(path, Files.readAllBytes(new File(path).toPath()));
    }
    return result;
  }
}
