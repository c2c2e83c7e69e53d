/*
 * Static helpers that stream bytes from a file or URL into a stream, a file or a string, using
 * 4096-byte buffers. Failures are printed as stack traces and swallowed, so callers get no signal
 * of failure except the empty string that getResult returns and the file that a failed download
 * leaves missing.
 */
package de.ralririx.minigame.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtil {

    /**
     * Closes only the input file. The caller keeps ownership of output and must flush or close it.
     */
    public static void copy(File file, OutputStream output) {
        InputStream input = null;
        try {
            try {
                input = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at end of file. Writing only bytesRead bytes stops a short final
                // chunk from copying old buffer contents.
                while ((bytesRead = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, bytesRead);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if(input != null) {
                    input.close();
                }
            }
        } catch (IOException ignore) {}
    }

    public static String getResult(String uri) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new URL(uri).openStream()))) {

            String inputLine;
            StringBuilder sb = new StringBuilder();
            // readLine strips each line ending and a newline is appended instead, so CR/LF endings
            // come back as LF and any non-empty result ends with a newline.
            while ((inputLine = in.readLine()) != null)
                sb.append(inputLine).append("\n");

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void copy(File in, File out) {
        try {
            FileOutputStream outputStream = new FileOutputStream(out);
            copy(in, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void download(String remoteURL, File to) {
        try {
            // Creates only the immediate parent directory. For a bare file name getParentFile
            // returns null, and the resulting exception is caught and printed below.
            to.getParentFile().mkdir();
            URL url = new URL(remoteURL);
            URLConnection conn = url.openConnection();
            InputStream is = conn.getInputStream();
            try (is; FileOutputStream outputStream = new FileOutputStream(to)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1)
                {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // A partly written file must not pass for a download.
                to.delete();
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manual check that fetches a page and prints its body.
     */
    public static void main(String[] args) {
        System.out.println(getResult("http://example.com"));
    }


}
