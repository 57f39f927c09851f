/*
 * Extends SparkCommandOutProcessor for a Spark command's error stream: on finish it processes the
 * remaining buffered bytes and, if messageBuffer's text holds a Python traceback, throws with the
 * text from there on.
 */
package oracle.odi.spark;

import java.io.OutputStream;

public class SparkCommandErrProcessor extends SparkCommandOutProcessor {

    public SparkCommandErrProcessor(OutputStream streamTo) {
        super(streamTo);
    }
    @Override
    protected void processFinished() throws Exception {
        processBuffer(buf,0,count);
        String messageBody = new String(messageBuffer.array(),0,messageBuffer.position());
        int idx = messageBody.indexOf("Traceback (most recent call last)");
        if ( idx >= 0 ) {
            throw new Exception(messageBody.substring(idx));
        }
    }
}
