/*
 * Posts payloads with ApmPost to a local HttpServer, then to a closed port. The handler records
 * each request body and replies with code 0 for /ok and code 3 with an error for any other path.
 * Each callback's success flag and ApmResult are collected in order. The assertions read them by
 * index right after the calls, which assumes each callback has run by the time post returns.
 */
package com.renvozo.library.optimus.apm.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.grace.http.HttpRequest;
import com.renvozo.library.optimus.apm.ApmResult;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApmPostTest {

    @Test
    public void postSendsPayloadAndReportsServerVerdict() throws Exception {
        final List<String> bodies = new ArrayList<>();
        // Binding to port 0 lets the system choose a free port, which getAddress then reports.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the body, which ends the copy.
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            bodies.add(bos.toString("UTF-8"));
            byte[] reply = (ex.getRequestURI().getPath().equals("/ok")
                    ? "{\"code\":0}" : "{\"code\":3,\"error\":\"bad\"}").getBytes("UTF-8");
            // Every reply is HTTP 200, so the failure seen for /bad comes from the JSON code and
            // not from the status.
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final List<Object[]> got = new ArrayList<>();
        try {
            HttpRequest ok = new HttpRequest();
            ok.setUrl(base + "/ok");
            ApmPost.post(ok, "payload-1".getBytes("UTF-8"), (s, r) -> got.add(new Object[]{s, r}));
            HttpRequest bad = new HttpRequest();
            bad.setUrl(base + "/bad");
            ApmPost.post(bad, "payload-2".getBytes("UTF-8"), (s, r) -> got.add(new Object[]{s, r}));
        } finally {
            server.stop(0);
        }
        HttpRequest down = new HttpRequest();
        down.setUrl("http://127.0.0.1:1/x");
        ApmPost.post(down, new byte[1], (s, r) -> got.add(new Object[]{s, r}));

        // The payload travels in a multipart part named Apm.
        assertTrue(bodies.get(0).contains("name=\"Apm\"") && bodies.get(0).contains("payload-1"));
        assertTrue((Boolean) got.get(0)[0]);
        assertFalse((Boolean) got.get(1)[0]);
        assertEquals("bad", ((ApmResult) got.get(1)[1]).getError());
        // With no server on port 1, the third callback still arrives and reports failure.
        assertFalse((Boolean) got.get(2)[0]);
        assertFalse(((ApmResult) got.get(2)[1]).isSuccess());
    }
}
