/*
 * Stand-in for the game's score server, which can't be had here. It keeps one table of 99 entries
 * for as long as it runs, merges the entries the game posts to /scores/candy_sync.asp, and answers
 * with the whole table as "score:name:" pieces. Loopback only; the emulator's JVM reaches it
 * through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Run: java stubs/scoreserver/ScoreServer.java [port]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer
{
    static final int SIZE = 99;

    private final List<String> names = new ArrayList<>();
    private final List<Integer> scores = new ArrayList<>();

    ScoreServer()
    {
        // the game's own default table
        for (int i = 0; i < SIZE; i++)
        {
            names.add("CANDY");
            scores.add(1000000 - i * 10000);
        }
    }

    /** Puts the entry above the scores it equals, and cuts the table back to 99. */
    synchronized void merge(String name, int score)
    {
        int pos = 0;
        while (pos < scores.size() && scores.get(pos) > score)
            pos++;
        names.add(pos, name);
        scores.add(pos, score);
        names.remove(SIZE);
        scores.remove(SIZE);
    }

    synchronized String table()
    {
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < SIZE; i++)
            reply.append(scores.get(i)).append(':').append(names.get(i)).append(':');
        return reply.toString();
    }

    /** The body is plt=N, then &name=NAME&score=SCORE for each entry. */
    void handle(HttpExchange exchange) throws IOException
    {
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        System.out.println("ScoreServer: received " + body);
        String name = null;
        for (String field : body.split("&"))
        {
            if (field.startsWith("name="))
                name = field.substring(5);
            else if (field.startsWith("score=") && name != null)
            {
                merge(name, Integer.parseInt(field.substring(6)));
                name = null;
            }
        }
        byte[] reply = table().getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scores/candy_sync.asp", scores::handle);
        server.start();
        System.out.println("ScoreServer: listening on 127.0.0.1:" + port);
    }
}
