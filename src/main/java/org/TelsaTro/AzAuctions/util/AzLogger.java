/*
 * Appends timestamped lines to a UTF-8 text file, creating the parent folders when the logger is
 * built.
 */
package org.TelsaTro.AzAuctions.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AzLogger {
    private final File file;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AzLogger(File file) {
        this.file = file;
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
    }

    /**
     * Opens the file in append mode for each line and closes it after, ignoring write errors;
     * synchronized keeps the shared date format to one thread at a time. Each line reads
     * "[yyyy-MM-dd HH:mm:ss] text" plus the platform line separator.
     */
    public synchronized void log(String line) {
        String out = "[" + sdf.format(new Date()) + "] " + line;
        try (Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))) {
            w.write(out);
            w.write(System.lineSeparator());
        } catch (IOException ignored) {}
    }
}
