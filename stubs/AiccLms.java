// Stand-in for an AICC LMS: a small HACP server that keeps each session's aicc_data in memory.
// Run: java stubs/AiccLms.java PORT
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AiccLms
{
    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        Map<String, String> stored = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&"))
            {
                String[] field = pair.split("=", 2);
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                         field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
            String command = form.getOrDefault("command", "").toLowerCase();
            String session = form.getOrDefault("session_id", "");
            String reply;
            if (session.isEmpty())
            {
                reply = "error=3\r\nerror_text=Invalid Session ID";
            }
            else if (command.equals("getparam"))
            {
                reply = "error=0\r\nerror_text=Successful\r\naicc_data=" + stored.getOrDefault(session, "");
            }
            else if (command.equals("putparam"))
            {
                stored.put(session, form.getOrDefault("aicc_data", ""));
                reply = "error=0\r\nerror_text=Successful";
            }
            else
            {
                reply = "error=1\r\nerror_text=Invalid Command";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("AICC LMS stand-in listening on 127.0.0.1:" + port);
    }
}
