// Stand-in for the JDK 8 internal base64 decoder (removed in JDK 9): java.util.Base64's MIME decoder.
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
  public byte[] decodeBuffer(String pText) throws IOException {
    try {
      return Base64.getMimeDecoder().decode(pText);
    } catch (IllegalArgumentException e) {
      throw new IOException(e);
    }
  }
}
