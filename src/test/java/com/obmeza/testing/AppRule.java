package com.obmeza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.prefs.AppPreferences;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in on a free port for each test and points the app at it; forgets the
 * preferences singleton that an earlier test's Application left behind.
 */
public class AppRule extends ExternalResource {

    public BackendServer server;
    private HttpServer plain;

    @Override
    protected void before() throws Throwable {
        server = new BackendServer().start(0);
        System.setProperty("obmeza.api.url", server.url());
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    protected void after() {
        server.stop();
        if (plain != null) {
            plain.stop(0);
        }
    }

    /** Points the app at a server that answers every call with 200 and this JSON, and sets no cookie. */
    public void answerEveryCallWith(String json) throws IOException {
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        plain.start();
        System.setProperty("obmeza.api.url", "http://127.0.0.1:" + plain.getAddress().getPort() + "/");
    }

    /**
     * Runs the main looper until the condition holds: the app's network callbacks arrive there
     * once the backend has answered on its own threads.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
