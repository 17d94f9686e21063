/*
 * Starts the webapp from its source directory in an embedded Jetty bound to the loopback address,
 * once for the whole class. The tests call the REST crop-field resources and the /dolphin endpoint
 * over HTTP with Basic credentials, then check status codes and body text. A process-wide
 * CookieManager keeps the session cookie between calls, so successive /dolphin posts reach the
 * same server session. The farm test relies on this.
 */
package eu.dalvorix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The webapp, started from its web.xml in an embedded Jetty, called as a user calls it.
 */
public class WebAppTest {

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        // No port is set, so Jetty binds a free one; it is known only after start.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading makes the webapp use the classes on the test classpath.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort();
        // Set after the server starts; HttpURLConnection then stores and resends cookies for every
        // call in this JVM.
        CookieHandler.setDefault(new CookieManager());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** The status and the body of a call; a body is POSTed, and credentials are "user:password" or null. */
    private static String[] call(String path, String credentials, String accept, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        if (credentials != null) {
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // The resources choose XML or JSON from this header.
        connection.setRequestProperty("Accept", accept);
        if (body != null) {
            // Writing output turns the request into a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Status 400 and up has its body on the error stream, which may be null; a missing body
        // becomes "".
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String[] {String.valueOf(status), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    @Test
    public void callsWithoutTheRightPasswordAreRefused() throws IOException {
        // A missing credential, a wrong password and an unknown user are each refused, on both the
        // REST and the dolphin paths.
        assertEquals("401", call("/rest/cropfield/7", null, "application/json", null)[0]);
        assertEquals("401", call("/rest/cropfield/7", "demo:wrong", "application/json", null)[0]);
        assertEquals("401", call("/dolphin", null, "application/json", "[]")[0]);
        assertEquals("401", call("/dolphin", "nobody:demo", "application/json", "[]")[0]);
    }

    @Test
    public void cropFieldComesByQueryAndByPathAsXmlAndJson() throws IOException {
        // Both the query form and the path form must give the same field.
        for (String path : new String[] {"/rest/cropfield?id=7", "/rest/cropfield/7"}) {
            String xml = call(path, "demo:demo", "application/xml", null)[1];
            assertTrue(xml, xml.contains("<fieldDesignator>7</fieldDesignator>") && xml.contains("<value>22.8</value>")
                    && xml.contains("<posList>53.192147 6.803992 53.188175 6.81294 53.185796 6.811546 53.185024 6.810344 "
                            + "53.189447 6.800666 53.192147 6.803992</posList>")
                    && xml.contains("potato") && xml.contains("Starga"));
            String json = call(path, "demo:demo", "application/json", null)[1];
            // In JSON the position list is a numeric array rather than the space-separated text of
            // XML.
            assertTrue(json, json.contains("\"fieldDesignator\":\"7\"") && json.contains("\"value\":22.8}")
                    && json.contains("[53.192147,6.803992,53.188175,6.81294,53.185796,6.811546,53.185024,6.810344,"
                            + "53.189447,6.800666,53.192147,6.803992]")
                    && json.contains("potato") && json.contains("Starga"));
        }
    }

    @Test
    public void cropFieldComesAsSubResource() throws IOException {
        // The plural path serves a field as a sub-resource.
        String[] answer = call("/rest/cropfields/9", "demo:demo", "application/json", null);
        assertEquals("200", answer[0]);
        assertTrue(answer[1], answer[1].contains("\"fieldDesignator\":\"9\""));
    }

    @Test
    public void newFarmIsCreatedAndFoundInTheSameSession() throws IOException {
        String registration = UUID.randomUUID().toString();
        // The agency comes in lower case here. The reply names the URI in upper case, with number
        // 1 for a new registration.
        String created = call("/dolphin", "demo:demo", "application/json", "[{'className':'eu.dalvorix.api.session.cmd.NewFarmCommand',"
                + "'issuingAgency':'kvk','registrationNumber':'" + registration + "','name':'De Hoeve'}]")[1];
        String uri = "KVK/" + registration + "/FRM/1";
        assertTrue(created, created.contains("\"id\":\"CreatePresentationModel\"") && created.contains("\"pmId\":\"" + uri + "\""));

        // A second call that relies on the kept cookie; it finds the farm created in the same
        // session.
        String found = call("/dolphin", "demo:demo", "application/json", "[{'className':'eu.dalvorix.api.session.cmd.FindFarmsCommand'}]")[1];
        assertTrue(found, found.contains("\"pmId\":\"" + uri + "\"") && found.contains("De Hoeve"));
    }
}
