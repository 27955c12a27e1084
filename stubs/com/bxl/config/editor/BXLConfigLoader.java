/*
 * Stand-in for the receipt printer maker's com.bxl.config.editor.BXLConfigLoader (part of a device
 * SDK that no registry serves). It keeps its entries, a logical name and a device address each,
 * in the small file bxl_config.txt in the app's files folder, one "name<TAB>address" line each.
 */
package com.bxl.config.editor;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;

/**
 * Holds name-and-address entries in memory: openFile reloads them from the tab-separated file,
 * skipping lines without a tab; addEntry replaces a same-named entry, keeping only the address of
 * its arguments; saveFile writes them back.
 */
public class BXLConfigLoader {

    private final File file;
    private final List<JposEntry> entries = new ArrayList<JposEntry>();

    public BXLConfigLoader(Context context) {
        file = new File(context.getFilesDir(), "bxl_config.txt");
    }

    public void openFile() throws IOException {
        if (!file.exists()) throw new FileNotFoundException(file.getPath());
        entries.clear();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split("\t", 2);
            if (parts.length == 2) entries.add(entry(parts[0], parts[1]));
        }
    }

    public void newFile() {
        entries.clear();
    }

    public List<JposEntry> getEntries() {
        return entries;
    }

    public boolean removeEntry(String logicalName) {
        for (JposEntry e : entries) {
            if (e.getLogicalName().equals(logicalName)) return entries.remove(e);
        }
        return false;
    }

    public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
        removeEntry(logicalName);
        entries.add(entry(logicalName, address));
    }

    public void saveFile() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (JposEntry e : entries) {
            sb.append(e.getLogicalName()).append('\t').append(e.getPropertyValue("address")).append('\n');
        }
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JposEntry entry(String logicalName, String address) {
        SimpleEntry e = new SimpleEntry(logicalName, null);
        e.addProperty("address", address);
        return e;
    }
}
