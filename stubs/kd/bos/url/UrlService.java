// Stand-in for the host platform: the URL service (server address and attachment addresses).
package kd.bos.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlService {

    public static String getDomainContextUrl() {
        // The address comes from a system property or a fixed local default, not from platform
        // configuration.
        String base = System.getProperty("host.baseUrl", "http://127.0.0.1:8080/ierp");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public static String getAttachmentPreviewUrl(String path) {
        return getDomainContextUrl() + "/attachment/preview.do?path=" + encode(path);
    }

    public static String getAttachmentFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/download.do?path=" + encode(path);
    }

    private static String encode(String path) {
        try {
            return URLEncoder.encode(path == null ? "" : path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
