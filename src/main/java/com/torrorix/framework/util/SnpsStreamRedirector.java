package com.torrorix.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream, in its own thread (start) or in the caller's
 * (run), until the end of the input; the input is then closed.
 */
public class SnpsStreamRedirector extends Thread {

    private static final int DEFAULT_BUFFER_SIZE = 4096;

    private InputStream mInput;

    private OutputStream mOutput;

    private int mBufferSize;

    private boolean mFlush;

    private boolean mCloseOutput;

    /**
     * Copies, then closes both streams.
     */
    public SnpsStreamRedirector(InputStream pInput, OutputStream pOutput) {
        this(pInput, pOutput, DEFAULT_BUFFER_SIZE, false, true);
    }

    /**
     * @param pBufferSize the size of the copy buffer.
     * @param pFlush true to flush the output after each block.
     * @param pCloseOutput true to close the output at the end (false for System.out).
     */
    public SnpsStreamRedirector(InputStream pInput, OutputStream pOutput, int pBufferSize, boolean pFlush,
            boolean pCloseOutput) {
        mInput = pInput;
        mOutput = pOutput;
        mBufferSize = pBufferSize;
        mFlush = pFlush;
        mCloseOutput = pCloseOutput;
    }

    public void run() {
        // The buffer size must be positive: with an empty buffer, read returns 0 and the loop
        // never reaches the end of the input.
        byte[] buffer = new byte[mBufferSize];
        try {
            try {
                int count;
                while ((count = mInput.read(buffer)) != -1) {
                    mOutput.write(buffer, 0, count);
                    if (mFlush) {
                        mOutput.flush();
                    }
                }
                // The output is flushed once more at the end even without per-block flushing, so a
                // stream left open has received everything.
                mOutput.flush();
            } finally {
                // The input is closed even when the copy fails. The output is closed only when
                // asked, so a shared stream such as System.out stays usable.
                mInput.close();
                if (mCloseOutput) {
                    mOutput.close();
                }
            }
        } catch (IOException e) {
            // run cannot declare IOException. In a started thread the exception ends that thread;
            // in a direct call it reaches the caller.
            throw new RuntimeException(e);
        }
    }
}
