/*
 * Stand-in for the usage (CRM) server the applet posts its usage data to; that server is the maker's and
 * can't be had. It listens on 127.0.0.1, prints each POST it gets ("[crm] POST <path> <body>") and records
 * its body, and answers every request with a plain HTTP 200 status and no content.
 * Run: java -cp target/classes crm.Receiver <port>
 */
package crm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Receiver implements AutoCloseable {

  private final ServerSocket server;
  /** The body of each POST received, in order. */
  public final List<String> posts = new ArrayList<>();

  /** Starts listening on the port (0: a free one). */
  public Receiver(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread thread = new Thread(() -> {
      while (!server.isClosed()) {
        try (Socket socket = server.accept()) {
          receive(socket);
        } catch (IOException e) {
          // closed, or a client that went away
        }
      }
    }, "crm receiver");
    thread.setDaemon(true);
    thread.start();
  }

  public int port() {
    return server.getLocalPort();
  }

  private void receive(Socket socket) throws IOException {
    InputStream in = socket.getInputStream();
    String request = line(in);
    int length = 0;
    for (String header = line(in); !header.isEmpty(); header = line(in)) {
      if (header.toLowerCase().startsWith("content-length:")) {
        length = Integer.parseInt(header.substring(15).trim());
      }
    }
    String body = new String(in.readNBytes(length), "ISO-8859-1");
    String[] parts = request.split(" ");
    if (parts[0].equals("POST")) {
      System.out.println("[crm] POST " + parts[1] + " " + body);
      synchronized (posts) {
        posts.add(body);
      }
    }
    OutputStream out = socket.getOutputStream();
    out.write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
    out.flush();
  }

  private static String line(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
      if (b != '\r') {
        line.write(b);
      }
    }
    return line.toString("ISO-8859-1");
  }

  @Override
  public void close() throws IOException {
    server.close();
  }

  public static void main(String[] args) throws Exception {
    new Receiver(Integer.parseInt(args[0]));
    Thread.currentThread().join();
  }
}
