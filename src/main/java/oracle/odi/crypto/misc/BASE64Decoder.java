package oracle.odi.crypto.misc;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

/**
 * Decodes Base64 text (RFC 2045; line breaks and other characters outside the alphabet are skipped).
 */
public class BASE64Decoder {

    public BASE64Decoder() {
    }

    /**
     * Decodes the Base64 text.
     * @throws IOException if the text is not Base64
     */
    public byte[] decodeBuffer(String pText) throws IOException {
        // Whitespace passes this check. Any other character outside the alphabet is rejected here,
        // although decodeBase64 alone would skip it.
        if (!Base64.isBase64(pText)) {
            throw new CEFormatException("Not Base64 text");
        }
        return Base64.decodeBase64(pText);
    }
}
