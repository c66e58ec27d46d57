package vin.Class;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Sends a file to the server on its file port (the callers use GLOBAL_PORT + 1). The real wire
 * format is not known; this is the plainest one: the tag as one text line
 * (println, default charset, as the line protocol), then the file's raw bytes, then the connection
 * is closed, which marks the end of the file. Nothing is read back.
 */
public class SendFileToSk1 {

    /**
     * Returns true once the file has been written to the socket; a connection or read failure
     * throws IOException.
     */
    public boolean sendFile(String tag, File file, String serverHost, int serverPort) throws IOException {
        try (Socket s = new Socket(serverHost, serverPort);
                BufferedInputStream d = new BufferedInputStream(new FileInputStream(file))) {
            BufferedOutputStream outStream = new BufferedOutputStream(s.getOutputStream());
            // Autoflush makes println push the tag through outStream before the file bytes, so the
            // tag line arrives first.
            PrintWriter put = new PrintWriter(outStream, true);
            // println ends the tag with the platform line separator: "\r\n" on Windows and "\n"
            // elsewhere.
            put.println(tag);
            byte buffer[] = new byte[1024];
            int read = 0;
            while ((read = d.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
            }
            // This flush is required: bytes still in outStream's buffer would be lost when the
            // socket closes, because closing the socket does not flush it.
            outStream.flush();
        }
        // false is never returned; an I/O failure leaves as an IOException.
        return true;
    }
}
