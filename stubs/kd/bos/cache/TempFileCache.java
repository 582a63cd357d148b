// Stand-in for the host platform: the temporary file cache (files in memory, addressed by URL).
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.url.UrlService;

public class TempFileCache {

    private static final String ID_PARAM = "&id=";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    TempFileCache() {
    }

    /**
     * This stub ignores timeoutSeconds and keeps files for as long as it lives, whereas the
     * platform cache expires them after that many seconds.
     */
    public String saveAsUrl(String name, byte[] data, int timeoutSeconds) {
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, data.clone());
        return UrlService.getDomainContextUrl() + "/tempfile/download.do?configKey=redis.serversConfig" + ID_PARAM + id;
    }

    public InputStream getInputStream(String url) {
        int at = url == null ? -1 : url.indexOf(ID_PARAM);
        if (at < 0) {
            return null;
        }
        String id = url.substring(at + ID_PARAM.length());
        int end = id.indexOf('&');
        id = end < 0 ? id : id.substring(0, end);
        byte[] data = files.get(id);
        if (data == null) {
            return null;
        }
        return new ByteArrayInputStream(data);
    }
}
