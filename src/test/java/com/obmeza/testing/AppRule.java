package com.obmeza.testing;

import app.prefs.AppPreferences;

import backend.BackendServer;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in on a free port for each test and points the app at it; forgets the
 * preferences singleton that an earlier test's Application left behind.
 */
public class AppRule extends ExternalResource {

    public BackendServer server;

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
    }
}
