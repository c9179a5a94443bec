/*
 * Checks AICCConnector against a local HACP server that is started once for the whole class and
 * stopped after it. startLms launches the stubs/AiccLms.java program as a separate Java process on
 * a free port and keeps its address without a scheme in lmsAddress. The tests then post and read
 * session data through that address. The tests use different session ids, so the order they run in
 * does not affect the results.
 */
package test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AICCConnectorTest
{
    private static Process lms;
    private static String lmsAddress;

    @BeforeClass
    public static void startLms() throws Exception
    {
        int port = freePort();
        // The same JVM's java binary runs the source file directly, and the path is resolved
        // against the working directory.
        lms = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AiccLms.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        // the stand-in prints a line once it listens
        new BufferedReader(new InputStreamReader(lms.getInputStream())).readLine();
        lmsAddress = "localhost:" + port + "/scripts/dlmisapi.dll";
    }

    @AfterClass
    public static void stopLms()
    {
        lms.destroy();
    }

    private static int freePort() throws Exception
    {
        // Binding to port 0 lets the OS pick an unused port; the socket is closed before
        // returning, so nothing listens on it afterwards.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    @Test
    public void sentDataComesBackForTheSameSession()
    {
        AICCConnector sender = new AICCConnector();
        // The sender gets a URL-encoded address and data while the reader gets the plain address,
        // so the test expects both forms to be accepted.
        sender.setAICCURL(URLEncoder.encode(lmsAddress, UTF_8));
        sender.setAICCSession("s1");
        sender.setAICCData(URLEncoder.encode("[Core]\r\nLesson_Status=passed\r\nScore=80", UTF_8));
        assertEquals("error=0\r\nerror_text=Successful", sender.sendAICCData());

        AICCConnector reader = new AICCConnector();
        reader.setAICCURL(lmsAddress);
        reader.setAICCSession("s1");
        assertEquals("error=0\r\nerror_text=Successful\r\naicc_data=[Core]\r\nLesson_Status=passed\r\nScore=80",
                     reader.getAICCData());
    }

    @Test
    public void mainPrintsTheLmsReply()
    {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped so that main's printed reply can be captured.
        System.setOut(new PrintStream(printed));
        try
        {
            AICCConnector.main(new String[] {"http://" + lmsAddress, "s2"});
        }
        finally
        {
            System.setOut(console);
        }
        // Session s2 is never written, so aicc_data comes back empty; contains allows for any
        // other output main prints.
        assertTrue(printed.toString().contains("error=0\r\nerror_text=Successful\r\naicc_data="));
    }

    @Test
    public void withNoLmsGetKeepsTheLastDataAndSendReturnsNull() throws Exception
    {
        AICCConnector connector = new AICCConnector();
        // Nothing listens on a port fresh from freePort, so both the get and the send requests
        // fail to connect.
        connector.setAICCURL("localhost:" + freePort() + "/scripts/dlmisapi.dll");
        connector.setAICCSession("s3");
        connector.setAICCData("Lesson_Status=incomplete");
        assertEquals("Lesson_Status=incomplete", connector.getAICCData());
        assertNull(connector.sendAICCData());
    }
}
