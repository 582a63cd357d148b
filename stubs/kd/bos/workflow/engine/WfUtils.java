// Stand-in for the host platform: workflow utilities.
package kd.bos.workflow.engine;

import java.io.PrintWriter;
import java.io.StringWriter;

public class WfUtils {

    public static String getExceptionStacktrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
