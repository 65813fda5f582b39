/*
 * Opens a text file for appending in a given directory, creating the directory and the file if
 * they are missing and logging each creation. append chains buffered writes, and close flushes
 * them and releases the file.
 */
package org.tornevex.mybatis.monitor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tornevex.utils.Logger;

class BaseWriter {

    private BufferedWriter writer;
    /**
     * Captures the text between "%d{" and the last "}" after it, without either delimiter, because
     * the quantifier is greedy.
     */
    private Pattern pattern = Pattern.compile("(?<=%d\\{).+(?=})");

    BaseWriter(String path, String name) throws IOException {
        File dir = new File(path);
        if (dir.mkdirs()) {
            Logger.info("创建执行SQL存储文件夹[%s]", dir.getPath());
        }
        File file = new File(dir, getFileName(name));
        if (file.createNewFile()) {
            Logger.info("创建执行SQL存储文件[%s]", file.getPath());
        }
        // Append mode keeps existing content, so reopening a file with the same resolved name adds
        // to it instead of truncating it.
        writer = new BufferedWriter(new FileWriter(file, true));
    }

    /**
     * Returns this so calls can be chained. Text stays in the buffer until the buffer fills or
     * close is called.
     */
    BaseWriter append(String string) throws IOException {
        writer.write(string);
        return this;
    }

    void close() throws IOException {
        writer.close();
    }

    /**
     * Replaces the "%d{pattern}" in a name with the current date formatted by the pattern, keeping the rest of the name.
     */
    private String getFileName(String name) {
        Matcher matcher = pattern.matcher(name);
        if (matcher.find()) {
            DateFormat format = new SimpleDateFormat(matcher.group(0));
            return name.replace("%d{" + matcher.group(0) + "}", format.format(new Date()));
        }
        return name;
    }

}
