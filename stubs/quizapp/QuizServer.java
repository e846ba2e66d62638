// Stand-in for the app's server (https://quizapp.example/api/): its two endpoints on loopback.
// ads_network.php answers the ad network that the table holds for the posted package;
// send_email.php writes each email, with its package and app name, to the outbox.
// Run: java stubs/quizapp/QuizServer.java PORT [PACKAGE=NETWORK ...]   (the outbox is its output)
package quizapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class QuizServer
{
    private final HttpServer server;
    private final Map<String, String> networks;
    private final PrintStream outbox;

    public QuizServer ( int port , Map<String, String> networks , PrintStream outbox ) throws IOException
    {
        this.networks = networks;
        this.outbox = outbox;
        server = HttpServer.create ( new InetSocketAddress ( InetAddress.getLoopbackAddress () , port ) , 0 );
        server.createContext ( "/api/ads_network.php" , exchange -> answer ( exchange , adsNetwork ( form ( exchange ) ) ) );
        server.createContext ( "/api/send_email.php" , exchange -> answer ( exchange , sendEmail ( form ( exchange ) ) ) );
        server.start ();
    }

    public int port ()
    {
        return server.getAddress ().getPort ();
    }

    public void stop ()
    {
        server.stop ( 0 );
    }

    private String adsNetwork ( Map<String, String> form )
    {
        String network = networks.get ( form.get ( "package" ) );
        if ( network == null )
            return failure ( "Unknown package: " + form.get ( "package" ) );
        return "{\"success\":true,\"ad_net\":" + quote ( network ) + "}";
    }

    private String sendEmail ( Map<String, String> form )
    {
        for ( String field : new String[] { "package" , "email" , "app_name" } )
            if ( form.getOrDefault ( field , "" ).isEmpty () )
                return failure ( "Missing field: " + field );
        if ( !form.get ( "email" ).contains ( "@" ) )
            return failure ( "Invalid email address: " + form.get ( "email" ) );
        outbox.println ( form.get ( "package" ) + " " + form.get ( "app_name" ) + " " + form.get ( "email" ) );
        return "{\"success\":true}";
    }

    private static String failure ( String message )
    {
        return "{\"success\":false,\"message\":" + quote ( message ) + "}";
    }

    private static String quote ( String text )
    {
        return "\"" + text.replace ( "\\" , "\\\\" ).replace ( "\"" , "\\\"" ) + "\"";
    }

    private static Map<String, String> form ( HttpExchange exchange ) throws IOException
    {
        Map<String, String> form = new HashMap<> ();
        String body = new String ( exchange.getRequestBody ().readAllBytes () , StandardCharsets.UTF_8 );
        for ( String pair : body.split ( "&" ) )
        {
            int equals = pair.indexOf ( '=' );
            if ( equals > 0 )
                form.put ( URLDecoder.decode ( pair.substring ( 0 , equals ) , StandardCharsets.UTF_8 ) , URLDecoder.decode ( pair.substring ( equals + 1 ) , StandardCharsets.UTF_8 ) );
        }
        return form;
    }

    private static void answer ( HttpExchange exchange , String json ) throws IOException
    {
        byte[] bytes = json.getBytes ( StandardCharsets.UTF_8 );
        exchange.getResponseHeaders ().set ( "Content-Type" , "application/json" );
        exchange.sendResponseHeaders ( 200 , bytes.length );
        try ( OutputStream body = exchange.getResponseBody () )
        {
            body.write ( bytes );
        }
    }

    public static void main ( String[] args ) throws IOException
    {
        Map<String, String> networks = new HashMap<> ();
        for ( int i = 1 ; i < args.length ; i++ )
            networks.put ( args[i].substring ( 0 , args[i].indexOf ( '=' ) ) , args[i].substring ( args[i].indexOf ( '=' ) + 1 ) );
        QuizServer server = new QuizServer ( Integer.parseInt ( args[0] ) , networks , System.out );
        System.out.println ( "listening on http://127.0.0.1:" + server.port () + "/api/" );
    }
}
