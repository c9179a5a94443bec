/*
 * Talks to an AICC learning-management server over HTTP form posts. The setters decode the server
 * URL, session id and data string and store them in shared fields. getAICCData posts a getparam
 * command and stores the reply as the data, while sendAICCData posts a putparam command that
 * carries the stored data. Both requests send version 2.0 and the session id, and both read the
 * response body through readStream. The setters must run first, since the requests read the fields
 * as they stand.
 */
package test;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AICCConnector extends Applet
{
    /**
     * Set by setAICCURL, which adds an http scheme prefix when needed. Until then it is empty, so
     * a request made first fails in the URL constructor.
     */
    private String iAICCUrl ="";
    /**
     * Holds the data last fetched by getAICCData or set by setAICCData, and it is what
     * sendAICCData posts.
     */
    private String iAICCData="";
    private String iAICCSession="";

    public void setAICCURL(String url)
    {
        iAICCUrl = URLDecoder.decode(url);
        if (iAICCUrl.indexOf("http") == -1 && iAICCUrl.indexOf("https") == -1)
        {
            iAICCUrl  = "http://"+iAICCUrl;
        }
        System.out.println("After Decoding, the URL is "+iAICCUrl);
    }

    public void setAICCData(String aiccdata)
    {
        iAICCData = URLDecoder.decode(aiccdata);
    }

    public void setAICCSession(String aiccsession)
    {
        iAICCSession = URLDecoder.decode(aiccsession);
    }

    public String getAICCData()
    {
        try
        {
            URL aiccCallbackURL = new URL(iAICCUrl);


            URLConnection tConnection = aiccCallbackURL.openConnection();


            System.out.println("Allow User Interaction "+tConnection.getAllowUserInteraction());

            tConnection.setRequestProperty("method","POST");
            tConnection.setRequestProperty("content-type","application/x-www-form-urlencoded");
            tConnection.setDoInput(true);
            // Enabling output lets the form body be written, and for HTTP connections this makes
            // the request a POST.
            tConnection.setDoOutput(true);
            tConnection.setAllowUserInteraction(true);
            DataOutputStream out = new DataOutputStream(tConnection.getOutputStream());


            String paramString = "command="
                                   +URLEncoder.encode("getparam")
                                   +"&version="
                                   +URLEncoder.encode("2.0")
                                   +"&session_id="
                                   +iAICCSession;

            System.out.println("Param String is "+paramString);

            out.writeBytes(paramString);
            out.flush();
            out.close();


            // The stored data is overwritten only after a successful read. On any exception the
            // field keeps its earlier value, and the finally block returns that.
            iAICCData =readStream(tConnection.getInputStream());


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // always hand back the last known data, whatever was thrown
            return iAICCData;

        }

    }

    public String sendAICCData()
    {
        // Stays null if any step throws, because every failure is swallowed and the finally block
        // returns this value.
        String tResponse=null;
        try
        {
             URL tUrl = new URL(iAICCUrl);
             URLConnection connection = tUrl.openConnection();
             connection.setDoOutput(true);
             connection.setDoInput(true);
             connection.setUseCaches(false);

             System.out.println("Allow User Interaction "+connection.getAllowUserInteraction());
             connection.setAllowUserInteraction(true);
             connection.setRequestProperty("content-type","application/x-www-form-urlencoded");
             connection.setRequestProperty("method","POST");

             DataOutputStream output = new DataOutputStream(connection.getOutputStream());

             String content = "command="
                                +"putparam"
                                +"&version="
                                +"2.0"
                                +"&session_id="
                                +iAICCSession;

              // The data is URL-encoded because it can contain characters such as & and = that
              // would otherwise split or corrupt the form fields.
              content += "&aicc_data="
                              +URLEncoder.encode(iAICCData);

             output.writeBytes(content);
             output.flush();
             output.close();


            tResponse =readStream(connection.getInputStream());
            System.out.println("Response after updating LMS"+tResponse);
        }
        catch(Exception io)
        {
        }
        catch(Throwable e)
        {
        }
        finally
        {
            return tResponse;

        }

    }



    /**
     * Joins the response lines with CRLF after trimming the first one, so the lines "a" and "b"
     * give "a\r\nb".
     */
    public  String  readStream(InputStream pStream) throws Exception {
        BufferedReader reader = new BufferedReader (new InputStreamReader(pStream));
        StringBuffer buffer = new StringBuffer();

        String currentLine = reader.readLine().trim();

        boolean endOfStream =false;
        while(!endOfStream){
            buffer.append(currentLine + "\r\n");

            currentLine = reader.readLine();

            if(currentLine == null || currentLine == ""){
                endOfStream =true;
            }else{

                currentLine.trim();
            }

        }
        // clean up resources
        reader.close();

        // The final trim drops the CRLF that was appended after the last line.
        return buffer.toString().trim();
}

    public static void main(String args[])
    {
        AICCConnector aicc =new AICCConnector();



        // Without arguments, a sample endpoint and an empty session are used, and the fetched data
        // is printed.
        aicc.setAICCURL(args.length > 0 ? args[0] : "http://lms.example:80/scripts/dlmisapi.dll");
        aicc.setAICCSession(args.length > 1 ? args[1] : "");
        System.out.println(aicc.getAICCData());


    }
}
