/*
 * Decrypts a file once into memory and serves it from a loopback socket on a background thread.
 * The caller builds the server, calls start(), gives getUrl() to the player and later calls
 * stop(). Every connection gets the same header and bytes, whatever it asked for.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Serves one encrypted mp3, decrypted in memory, over HTTP on 127.0.0.1 so that MediaPlayer can
 * play it from getUrl() without a plain copy on the storage. Every request gets the whole file.
 */
public class AndroidEncryptedMP3LocalHTTPServer implements Runnable {

    private final byte[] mp3Bytes;
    private final ServerSocket serverSocket;

    public AndroidEncryptedMP3LocalHTTPServer(Context mContext, String encryptedFilePath) throws IOException {
        // The whole decrypted file stays in this array for the server's lifetime, so memory use
        // equals the file size.
        mp3Bytes = new EncryptDecryptUtils(mContext).decodeFile(encryptedFilePath, mContext);
        // Port 0 lets the system pick a free port, with a backlog of 8 pending connections.
        // Binding to the loopback address keeps the port reachable from this device only.
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
    }

    public void start() {
        // The socket is already bound in the constructor, so getUrl() gives a usable port even
        // before this runs.
        new Thread(this).start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/audio.mp3";
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            Utils.Loge("AndroidEncryptedMP3LocalHTTPServer", e.toString());
        }
    }

    @Override
    public void run() {
        // Runs until stop() closes the socket, which ends accept() with an exception.
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // The request is read up to its blank line and not looked at.
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String line = in.readLine();
                // Stops at the empty line that ends the request headers, or at end of stream if
                // the client closes first.
                while (line != null && !line.isEmpty()) {
                    line = in.readLine();
                }
                OutputStream out = socket.getOutputStream();
                // The length is the decrypted size; for example, a 1048576-byte file is sent with
                // "Content-Length: 1048576".
                String header = "HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: " + mp3Bytes.length
                        + "\r\nConnection: close\r\n\r\n";
                out.write(header.getBytes("US-ASCII"));
                out.write(mp3Bytes);
                out.flush();
                // Closing after each response matches the "Connection: close" header, so each
                // request needs a new connection.
                socket.close();
            } catch (IOException e) {
                // After stop(), accept() throws, this logs it, and the loop test then sees the
                // closed socket and ends the thread.
                Utils.Loge("AndroidEncryptedMP3LocalHTTPServer", e.toString());
            }
        }
    }
}
