/*
 * Supplies the rows of one application file's trace list and computes, for each row, when that
 * stage ended and how long it lasted, plus the file's total duration shown on the parent form. The
 * custom data provider fetches one row beyond the page so that the page's last row can use the
 * next row's link time. calData fills the outTimeObjects and durations arrays in row order, and
 * packageData later hands them out column by column. beforePackageData must reset the two row
 * counters before each packaging pass.
 */
package kd.tsc.tsrsc.formplugin.web.appfile.trace;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * 人员流水账-列表插件
 */
public class AppFileTraceList extends HRDataBaseList {

	private static final Log LOG = LogFactory.getLog(AppFileTraceList.class);
	/**
	 * 环节流转时间
	 */
	private static final String KEY_INCTLINKTIME = "inctlinktime";

	// 处理向导跟踪记录集合
	private DynamicObjectCollection traceList = null;
	// 人员流水对象
	private DynamicObject appFile = null;

	/**
	 * Parallel to traceList by index: the formatted end time (or the "to now" text) and the
	 * duration string of each row; the slot of the extra look-ahead row stays null.
	 */
	private Object[] outTimeObjects = null;
	private String[] durations = null;

	/**
	 * Next row to read for each computed column; each counter advances once per formatted cell, so
	 * rows must be packaged in the same order as traceList.
	 */
	private int outTimeRowIndex = 0;
	private int durationRowIndex = 0;

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		args.setListDataProvider(new ListDataProvider() {
			@Override
			public DynamicObjectCollection getData(int start, int limit) {
				LOG.info("getAppFileTraceData.start");
				appFile = AppFileDataHelper
						.queryAppFileById(AppFileTraceList.this.getView().getFormShowParameter().getCustomParam("appFileId"));
				// Asking for limit + 1 rows lets the page's last row end at the next row's link
				// time: with limit 20, 21 rows let row 19 use row 20; fewer than 21 means this is
				// the last page.
				traceList = super.getData(start, limit + 1);
				// 总耗时从该人员的第一条跟踪记录算起，翻到后面的页也一样
				DynamicObjectCollection firstTrace = start == 0 ? traceList : super.getData(0, 1);
				// 状态时间
				outTimeObjects = new Object[traceList.size()];
				// 耗时
				durations = new String[traceList.size()];
				calData(limit, firstTrace);
				// 多取的一条用于计算本页最后一条的状态时间、耗时，超过limit时只返回前limit条
				if (traceList.size() > limit) {
					// 去掉多取的一条数据
					DynamicObjectCollection collections = new DynamicObjectCollection(
							traceList.getDynamicObjectType(), traceList.getParent());
					collections.addAll(traceList.subList(0, limit));
					return collections;
				}
				return traceList;
			}
		});
	}

	/**
	 * Rows arrive in creation order from setFilter, so each row's end is the next row's link time.
	 */
	private void calData(int limit, DynamicObjectCollection firstTrace) {
		// 1.计算除去最后一条外的跟踪记录的状态时间、耗时
		for (int i = 0; i < traceList.size() - 1; i++) {
			Date nextLinkTime = traceList.get(i + 1).getDate(KEY_INCTLINKTIME);
			// 状态时间等于下一条记录的流转时间
			outTimeObjects[i] = HRDateTimeUtils.format(nextLinkTime, "yyyy-MM-dd HH:mm");
			Date currLinkTime = traceList.get(i).getDate(KEY_INCTLINKTIME);
			durations[i] = AppFileHelper.calDuration(currLinkTime, nextLinkTime);
		}
		Date endDate;
		// 1.1计算最后一条的状态时间、耗时
		if (traceList.size() <= limit) {
			// 1.1.1获得结束时间：为空时取当前时间
			endDate = AppFileHelper.getEndDateByStatus(appFile);
			// Reached only on the final page; for an empty page endIndex is -1 and nothing is set.
			int endIndex = traceList.size() - 1;
			if (endIndex >= 0) {
				Date linkTime = traceList.get(endIndex).getDate(KEY_INCTLINKTIME);
				if (endDate == null) {
					outTimeObjects[endIndex] = ResManager.loadKDString("至今", "AppFileTraceList_0", "tsc-tsrsc-formplugin");
					endDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
				} else {
					outTimeObjects[endIndex] = HRDateTimeUtils.format(endDate, "yyyy-MM-dd HH:mm");
				}
				durations[endIndex] = AppFileHelper.calDuration(linkTime, endDate);
			}
		} else { // 集合tracelist被截断
			// 1.1.2总耗时同样算到按状态取得的结束时间，为空时取当前时间
			endDate = AppFileHelper.getEndDateByStatus(appFile);
			// The look-ahead row is dropped from the page, so only endDate is needed here, for the
			// total.
			if (endDate == null) {
				endDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
			}
		}
		// 计算总耗时
		if (!traceList.isEmpty()) {
			// The total runs from the file's first trace, whichever page is shown.
			setTotalDuration(firstTrace.get(0).getDate(KEY_INCTLINKTIME), endDate);
		}
	}

	@Override
	public void beforePackageData(BeforePackageDataEvent evt) {
		outTimeRowIndex = 0;
		durationRowIndex = 0;
	}

	@Override
	public void packageData(PackageDataEvent evt) {
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
		if ("inctstatustime".equals(columnDesc.getFieldKey())) {
			evt.setFormatValue(outTimeObjects[outTimeRowIndex]);
			outTimeRowIndex++;
		} else if ("duration".equals(columnDesc.getFieldKey())) {
			evt.setFormatValue(durations[durationRowIndex]);
			durationRowIndex++;
		}
	}

	/**
	 * 获得和设置该人员流水账总耗时
	 *
	 * @param inctlinktime
	 * @param endDate
	 */
	private void setTotalDuration(Date inctlinktime, Date endDate) {
		// Writes to the duration label of the parent view, so this list must be shown inside a
		// parent form that has that control.
		Label duration = getView().getParentView().getControl("duration");
		duration.setText(AppFileHelper.calDuration(inctlinktime, endDate));
		// 将父页面的变更发送到客户端
		getView().sendFormAction(getView().getParentView());
	}

	@Override
	public void setFilter(SetFilterEvent event) {
		// Restricting rows to this file and ordering them by creation time gives the provider the
		// chronological order its end-time calculation relies on.
		event.getQFilters()
				.add(new QFilter("appfile", "=", getView().getFormShowParameter().getCustomParam("appFileId")));
		event.setOrderBy("createtime asc");
	}

}
