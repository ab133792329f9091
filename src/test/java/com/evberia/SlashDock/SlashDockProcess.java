package com.evberia.SlashDock;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// SlashDock started as the README starts it, on the stand-in host, in a home folder of its own,
// with a local server of its own as its HTTP proxy, serving the feed /news.xml; typed commands
// go to its input.
class SlashDockProcess {
    /**
     * Each process has its own server and port, so tests share neither pages nor recorded
     * requests.
     */
    final LocalWeb web = new LocalWeb();
    final File home;

    SlashDockProcess() throws Exception {
        home = Files.createTempDirectory("home").toFile();
        web.pages.put("/news.xml", LocalWeb.rss("News", "First story", "http://news.example/1", "Second story", "http://news.example/2"));
    }

    File file(String path) {
        return new File(home, path);
    }

    void write(String path, String text) throws Exception {
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    // the user's site file: sites of these names and feed URLs
    void sites(String... namesAndUrls) throws Exception {
        StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>");
        // Names and URLs come in pairs and go in unescaped. Each name also makes the descriptor
        // "<name> headlines", with an interval of 1800 seconds.
        for (int i = 0; i < namesAndUrls.length; i += 2)
            plist.append("<dict><key>name</key><string>" + namesAndUrls[i] + "</string><key>headlineDescriptor</key><string>" + namesAndUrls[i] + " headlines</string>"
                + "<key>headlineSiteUrl</key><string>http://news.example/</string><key>headlineUrl</key><string>" + namesAndUrls[i + 1] + "</string>"
                + "<key>fetchIntervalInSeconds</key><integer>1800</integer><key>enabled</key><string>true</string></dict>");
        write("Library/Preferences/SlashDock.config.plist", plist.append("</array></plist>").toString());
    }

    // the com.evberia.SlashDock defaults, as keys and string values
    void defaults(String... keysAndValues) throws Exception {
        StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>");
        for (int i = 0; i < keysAndValues.length; i += 2)
            plist.append("<key>").append(keysAndValues[i]).append("</key><string>").append(keysAndValues[i + 1]).append("</string>");
        // Every value is written as a string, so booleans go in as "YES".
        write("Library/Preferences/com.evberia.SlashDock.plist", plist.append("</dict></plist>").toString());
    }

    // the icon printed every half second, that many times
    static List<String> iconSamples(int times) {
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            commands.add("sleep 0.5");
            commands.add("icon");
        }
        return commands;
    }

    // runs SlashDock with these commands on its input until it ends; what it printed
    String run(String... commands) throws Exception {
        // Same Java and class path as the tests; errors go into the same output as the commands'
        // results.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home,
            "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + web.port(),
            "com.apple.cocoa.application.NSApplicationMain").redirectErrorStream(true).start();
        // Closing the input marks the end of the commands.
        try (OutputStream in = p.getOutputStream()) {
            in.write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes returns only when the process closes its output, so the 60-second wait
        // starts after that.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS))
            p.destroyForcibly();
        return out;
    }
}
