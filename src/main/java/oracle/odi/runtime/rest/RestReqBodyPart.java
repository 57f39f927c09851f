/*
 * Describes one part of a request body: a name with either a text value or an input stream, and an
 * optional content type. The four constructors cover each pairing of text or stream, with or
 * without a content type. Each constructor sets only its own fields and leaves the other value
 * field null.
 */
package oracle.odi.runtime.rest;

import java.io.InputStream;

public class RestReqBodyPart {

    private String mBodyPartName;
    /**
     * Set by the text constructors; stays null when the part is built from a stream.
     */
    private String mBodyPartValue;
    /**
     * Set by the stream constructors; this class holds the stream but does not open, read or close
     * it.
     */
    private InputStream mBodyPartInputStream;
    /**
     * Null when one of the two-argument constructors is used.
     */
    private String mBodyPartContentType;

    public RestReqBodyPart(String bodyPartName, String bodyPartValue) {
        this.setBodyPartName(bodyPartName);
        this.setBodyPartValue(bodyPartValue);
    }

    public RestReqBodyPart(String bodyPartName, InputStream bodyPartInputStream) {
        this.setBodyPartName(bodyPartName);
        this.setBodyPartInputStream(bodyPartInputStream);
    }

    public RestReqBodyPart(String bodyPartName, String bodyPartValue, String bodyPartContentType) {
        this.setBodyPartName(bodyPartName);
        this.setBodyPartValue(bodyPartValue);
        this.setBodyPartContentType(bodyPartContentType);
    }

    public RestReqBodyPart(String bodyPartName, InputStream bodyPartInputStream, String bodyPartContentType) {
        this.setBodyPartName(bodyPartName);
        this.setBodyPartInputStream(bodyPartInputStream);
        this.setBodyPartContentType(bodyPartContentType);
    }

    public String getBodyPartName() {
        return mBodyPartName;
    }

    public void setBodyPartName(String pBodyPartName) {
        this.mBodyPartName = pBodyPartName;
    }

    public String getBodyPartValue() {
        return mBodyPartValue;
    }

    public void setBodyPartValue(String pBodyPartValue) {
        this.mBodyPartValue = pBodyPartValue;
    }

    public InputStream getBodyPartInputStream() {
        return mBodyPartInputStream;
    }

    /**
     * Does not clear the text value, so after this call both value fields can be set at once.
     */
    public void setBodyPartInputStream(InputStream bodyPartInputStream) {
        this.mBodyPartInputStream = bodyPartInputStream;
    }

    public String getBodyPartContentType() {
        return mBodyPartContentType;
    }

    public void setBodyPartContentType(String pBodyPartContentType) {
        this.mBodyPartContentType = pBodyPartContentType;
    }

}
