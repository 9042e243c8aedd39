package com.telnetor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** Drives the plugin through the stand-in server's console lines, in a fresh server folder. */
abstract class ServerTest {

    @TempDir
    File folder;
    ConsoleServer server;

    /** Starts the server, stopping the one before, and returns the enable log. */
    String start(String... with) throws Exception {
        stop();
        server = ConsoleServer.start(folder, with);
        return server.run();
    }

    String run(String... lines) {
        return server.run(lines);
    }

    File data(String name) {
        return new File(folder, "plugins/TelneTor/" + name);
    }

    /** Writes a data file before the server starts. */
    void write(String name, String text) throws IOException {
        data(name).getParentFile().mkdirs();
        Files.writeString(data(name).toPath(), text);
    }

    String read(String name) throws IOException {
        return Files.readString(data(name).toPath());
    }

    static void assertHas(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), "missing <" + part + "> in:\n" + output);
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
        server = null;
    }
}
