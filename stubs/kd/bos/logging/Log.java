// Stand-in for the host platform: a logger ("{}" placeholders), lines kept by LogFactory.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        // Lines go only to LogFactory's in-memory list and stderr, not to a configured logging
        // backend.
        LogFactory.write("INFO", name, format(format, args));
    }

    public void error(String message) {
        LogFactory.write("ERROR", name, message);
    }

    public void error(String message, Throwable e) {
        LogFactory.write("ERROR", name, message + " " + e);
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder out = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        while (arg < args.length && (at = format.indexOf("{}", from)) >= 0) {
            out.append(format, from, at).append(args[arg++]);
            from = at + 2;
        }
        return out.append(format.substring(from)).toString();
    }
}
