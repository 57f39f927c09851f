/*
 * Turns a request-body input, local or on HDFS, file or directory, into local chunk files plus a
 * total byte count. A single file is streamed by splitFileToChunks into tempDir, making files of
 * at most chunkSize bytes named prefix plus a getNextSuffix letter code. A directory's files are
 * taken as ready-made chunks filtered by prefix, and HDFS ones are first downloaded to tempDir.
 * Files are appended to the caller's chunkFiles list.
 */
package oracle.odi.runtime.rest;

import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import oracle.odi.hdfs.client.api.IOdiHDFSClient;

public class FileChunkUtil {

    /**
     * The size of the read buffer used when splitting a file into chunks
     * 1024*1024
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Returns the input length for a single file, or the summed lengths of the selected files for
     * a directory. A missing path fails with the invalid-parameter message for
     * PARAM_REQUEST_BODY_FILE. The single-file stream is closed in finally, whether or not
     * splitting succeeds.
     */
    public static long createOrGetChunkFiles(String inputPath, IOdiHDFSClient hdfsClient, String tempDir,
            String chunkPrefix, long chunkSize, List<File> chunkFiles)
            throws Exception {

        long totalChunkSize = 0;
        InputStream inputStream = null;
        try {
            // A non-null client means inputPath is an HDFS path; null means a local path.
            if (hdfsClient != null) {
                // firstly check if the hdfs path exists
                if (!hdfsClient.checkIfHDFSPathExists(inputPath)) {
                    throw new SnpsSimpleMessageException(SnpsFunctionBase.buildErrorMessage(
                            "SnpsInvokeRESTfulService.InvalidToolParameter", inputPath, //$NON-NLS-1$
                            IRestToolProvider.PARAM_REQUEST_BODY_FILE));
                }
                if (hdfsClient.isDirectory(inputPath)) {
                    // reading all files
                    totalChunkSize = getChunkFilesFromHDFSDir(inputPath, hdfsClient,
                            chunkPrefix, tempDir, chunkFiles);
                } else {
                    // The HDFS file length is used as the total chunk size.
                    long inputFileLength = hdfsClient.getLength(inputPath);
                    totalChunkSize = inputFileLength;
                    // Takes the text after the last '/': /data/in/orders.json gives orders.json,
                    // from which the default prefix orders is derived.
                    String inputFileName = inputPath.substring(inputPath
                            .lastIndexOf("/") + 1); //$NON-NLS-1$
                    inputStream = hdfsClient.getInputStream(inputPath);
                    createChunksFromInputFile(inputStream, inputFileName, inputFileLength,
                            tempDir, chunkPrefix, chunkSize, chunkFiles);
                }
            } else {
                File inputFile = new File(inputPath);
                if (!inputFile.exists()) {
                    throw new SnpsSimpleMessageException(SnpsFunctionBase.buildErrorMessage(
                            "SnpsInvokeRESTfulService.InvalidToolParameter", inputPath, //$NON-NLS-1$
                            IRestToolProvider.PARAM_REQUEST_BODY_FILE));
                }
                // Files already in a local directory are used as they are, without splitting.
                // Sub-directories, and names not starting with a non-empty chunkPrefix, are
                // skipped.
                if (inputFile.isDirectory()) {
                    File[] files = inputFile.listFiles();
                    for (File file : files) {
                        // ignore sub-directories
                        if(file.isDirectory()) {
                            continue;
                        }

                        if (!SnpsStringTools.isEmpty(chunkPrefix) && !file.getName().startsWith(chunkPrefix)) {
                            continue;
                        }

                        chunkFiles.add(file);
                        totalChunkSize += file.length();
                    }
                    // Sorts by path name, lexicographically, e.g. part1 before part2; this
                    // reorders the whole list, including entries the caller added earlier.
                    Collections.sort(chunkFiles);
                } else {
                    totalChunkSize = inputFile.length();
                    inputStream = new FileInputStream(inputFile);
                    createChunksFromInputFile(inputStream, inputFile.getName(), inputFile.length(),
                            tempDir, chunkPrefix, chunkSize, chunkFiles);
                }
            }
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
        }
        return totalChunkSize;
    }

    private static void createChunksFromInputFile(InputStream inputStream, String inputFileName, long inputLength,
                                                    String tempDir, String pChunkPrefix,
                                                    long chunkSize, List<File> chunkFiles) throws Exception {
        // The default prefix is the file name without its last extension: data.csv gives data and
        // archive.tar.gz gives archive.tar. A name without a dot is used whole, and an explicit
        // prefix replaces all this.
        int extensionIndex = inputFileName.lastIndexOf('.');
        String chunkPrefix = SnpsStringTools.isEmpty(pChunkPrefix) ?
                (extensionIndex < 0 ? inputFileName : inputFileName.substring(0, extensionIndex)) : pChunkPrefix;
        splitFileToChunks(inputStream, inputLength, chunkSize, tempDir, chunkPrefix, chunkFiles);
    }

    /**
     * Downloads each matching HDFS file into tempDir under its own name. The list keeps the order
     * listHDFSDir returned, and the total is the sum of the local copies' lengths.
     */
    private static long getChunkFilesFromHDFSDir(String hdfsDir, IOdiHDFSClient hdfsClient,
            String chunkPrefix, String tempDir,
            List<File> chunkFiles) throws Exception {
        long totalChunkSize = 0;
        List<String> hdfsfilePaths = hdfsClient.listHDFSDir(hdfsDir, false);
        for (String hdfsFilePath : hdfsfilePaths) {
            if (!SnpsStringTools.isEmpty(chunkPrefix) &&
                    !hdfsFilePath.substring(hdfsFilePath.lastIndexOf("/") + 1).startsWith(chunkPrefix)) {
                continue;
            }

            String localFileName = tempDir + File.separator
                    + hdfsFilePath.substring(hdfsFilePath.lastIndexOf("/") + 1); //$NON-NLS-1$
            hdfsClient.get(hdfsFilePath, localFileName);
            File chunkFile = new File(localFileName);
            totalChunkSize += chunkFile.length();
            chunkFiles.add(chunkFile);
        }
        return totalChunkSize;
    }

    /**
     * Writes ceil(inputFileLength / chunkSize) files. Example: 2,621,440 bytes with chunkSize
     * 1,048,576 gives 3 files, dataa and datab of 1 MiB and datac of 512 KiB. An empty input
     * creates no files.
     */
    private static void splitFileToChunks(InputStream inputStream, long inputFileLength, long chunkSize,
                                            String destinationDir, String chunkNamePrefix,
                                            List<File> chunkFiles) throws IOException {
        String chunkFileNamePrefix = destinationDir + File.separator + chunkNamePrefix;
        byte buffer[] = new byte[BUFFER_SIZE];
        // These live outside the chunk loop, so bytes still in the buffer when one chunk fills go
        // first into the next chunk.
        int bytesInBuffer = 0;
        int nextByte = 0;
        // A long counter allows splitting inputs of 2 GiB or more.
        long totalBytesOut = 0;
        int chunkFilesCount =  (int) Math.ceil((double)inputFileLength/chunkSize);

        for (int chunkCounter = 1; chunkCounter <= chunkFilesCount; chunkCounter++) {
            File file = new File(chunkFileNamePrefix + getNextSuffix(chunkCounter));

            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                long bytesOut = 0;
                boolean isEot = false;
                boolean isEof = false;
                // A chunk ends when it reaches chunkSize bytes or when all inputFileLength bytes
                // are written, whichever comes first.
                while (!isEot && !isEof) {
                    if (bytesInBuffer - nextByte == 0) {
                        nextByte = 0;
                        bytesInBuffer = readBytes(inputStream, buffer);
                    }

                    // Bounded by what remains in the buffer, at most BUFFER_SIZE, so the int cast
                    // cannot overflow even for a large chunkSize.
                    int bytesToOut = (int) Math.min(chunkSize - bytesOut, bytesInBuffer - nextByte);
                    out.write(buffer, nextByte, bytesToOut);
                    nextByte += bytesToOut;
                    bytesOut += bytesToOut;
                    totalBytesOut += bytesToOut;

                    isEot = (bytesOut >= chunkSize);
                    isEof = (totalBytesOut >= inputFileLength);
                }
            }
            chunkFiles.add(file);
        }
    }

    /**
     * Reads until read returns -1, or until the buffer is full and the zero-length request returns
     * 0. A result shorter than the buffer therefore means end of stream.
     */
    private static int readBytes(InputStream in, byte[] data) throws IOException {
        int totalBytesRead = 0;
        int bytesRead = 0;
        while ((bytesRead = in.read(data, totalBytesRead, data.length - totalBytesRead)) > 0) {
            totalBytesRead += bytesRead;
        }
        return totalBytesRead;
    }

    /*
     * Encodes n (starting at 1) as a lower case base-26 letter suffix, e.g.:
     * 1 - a, 2 - b, 26 - z, 27 - aa, 702 - zz, 703 - aaa, 18278 - zzz, 18279 - aaaa
     */

    private static String getNextSuffix(int n) {
        StringBuilder sb = new StringBuilder();

        // The letter count is floor(log26(25 * (n + 1))). For n = 26, log26(675) ≈ 1.9996 gives
        // one letter; for n = 27, log26(700) ≈ 2.01 gives two.
        int x = n + 1;
        int quantity = 25 * x;
        double logConstant = Math.log(26);
        double product = Math.log(quantity) / logConstant;
        int iterations = (int) Math.floor(product);

        char[] buf = new char[iterations];

        // Fills letters from the right. For n = 28: 27 % 26 = 1 gives 'B' and leaves n = 1, then 0
        // gives 'A'. After lowercasing, the result is "ab".
        for (int i = iterations - 1; i >= 0; --i) {
            n--; // digits are 1-based: 1 maps to 'a'
            buf[i] = (char) ('A' + (n % 26));
            n /= 26;
        }

        sb.append(buf);

        return sb.toString().toLowerCase();
    }
}
