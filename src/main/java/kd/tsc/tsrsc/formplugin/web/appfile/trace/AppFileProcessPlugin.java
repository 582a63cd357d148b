/*
 * Shows the stage progress of one application file. Before binding, it opens the trace list form
 * inside a panel and passes on the same appFileId. After binding, it builds one entry per
 * recruitment-process stage and hands the list to a custom progress-bar control. The stage map is
 * keyed by stage id and keeps the process's stage order: fillData adds into it the minutes spent,
 * taken from the file's trace records, and getResultList turns it into status, name and
 * elapsed-time strings. The appFileId field is set in beforeBindData, so afterBindData relies on
 * running after it.
 */
package kd.tsc.tsrsc.formplugin.web.appfile.trace;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

public class AppFileProcessPlugin extends AbstractFormPlugin {

	/**
	 * 环节流转时间
	 */
	private static final String KEY_INCTLINKTIME = "inctlinktime";
	/**
	 * 是否是当前环节
	 */
	private static final String KEY_ISCURRNODE = "isCurrNode";
	/**
	 * 节点状态,一共四种
	 */
	private static final String KEY_STATUS = "status";

	/**
	 * Set from the caller's custom parameter in beforeBindData; fillData queries traces with this
	 * field rather than with a parameter.
	 */
	private Long appFileId = 0L;

	@Override
	public void beforeBindData(EventObject evt) {
		// 获取上个页面的appFileId
		appFileId = getView().getFormShowParameter().getCustomParam("appFileId");
		// The trace list opens inside this form's flexpanelap1 container and receives appFileId as
		// a custom parameter so it can select this file's traces.
		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		listShowParameter.getOpenStyle().setTargetKey("flexpanelap1");
		listShowParameter.setFormId("tsrsc_appfiletracelist");
		listShowParameter.setBillFormId("tsrsc_appfiletrace");
		listShowParameter.setSendToClient(true);
		listShowParameter.setCustomParam("appFileId", appFileId);
		getView().showForm(listShowParameter);
	}

	@Override
	public void afterBindData(EventObject evt) {
		calAppFileTraceData(appFileId);
	}

	/**
	 * 流程阶段进度条
	 *
	 * @param appFileId
	 */
	private void calAppFileTraceData(Long appFileId) {
		// 根据appFileId获取appFile
		DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
		// 获取招聘流程Id,然后根据该招聘流程Id获取该流程下的所有阶段集合
		Long procId = appFile.getLong("recruproc.id");
		DynamicObjectCollection stages = AppFileHelper.getProcStagesByProcId(procId);
		// 用map维护一个 <阶段id, Map<k,v>> 的映射，然后等后面遍历用
		// k: gap, name, isCurrNode
		LinkedHashMap<Long, Map<String, Object>> data = Maps.newLinkedHashMapWithExpectedSize(stages.size());
		// Insertion order follows the stage collection, so the bar shows stages in process order;
		// a repeated stage id replaces the earlier entry's values but keeps its first position.
		for (DynamicObject stage : stages) {
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
			// 初始化处理时间
			map.put("gap", 0L);
			// 初始化流程阶段
			map.put("name", stage.getString("entryentity.rqmtstg.name"));
			// recrustg:招聘阶段，rqmtstg：需求阶段
			Long stgId = stage.getLong("entryentity.rqmtstg.id");
			// 如果当前节点为当前阶段
			if (HRObjectUtils.equals(stgId, appFile.getLong("recrustg.id"))) {
				// 将当前流程阶段 isCurrNode设置为true
				map.put(KEY_ISCURRNODE, Boolean.TRUE);
			}
			data.put(stgId, map);
		}

		// 填充时间所用
		fillData(data, appFile);
		// 组装界面传参结构
		// 定义一个存放流程阶段的list
		ArrayList<Map<String, String>> resultList = new ArrayList<>(data.size());
		// 将流程阶段填充进list中
		getResultList(data, appFile, resultList);
		CustomControl processBar = this.getControl("customcontrolap");
		processBar.setData(resultList);
	}

	private void getResultList(LinkedHashMap<Long, Map<String, Object>> data, DynamicObject appFile,
							   ArrayList<Map<String, String>> resultList) {
		// Turns true at the current stage: stages before it get status 1 and stages after it get
		// 0; if no stage is current, every stage stays 1 and shows its time.
		boolean currentStageReached = false;
		// 遍历流程阶段，计算耗时，归类节点颜色类型
		for (Map<String, Object> map : data.values()) {
			Map<String, String> result = Maps.newHashMapWithExpectedSize(5);
			if (map.get(KEY_ISCURRNODE) != null) {
				currentStageReached = true;
				// 未淘汰、未失效、未结束入职 => 2:表示当前流程阶段进行中
				// 否则 => 3:表示当前流程阶段已结束
				if (!AppFileHelper.isOut(appFile) && !AppFileHelper.isInvalid(appFile)
						&& !AppFileHelper.isEndEmployed(appFile)) {
					result.put(KEY_STATUS, "2");
				} else {
					result.put(KEY_STATUS, "3");
				}
			} else {
				result.put(KEY_STATUS, currentStageReached ? "0" : "1");
			}
			result.put("name", (String) map.get("name"));
			// 只有当前阶段之前的阶段，或当前阶段已结束时才显示耗时
			if (!currentStageReached || "3".equals(result.get(KEY_STATUS))) {
				// a.设置耗时
				String useTimeStr = ResManager.loadKDString("耗时：", "AppFileProcessPlugin_0", "tsc-tsrsc-formplugin");
				// A stage with no traced time shows a fixed 0h0min instead of going through
				// calDuration.
				if ((Long) map.get("gap") != 0) {
					result.put("desc", useTimeStr + AppFileHelper.calDuration((Long) map.get("gap")));
				} else {
					result.put("desc", useTimeStr + "0h0min");
				}
			}
			// b.装进结果
			resultList.add(result);
		}
	}

	private void fillData(LinkedHashMap<Long, Map<String, Object>> data, DynamicObject appFile) {
		// 查询当前人所有跟踪记录
		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrsc_appfiletrace");
		DynamicObject[] traces = helper.queryOriginalArray("inctlinktime,inrecrustg.id",
				new QFilter[]{new QFilter("appfile", "=", appFileId)}, "createtime asc");

		// Traces are read oldest first, so each stay lasts until the next trace's link time; only
		// the last trace uses the end date derived from the file's status, and a null end leaves
		// that trace uncounted.
		for (int i = 0; i < traces.length; i++) {
			Long stgId = traces[i].getLong("inrecrustg.id");
			Date linkTime = traces[i].getDate(KEY_INCTLINKTIME);
			Date outTime;

			if (i >= traces.length - 1) {
				// 如果是最后一个跟踪记录，则按状态获取结束时间
				outTime = AppFileHelper.getEndDateByStatus(appFile);
			} else {
				// 不是最后一个跟踪记录获取下一个跟踪记录时间
				outTime = traces[i + 1].getDate(KEY_INCTLINKTIME);
			}

			// 结束时间可能为空，此时不计算耗时
			if (outTime != null) {
				// 计算当前环节流程阶段运行时间（按分钟取整）
				long outTimes = outTime.getTime();
				long linkTimes = linkTime.getTime();
				// Both times are floored to whole minutes before subtracting, e.g. link 10:05:30
				// and out 10:20:10 become 10:05 and 10:20, a gap of 900000 ms (15 min).
				long gap = outTimes - (outTimes % 60000) - (linkTimes - (linkTimes % 60000));
				// 匹配结果里对应的阶段，累加为这个阶段的执行时间
				Map<String, Object> map = data.get(stgId);
				// Traces in stages missing from the process are skipped; a stage visited several
				// times accumulates all of its gaps.
				if (map != null) {
					map.merge("gap", gap, (n1, n2) -> (Long) n1 + (Long) n2);
					if (HRObjectUtils.equals(stgId, appFile.getLong("recrustg.id"))) {
						map.put(KEY_ISCURRNODE, Boolean.TRUE);
					}
				}
			}
		}
	}
}
