package com.lanlevio.cc.samsung;

import com.lanlevio.stub.server.TopStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/** Base of the tests against the server stand-in: SDK state reset and the stand-in up on its own data before each test, down after it. */
public abstract class GameTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected TopStubServer server;

    @Before
    public void serverUp() throws Exception {
        Harness.reset();
        server = Harness.startServer(Harness.DATA);
    }

    @After
    public void serverDown() {
        if (server != null) server.stop();
    }

    /** Puts the stand-in up again on other data. */
    protected void restart(File data) throws Exception {
        server.stop();
        server = Harness.startServer(data);
    }
}
