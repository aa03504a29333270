/*
 * Stream helpers: one reads a whole text stream into a String line by line, the other copies bytes
 * from one stream to another and closes both.
 */
package com.dorvomex.sdk.llprivate;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class InputStreamUtilities {
    /**
     * Decodes with the platform default charset and ends every line with "\n", so "a\r\nb" becomes
     * "a\nb\n". An IOException yields null rather than partial text, and the input stream is not
     * closed.
     */
    public static String readAll(InputStream inStream) {
        String ret_string;
        InputStreamReader inputStreamReader = new InputStreamReader(inStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            ret_string = stringBuilder.toString();
        } catch (IOException e) {
            ret_string = null;
        }

        return ret_string;
    }

    /**
     * Copies in 2048-byte chunks through a buffer and flushes it. The finally block closes out,
     * the buffer and in, ignoring close errors, so a read or write IOException still propagates
     * after all three are closed.
     */
    public static void writeInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {
        BufferedOutputStream bufferedOutputStream = null;

        try {
            final byte[] data = new byte[2048];
            int count;
            bufferedOutputStream = new BufferedOutputStream(out);
            while ((count = in.read(data)) != -1) {
                bufferedOutputStream.write(data, 0, count);
            }
            bufferedOutputStream.flush();
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }

            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception ignored) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
