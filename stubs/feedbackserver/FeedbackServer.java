// Stand-in for the feedback server (the real one can't be had here): accepts the feedback that
// FeedbackWorker posts to http://localhost:8089/feedback, prints each one and answers 200.
// Run: java stubs/feedbackserver/FeedbackServer.java [port]
package feedbackserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedbackServer {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feedback", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean accepted = "POST".equals(exchange.getRequestMethod()) && body.contains("\"appToken\"");
            if (accepted) {
                received.add(body);
                System.out.println("feedback: " + body);
            }
            exchange.sendResponseHeaders(accepted ? 200 : 400, -1);
            exchange.close();
        });
    }

    public List<String> getReceived() {
        return received;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new FeedbackServer(port).start();
        System.out.println("Feedback server on http://localhost:" + port + "/feedback");
    }
}
