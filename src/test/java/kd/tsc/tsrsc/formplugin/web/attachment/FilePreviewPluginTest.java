/*
 * Checks the attachment preview form opened with a file path and a skipCheckPerm flag. It covers
 * the iframe address the form builds, what it writes to the log, which download button it shows,
 * and what each download action produces.
 */
package kd.tsc.tsrsc.formplugin.web.attachment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.IFrame;
import kd.bos.host.Host;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;

class FilePreviewPluginTest {

    /**
     * The path holds a space and non-ASCII characters; the expectations build their URLs through
     * UrlService from this same path rather than from literal strings.
     */
    private static final String PATH = "/tsc/简历 1.pdf";

    @BeforeEach
    void reset() {
        Host.reset();
    }

    private static FormView open(String skipCheckPerm) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tsrsc_filepreview");
        p.setCustomParam("filepath", PATH);
        p.setCustomParam("skipCheckPerm", skipCheckPerm);
        return Host.open(p);
    }

    @Test
    void previewShowsTheFileWithTicketAndDownloadsTheFullAddress() {
        FormView view = open("true");
        String token = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
        String src = ((IFrame) view.getControl("resumeiframe")).getSrc();
        // The expected source is the preview URL with a ticket parameter carrying the session's
        // CSRF token, plus a toolbar=0 fragment.
        assertEquals(UrlService.getAttachmentPreviewUrl(PATH) + "&kd_cs_ticket=" + token + "#toolbar=0", src);
        // The log must hold the preview URL but never the token.
        assertTrue(LogFactory.getLines().stream().anyMatch(l -> l.contains(UrlService.getAttachmentPreviewUrl(PATH))));
        assertTrue(LogFactory.getLines().stream().noneMatch(l -> l.contains(token)));
        assertTrue(view.isVisible("downloadbtnnoperm"));
        assertFalse(view.isVisible("downloadbtn"));

        // The plain download operation fails and records nothing; only the no-permission button
        // yields a download, and it is the full attachment URL.
        Host.operateFailing(view, "download");
        assertTrue(view.getDownloads().isEmpty());
        Host.operate(view, "downloadbtnnoperm");
        assertEquals(Collections.singletonList(UrlService.getAttachmentFullUrl(PATH)), view.getDownloads());
    }

    @Test
    void skipCheckPermOtherThanTrueShowsTheNormalButton() {
        // With "false" the form shows the normal download button instead.
        FormView view = open("false");
        assertTrue(view.isVisible("downloadbtn"));
        assertFalse(view.isVisible("downloadbtnnoperm"));
    }
}
