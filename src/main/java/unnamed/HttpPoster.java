/*
 * Posts a form-encoded string to one URL on a background thread and lets the caller poll for the
 * reply. send starts a thread only when no request is in flight. run sends the body, reads the
 * reply into data and clears busy. isReady reports when the request has finished or passed its 60
 * s deadline, and getResponse then returns the reply text or an IOException message. The data
 * field holds the request body first and then the reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpPoster extends Thread
{
    private Thread worker;
    private boolean busy;
    private boolean timedOut;
    private long deadline;
    private String url;
    private String data;

    public HttpPoster(String URL)
    {
        url = URL;
        System.out.println("Setting up connection to " + url);
        busy = false;
        timedOut = false;
    }

    public void send(String postStr)
    {
        // A send made while a request is in flight is dropped without notice.
        if(!busy)
        {
            System.out.println("Sending data (" + postStr.length() + " bytes)");
            data = postStr;
            // The deadline is set before busy, and both before the worker starts, so a poll right
            // after send sees a request in flight with its own deadline.
            deadline = System.currentTimeMillis() + 60000L;
            busy = true;
            worker = new Thread(this);
            worker.start();
        }
    }

    public boolean isReady()
    {
        // The deadline is 60 s from send. A timeout only resets the flags here; it
        // does not interrupt the network thread.
        if(busy && System.currentTimeMillis() > deadline)
        {
            System.out.println("Timeout occured");
            timedOut = true;
            worker = null;
            busy = false;
        }
        // A timeout is only noticed when isReady is polled, since nothing else checks the
        // deadline.
        if(busy)
            return false;
        return true;
    }

    public boolean hasTimedOut()
    {
        return timedOut;
    }

    public String getResponse()
    {
        // After a timeout, this returns whatever the network thread has put into data by then.
        if(busy)
            return "";
        else
            return data;
    }

    public void run()
    {
        HttpConnection conn = null;
        DataOutputStream dOut = null;
        DataInputStream dIn = null;
        // The body is copied out before data is cleared, because the same field then collects the
        // reply.
        String postStr = data;
        data = "";
        // timedOut is cleared at the start of each request, so it only reflects the latest one.
        timedOut = false;
        try
        {
            System.out.println("Opening connection to " + url);
            conn = (HttpConnection)Connector.open(url);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "System/" + System.getProperty("microedition.platform") + " Profile/" + System.getProperty("microedition.profiles") + " Configuration/" + System.getProperty("microedition.configuration"));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            System.out.println("Transmitting data");
            dOut = conn.openDataOutputStream();
            dOut.write(postStr.getBytes());
            dOut.close();
            dIn = conn.openDataInputStream();
            // getLength returns -1 when the server sends no length, and then the reply is read to
            // its end.
            int contentLength = (int)conn.getLength();
            int read;
            // Reads one byte at a time, widening each byte to a char, until contentLength bytes
            // have been read or the stream ends.
            for(int i = 0; (contentLength < 0 || i < contentLength) && (read = dIn.read()) >= 0; i++)
                data += (char)read;

        }
        catch(IOException ex)
        {
            // The error text is appended after any reply bytes already read, so the caller sees it
            // through getResponse.
            data += "IOException " + ex.getMessage();
            System.out.println("IOException: " + ex.getMessage());
        }
        finally
        {
            System.out.println("Closing connection");
            // Each failed close is ignored so that the remaining closes still run.
            if(dIn != null)
                try
                {
                    dIn.close();
                }
                catch(IOException ex) { }
            if(dOut != null)
                try
                {
                    dOut.close();
                }
                catch(IOException ex) { }
            if(conn != null)
                try
                {
                    conn.close();
                }
                catch(IOException ex) { }
        }
        // busy is cleared only after cleanup, whether the request succeeded or failed with an
        // IOException.
        busy = false;
    }
}
