// Stand-in for the host platform: the open pages of the user's session, by page id.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, FormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /** Stand-in member: a page was opened (or re-stored). */
    public void put(FormView view) {
        views.put(view.getPageId(), view);
    }

    /** Stand-in member: a closed page leaves the session. */
    public void remove(String pageId) {
        views.remove(pageId);
    }

    /** Stand-in member: all open pages, in opening order. */
    public List<FormView> getViews() {
        return new ArrayList<>(views.values());
    }

    public static void clear() {
        CURRENT.views.clear();
    }
}
