/*
 * Checks that UpdateRequestTask.run posts its form data to a URL unless it was built with true as
 * the first argument. A local JDK HttpServer on a free port records each request's method, content
 * type and body. A third task posts to a closed port, and its run must return without throwing for
 * the test to reach the asserts.
 */
package org.egret.egretframeworknative.versionController;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UpdateRequestTaskTest
{
    @Test
    public void postsTheFormDataUnlessSkipped() throws Exception
    {
        final List<String> requests = new ArrayList<String>();
        // Port 0 lets the system pick a free port; the URL reads the chosen port back from the
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/update", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            in.transferTo(body);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            // Answers 204 with length -1, which means no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try
        {
            String url = "http://localhost:" + server.getAddress().getPort() + "/update";
            new UpdateRequestTask(true, url, "skipped=1").run();
            new UpdateRequestTask(false, url, "gameId=local&v=2").run();
            // Port 1 is not listening, so this request fails to connect and adds nothing to
            // requests.
            new UpdateRequestTask(false, "http://localhost:1/closed", "x=1").run();
        }
        finally
        {
            server.stop(0);
        }
        // Only the second task reached the server.
        assertEquals(1, requests.size());
        assertEquals("POST application/x-www-form-urlencoded gameId=local&v=2", requests.get(0));
    }
}
