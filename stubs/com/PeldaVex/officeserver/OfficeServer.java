/*
 * Stand-in for the office server's side of the app's own TCP file protocol (the program the app
 * reaches through FileTransfer.UploadDataZip, DownloadDataZip, DownloadDataZipW,
 * DownloadDataPictureList and DownloadDataPicture; see shared/exchange.md, section 3.2). It is not
 * part of the app. It listens on 127.0.0.1 and works from one folder:
 *   ":NAME" + '\n' then bytes  - an upload: the bytes up to the client's close are stored as
 *                                <folder>/<basename of NAME>; nothing is sent back.
 *   any other line            - a download: <folder>/<line> (NKT_<id>.zip, UKT_, TKT_, PKT_<id>.lst,
 *                                <id>/<picture>) is sent at once and the connection is closed; with
 *                                no such file the connection is closed with nothing sent.
 * Start: java -cp target/classes com.PeldaVex.officeserver.OfficeServer [port (13002; 0 = free)] [folder (.)]
 */
package com.PeldaVex.officeserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OfficeServer implements Closeable {

    private final File folder;
    private final ServerSocket server;

    public OfficeServer(int port, File folder) throws IOException {
        folder.mkdirs();
        this.folder = folder.getCanonicalFile();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "office-server-" + getPort());
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "office-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            // The header is read byte by byte: the upload's data follows in the same stream.
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n') {
                if (b != '\r') line.write(b);
            }
            String request = line.toString(StandardCharsets.UTF_8.name());
            if (request.startsWith(":")) {
                File target = inside(new File(request.substring(1).replace('\\', '/')).getName());
                if (target == null) return;
                File part = new File(target.getPath() + ".part");
                try (OutputStream file = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) file.write(buf, 0, n);
                }
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                log("received " + target.getName() + " (" + target.length() + " bytes)");
            } else {
                File source = inside(request);
                if (source != null && source.isFile()) {
                    out.write(Files.readAllBytes(source.toPath()));
                    out.flush();
                    log("sent " + request);
                } else {
                    log("no file " + request);
                }
            }
        } catch (IOException e) {
            log("connection failed: " + e);
        }
    }

    /** The file under the folder that a name points at, or null for a name that leaves it. */
    private File inside(String name) throws IOException {
        if (name.isEmpty()) return null;
        File f = new File(folder, name).getCanonicalFile();
        return f.getPath().startsWith(folder.getPath() + File.separator) ? f : null;
    }

    private static void log(String text) {
        System.out.println("office-server: " + text);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 13002;
        File folder = new File(args.length > 1 ? args[1] : ".");
        OfficeServer office = new OfficeServer(port, folder);
        log("listening on 127.0.0.1:" + office.getPort() + ", folder " + office.folder);
        Thread.currentThread().join();
    }
}
