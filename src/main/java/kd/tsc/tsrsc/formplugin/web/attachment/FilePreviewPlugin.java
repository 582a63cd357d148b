/*
 * Previews an attachment, whose path comes from the filepath custom parameter, in an iframe and
 * lets the user download it. Which of the two download buttons is shown depends on the
 * skipCheckPerm parameter, and either operation key triggers the same download once its operation
 * succeeds.
 */
package kd.tsc.tsrsc.formplugin.web.attachment;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 附件在线预览
 */
public class FilePreviewPlugin extends HRDynamicFormBasePlugin {

	private static final Log logger = LogFactory.getLog(FilePreviewPlugin.class);

	@Override
	public void afterCreateNewData(EventObject event) {
		super.afterCreateNewData(event);
		String filePath = this.getView().getFormShowParameter().getCustomParam("filepath");
		// With no path, the iframe is left without a source.
		if (HRStringUtils.isNotEmpty(filePath)) {
			String attachmentPreviewUrl = UrlService.getAttachmentPreviewUrl(filePath);
			String csrfTokenValue = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
			// 日志中不输出CSRF令牌
			logger.info("attachmentPreviewUrl.print：{}", attachmentPreviewUrl);
			// The CSRF token is added as the kd_cs_ticket query parameter ahead of the #toolbar=0
			// fragment, since a fragment has to end the URL.
			attachmentPreviewUrl = attachmentPreviewUrl + "&kd_cs_ticket=" + csrfTokenValue + "#toolbar=0";
			IFrame resumeIframe = this.getView().getControl("resumeiframe");
			resumeIframe.setSrc(attachmentPreviewUrl);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String skipCheckPerm = this.getView().getFormShowParameter().getCustomParam("skipCheckPerm");
		// Only the exact text true selects the no-permission button; a missing or different value
		// shows the regular one.
		if (HRStringUtils.equals(skipCheckPerm, Boolean.toString(true))) {
			this.getView().setVisible(Boolean.TRUE, "downloadbtnnoperm");
			this.getView().setVisible(Boolean.FALSE, "downloadbtn");
		} else {
			this.getView().setVisible(Boolean.TRUE, "downloadbtn");
			this.getView().setVisible(Boolean.FALSE, "downloadbtnnoperm");
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		// Runs after the operation and only if it succeeded; the download URL is rebuilt from
		// filepath rather than reused from the preview.
		if ((HRStringUtils.equals(operateKey, "download") || HRStringUtils.equals(operateKey, "downloadbtnnoperm"))
				&& args.getOperationResult().isSuccess()) {
			String filePath = this.getView().getFormShowParameter().getCustomParam("filepath");
			String attachmentDownloadUrl = UrlService.getAttachmentFullUrl(filePath);
			this.getView().download(attachmentDownloadUrl);
		}
	}

}
