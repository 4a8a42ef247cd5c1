/*
 * Tests SYNC on the score list, which posts unsaved entries over HTTP and replaces the table with
 * the reply. The tests set http.proxyHost and http.proxyPort to choose where requests land.
 * Targets are a score server run as a separate Java process, a port nobody listens on, a one-shot
 * socket reply, and a socket that never answers. Results are read from the list's syncRequest and
 * syncResult fields and from the table.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** SYNC against the score server stand-in, started as its own process and reached as a proxy. */
public class SyncTest extends GameHarness
{
    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // The server runs from its Java source under the current JVM's launcher, with the port as
        // argument. Startup waits for a line containing 'listening', and output ending first means
        // it did not start.
        port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/scoreserver/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening"))
            ;
        assertNotNull("score server did not start", line);
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @AfterClass
    public static void stopServer()
    {
        // Both proxy properties are cleared so the settings do not outlive this class.
        server.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static int freePort() throws Exception
    {
        // Binding to port 0 picks a free port. The socket is closed on return, so nothing listens
        // there unless something binds it again.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    /** Opens the high-score list and presses SYNC, through the given proxy port. */
    private static MainMenuScreen sync(int proxyPort) throws Exception
    {
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        MainMenuScreen menu = startAtMenu();
        // 555555 lands at entry 45 unsaved. DOWN twice and SELECT open the list (state 2), and
        // SOFT_LEFT starts SYNC.
        game.addScore("NEW", 555555);
        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(2, get(menu, "screenState"));
        press(SOFT_LEFT);
        return menu;
    }

    @Test
    public void syncPostsUnsavedEntriesAndTakesTheServerTable() throws Exception
    {
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try
        {
            MainMenuScreen menu = sync(port);
            // Only the unsaved entry is sent along with the platform field. A finished request
            // clears syncRequest, and a null syncResult means no error lines.
            assertTrue(log.toString().contains("Sending: plt=4&name=NEW&score=555555\n"));
            waitFor(() -> get(menu, "syncRequest") == null);
            assertNull(get(menu, "syncResult"));
            for (int i = 0; i < 99; i++)
                assertTrue(game.getEntry(i).saved);
            assertEquals("NEW", game.getEntry(45).name);

            // nothing new to send the second time
            press(SOFT_LEFT);
            waitFor(() -> get(menu, "syncRequest") == null);
            assertTrue(log.toString().contains("Sending: plt=4\n"));
        }
        finally
        {
            System.setOut(console);
        }
        // initialize reloads the stored table, so the server's table and its saved flags were
        // written out.
        game.initialize();
        assertEquals("NEW", game.getEntry(45).name);
        assertTrue(game.getEntry(45).saved);
    }

    @Test
    public void unreachableServerShowsTheErrorLinesAndBackDismissesThem() throws Exception
    {
        MainMenuScreen menu = sync(freePort());
        waitFor(() -> get(menu, "syncRequest") == null);
        String[] lines = (String[]) get(menu, "syncResult");
        assertEquals("WRONG", lines[1]);
        assertEquals("DATA FORMAT", lines[2]);
        assertTrue(lines[3].startsWith("IOException"));
        assertFalse(game.getEntry(45).saved);
        press(BACK);
        assertNull(get(menu, "syncResult"));
        assertEquals(2, get(menu, "screenState"));
    }

    @Test
    public void aReplyWithNoLengthIsReadToItsEnd() throws Exception
    {
        try (ServerSocket plain = new ServerSocket(0))
        {
            // A one-shot HTTP/1.0 reply: read the headers, skip the body by its Content-Length,
            // then send 99 'score:name:' pairs with no length. Closing the socket ends the body,
            // and the last pair is '10:P98:'.
            new Thread(() -> {
                try (Socket client = plain.accept())
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    int length = 0;
                    for (String line; !(line = in.readLine()).isEmpty(); )
                        if (line.toLowerCase().startsWith("content-length:"))
                            length = Integer.parseInt(line.substring(15).trim());
                    in.skip(length);
                    StringBuilder table = new StringBuilder("HTTP/1.0 200 OK\r\n\r\n");
                    for (int i = 0; i < 99; i++)
                        table.append(990 - i * 10).append(":P").append(i).append(':');
                    client.getOutputStream().write(table.toString().getBytes());
                }
                catch (Exception e)
                {
                }
            }).start();
            MainMenuScreen menu = sync(plain.getLocalPort());
            waitFor(() -> get(menu, "syncRequest") == null);
            assertNull(get(menu, "syncResult"));
            // The table ends with P98 at 10, so the body was read up to the close.
            assertEquals("P98", game.getEntry(98).name);
            assertEquals(10, game.getEntry(98).score);
        }
    }

    @Test
    public void aServerThatDoesNotAnswerInTimeShowsTimeout() throws Exception
    {
        // The socket is never accepted from, so a request is queued but gets no reply.
        try (ServerSocket silent = new ServerSocket(0))
        {
            MainMenuScreen menu = sync(silent.getLocalPort());
            // a poster is in flight from its send on, before its worker has run
            HttpPoster direct = new HttpPoster("http://www.scores.example/scores/candy_sync.asp");
            direct.send("plt=4");
            assertFalse(direct.isReady());
            assertEquals("", direct.getResponse());

            HttpPoster poster = (HttpPoster) get(menu, "syncRequest");
            // Once the menu's poster is busy, a deadline of 0 makes it time out. This gives 'SYNC'
            // and 'TIMEOUT' and leaves the entry unsaved.
            waitFor(() -> (Boolean) get(poster, "busy"));
            set(poster, "deadline", 0L);
            waitFor(() -> get(menu, "syncRequest") == null);
            String[] lines = (String[]) get(menu, "syncResult");
            assertEquals("SYNC", lines[1]);
            assertEquals("TIMEOUT", lines[2]);
            assertFalse(game.getEntry(45).saved);
        }
    }
}
