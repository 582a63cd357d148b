// Stand-in for the host platform: the log factory; formatted lines kept in memory and printed to stderr.
package kd.bos.logging;

import java.util.ArrayList;
import java.util.List;

public class LogFactory {

    private static final List<String> LINES = new ArrayList<>();

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }

    public static synchronized List<String> getLines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }

    static synchronized void write(String level, String name, String message) {
        String line = level + " [" + name + "] " + message;
        LINES.add(line);
        System.err.println(line);
    }
}
