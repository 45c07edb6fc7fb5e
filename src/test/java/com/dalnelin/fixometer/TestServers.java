package com.dalnelin.fixometer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Test helper: runs the stand-in servers of stubs/standin as processes on free ports, from
 * copies in a temporary folder, writes config/fixometer.ini with those ports, and starts
 * FIXometer behind the licence check at _main.
 */
class TestServers {
    static final String[] NAMES = {"AppiaA", "AppiaB1", "AppiaB2"};
    static final String[] SAMPLE_PORTS = {"9001", "9002", "9101", "9102", "9201", "9202"};
    static File dir_;
    static int[] ports_ = new int[6];
    static Process[] processes_ = new Process[3];

    /** Copies the stand-ins' data and picks their ports; starts none. */
    static void prepare() throws Exception {
        dir_ = Files.createTempDirectory("fixometer").toFile();
        Path from = new File("stubs/standin").toPath();
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path to = dir_.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (int i = 0; i < 6; i++) {
            try (ServerSocket ss = new ServerSocket(0)) {
                ports_[i] = ss.getLocalPort();
            }
        }
        for (int i = 0; i < 3; i++) {
            File f = new File(dir_, NAMES[i] + ".properties");
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(f)) {
                p.load(in);
            }
            p.setProperty("monitorPort", "" + ports_[2 * i]);
            p.setProperty("xferPort", "" + ports_[2 * i + 1]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                p.store(out, null);
            }
        }
    }

    /**
     * Starts stand-in i (0 AppiaA, 1 AppiaB1, 2 AppiaB2) and waits for its monitor port. Its output
     * (commands received, events pushed) goes to NAME.out in the temporary folder.
     */
    static void start(int i) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        processes_[i] = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "com.dalnelin.appia.standin.StandInServer", new File(dir_, NAMES[i] + ".properties").getPath())
                // To a file: surefire takes lines written into its channel for corruption.
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir_, NAMES[i] + ".out"))).start();
        for (int t = 0; t < 100; t++) {
            try (Socket s = new Socket("127.0.0.1", ports_[2 * i])) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(NAMES[i] + " did not start");
    }

    /** Stops stand-in i, the way a server goes down. */
    static void stop(int i) throws Exception {
        processes_[i].destroy();
        processes_[i].waitFor();
    }

    static void stopAll() throws Exception {
        for (int i = 0; i < 3; i++)
            if (processes_[i] != null && processes_[i].isAlive()) stop(i);
    }

    /**
     * Writes the sample configuration with the stand-ins' ports, FilePath in the temporary
     * folder, and each pair of replace (literal text, new text) applied.
     */
    static String config(String... replace) throws Exception {
        String text = new String(Files.readAllBytes(new File("config/fixometer.ini").toPath()), "UTF-8");
        for (int i = 0; i < 6; i++)
            text = text.replace("= " + SAMPLE_PORTS[i], "= " + ports_[i]);
        text = text.replaceFirst("(?m)^FilePath(\\s*)= .*$", "FilePath$1= " + dir_.getPath().replace("\\", "/"));
        for (int i = 0; i + 1 < replace.length; i += 2)
            text = text.replace(replace[i], replace[i + 1]);
        File ini = new File(dir_, "fixometer.ini");
        Files.write(ini.toPath(), text.getBytes("UTF-8"));
        return ini.getPath();
    }

    /** Starts the program as FIXometer._main does, with the given configuration file. */
    static FIXometer startFIXometer(String ini) {
        FIXometer._main(new String[] {ini});
        return FIXometer.getInstance();
    }

    /** Waits up to ten seconds for the condition. */
    static boolean waitFor(java.util.function.BooleanSupplier c) throws InterruptedException {
        for (int t = 0; t < 100; t++) {
            if (c.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return c.getAsBoolean();
    }

    /** The first component of the type inside c, depth first. */
    static <T> T find(java.awt.Container c, Class<T> type) {
        for (java.awt.Component k : c.getComponents()) {
            if (type.isInstance(k)) return type.cast(k);
            if (k instanceof java.awt.Container) {
                T t = find((java.awt.Container) k, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first button with the text inside c, depth first. */
    static javax.swing.AbstractButton button(java.awt.Container c, String text) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) k).getText()))
                return (javax.swing.AbstractButton) k;
            if (k instanceof java.awt.Container) {
                javax.swing.AbstractButton b = button((java.awt.Container) k, text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
