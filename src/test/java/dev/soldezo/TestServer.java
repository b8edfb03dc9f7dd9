package dev.soldezo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * The stand-in server with SoldeZo loaded from its plugin.yml in target/classes, as a server
 * loads the jar, driven by console lines.
 */
final class TestServer {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StandInServer         server;

    /** Starts a server over pluginsFolder; a non-null config is written as config.yml first. */
    TestServer(File pluginsFolder, String config) throws Exception {
        if (config != null) {
            File file = new File(pluginsFolder, "SoldeZo/config.yml");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), config);
        }
        server = new StandInServer(pluginsFolder, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }

    /** Runs the lines and returns all the server printed since the last call. */
    String run(String... lines) {
        for (String line : lines) server.console(line);
        String printed = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return printed;
    }

    static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
