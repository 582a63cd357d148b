// Stand-in for the host platform: calls a business service registered in /bizservices.properties.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class DispatchServiceHelper {

    private static Properties services;

    public static Object invokeBizService(String cloud, String app, String serviceName, String method, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        String className = services().getProperty(cloud + "." + app + "." + serviceName);
        if (className == null) {
            throw new RuntimeException("No business service registered: " + cloud + "." + app + "." + serviceName);
        }
        try {
            Class<?> type = Class.forName(className.trim());
            Method target = findMethod(type, method, params);
            if (target == null) {
                throw new RuntimeException("No method " + method + " with " + params.length + " arguments on " + className);
            }
            return target.invoke(type.getDeclaredConstructor().newInstance(), params);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot call business service " + serviceName + "." + method, e);
        }
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && accepts(m.getParameterTypes(), args)) {
                return m;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static synchronized Properties services() {
        if (services == null) {
            Properties props = new Properties();
            try (InputStream in = DispatchServiceHelper.class.getResourceAsStream("/bizservices.properties")) {
                if (in != null) {
                    props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new RuntimeException("Cannot read /bizservices.properties", e);
            }
            services = props;
        }
        return services;
    }
}
