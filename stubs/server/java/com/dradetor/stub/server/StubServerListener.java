/*
 * Stand-in (not the real servers): JUnit RunListener that starts the stand-in servers of
 * stubs/server once, before the first test of the test JVM.
 */
package com.dradetor.stub.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.startOnce();
    }
}
