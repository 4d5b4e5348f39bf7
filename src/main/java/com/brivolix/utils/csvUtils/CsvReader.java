package com.brivolix.utils.csvUtils;

import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads comma separated records. A field in double quotes may hold commas and line breaks, and
 * "" inside quotes stands for one quote. Unquoted fields are trimmed.
 */
public class CsvReader {
    private final BufferedReader reader;
    private final HashMap<String, Integer> headers = new HashMap<>();
    private String[] values = new String[0];

    public CsvReader(InputStream inputStream, Charset charset) {
        reader = new BufferedReader(new InputStreamReader(inputStream, charset));
    }

    /** Reads the next record as the header row; get(String) then finds columns by these names. */
    public boolean readHeaders() throws IOException {
        boolean read = readRecord();
        headers.clear();
        for (int i = 0; i < values.length; i++) {
            headers.put(values[i], i);
        }
        return read;
    }

    /** Reads the next record; false at the end of the input. */
    public boolean readRecord() throws IOException {
        int c = reader.read();
        if (c == -1) {
            values = new String[0];
            return false;
        }
        ArrayList<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false, wasQuoted = false;
        while (true) {
            if (quoted) {
                if (c == -1) {
                    break;
                } else if (c == '"') {
                    reader.mark(1);
                    if (reader.read() == '"') {
                        field.append('"');
                    } else {
                        reader.reset();
                        quoted = false;
                    }
                } else {
                    field.append((char) c);
                }
            } else if (c == '"' && field.toString().trim().isEmpty()) {
                field.setLength(0);
                quoted = wasQuoted = true;
            } else if (c == ',' || c == '\n' || c == '\r' || c == -1) {
                fields.add(wasQuoted ? field.toString() : field.toString().trim());
                field.setLength(0);
                wasQuoted = false;
                if (c != ',') {
                    if (c == '\r') {
                        reader.mark(1);
                        if (reader.read() != '\n') {
                            reader.reset();
                        }
                    }
                    break;
                }
            } else if (!wasQuoted) {
                field.append((char) c);
            }
            c = reader.read();
        }
        if (quoted) {
            fields.add(field.toString());
        }
        values = fields.toArray(new String[0]);
        return true;
    }

    /** The current record's value in the named column, or "" when there is no such column. */
    public String get(String headerName) {
        Integer index = headers.get(headerName);
        return index == null || index >= values.length ? "" : values[index];
    }

    /** Skips the rest of the current line without parsing it. */
    public boolean skipLine() throws IOException {
        return reader.readLine() != null;
    }

    /** Skips one record, honouring quoted line breaks. */
    public boolean skipRecord() throws IOException {
        return readRecord();
    }

    /** Closes the input that the reader was made on. */
    public void close() {
        StreamUtils.closeQuietly(reader);
    }
}
