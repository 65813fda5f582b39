/*
 * Holds the settings bound from mybatis.monitor: the output directory, which statement types to
 * write, the file name pattern and a console flag.
 */
package org.tornevex.mybatis.monitor.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "mybatis.monitor")
public class MybatisProperties {

    private String outPath;
    /**
     * Defaults to the three write statement kinds. Setting a value replaces the whole array.
     */
    private String[] outTypes = new String[] { "insert", "update", "delete" };
    /**
     * The %d{...} form is the date placeholder that BaseWriter replaces with the current date.
     */
    private String filename = "%d{yyyy-MM-dd}.sql";
    private Boolean console = Boolean.FALSE;

    public String getOutPath() {
        return outPath;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public String[] getOutTypes() {
        return outTypes;
    }

    public void setOutTypes(String[] outTypes) {
        this.outTypes = outTypes;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Boolean getConsole() {
        return console;
    }

    public void setConsole(Boolean console) {
        this.console = console;
    }

}
