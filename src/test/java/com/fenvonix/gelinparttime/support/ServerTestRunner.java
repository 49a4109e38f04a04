/*
 * Each runner instance calls startServer from its constructor. startServer launches the Python
 * process once, blocks until it reads the first output line to learn the address, then hands the
 * rest of the output to a daemon thread that copies it into the log file. beforeTest only adds one
 * step: a reset, run inside each test's sandbox ahead of Robolectric's own setup.
 */
package com.fenvonix.gelinparttime.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric runner that first starts the server stand-in (stubs/server/server.py) once per JVM on a
 * free port of this machine, and points the app's address setting (gelin.server) at it before any app
 * class is loaded. The server's log goes to the file named by gelin.server.log. Each test starts
 * with the app's static state as a new process has it (FreshProcess).
 */
public class ServerTestRunner extends RobolectricTestRunner {
    /**
     * Shared by every runner instance in the JVM; once the process has been launched it is
     * non-null, and later calls to startServer return at once.
     */
    private static Process server;

    public ServerTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startServer();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        // FreshProcess is looked up through the sandbox, so reset runs on the copy of the class
        // that the sandbox loaded, which is the one the test's code sees. A direct call would
        // reach the runner's own copy instead. invoke(null) works because reset is a public static
        // method with no arguments.
        sandbox.bootstrappedClass(FreshProcess.class).getMethod("reset").invoke(null);
        // The reset comes first, then Robolectric's normal per-test setup.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * The class-level lock means runners built on different threads still start only one process.
     */
    private static synchronized void startServer() throws InitializationError {
        if (server != null) {
            return;
        }
        try {
            File log = File.createTempFile("gelin-server", ".log");
            // The log file is removed when the JVM exits normally.
            log.deleteOnExit();
            // Port 0 lets the server pick a free port, so the address is only known from its
            // output. Merging stderr into stdout means an error message can be the first line and
            // show up in the failure below.
            server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0")
                    .redirectErrorStream(true).start();
            // Nothing else stops the process; it is destroyed when the JVM shuts down.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(
                    new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            // This blocks until the server prints its first line; if the server exits first,
            // readLine gives null.
            String first = out.readLine();
            if (first == null || !first.contains("http://")) {
                throw new InitializationError("server stand-in did not start: " + first);
            }
            System.setProperty("gelin.server", first.substring(first.indexOf("http://")).trim());
            System.setProperty("gelin.server.log", log.getAbsolutePath());
            // The output pipe is kept drained so the server does not stall on a full buffer. Each
            // line is flushed at once because Ui rereads the whole file when looking for codes.
            Thread pump = new Thread(() -> {
                try (Writer w = new FileWriter(log, StandardCharsets.UTF_8)) {
                    for (String line; (line = out.readLine()) != null; ) {
                        w.write(line + "\n");
                        w.flush();
                    }
                } catch (IOException ignored) {
                    // the server stopped
                }
            });
            // A daemon thread, so the copying does not keep the JVM alive after the tests.
            pump.setDaemon(true);
            pump.start();
        } catch (IOException e) {
            throw new InitializationError(e);
        }
    }
}
