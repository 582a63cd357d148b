package kd.tsc.tspr.business.domain.appfile;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Rules on an application file's status, its process stages and durations.
 */
public final class AppFileHelper {

    // filestatus: 1 in process, 2 out (eliminated), 3 invalid, 4 employment ended
    public static final String STATUS_IN_PROCESS = "1";
    public static final String STATUS_OUT = "2";
    public static final String STATUS_INVALID = "3";
    public static final String STATUS_END_EMPLOYED = "4";

    private static final long MINUTE = 60000L;

    private AppFileHelper() {
    }

    public static boolean isInProcess(String fileStatus) {
        return STATUS_IN_PROCESS.equals(fileStatus);
    }

    public static boolean isOut(DynamicObject appFile) {
        return STATUS_OUT.equals(appFile.getString("filestatus"));
    }

    public static boolean isInvalid(DynamicObject appFile) {
        return STATUS_INVALID.equals(appFile.getString("filestatus"));
    }

    public static boolean isEndEmployed(DynamicObject appFile) {
        return STATUS_END_EMPLOYED.equals(appFile.getString("filestatus"));
    }

    /**
     * When the file was put out, made invalid or ended; null while it is in process.
     */
    public static Date getEndDateByStatus(DynamicObject appFile) {
        if (isOut(appFile)) {
            return appFile.getDate("outtime");
        }
        if (isInvalid(appFile)) {
            return appFile.getDate("invalidtime");
        }
        if (isEndEmployed(appFile)) {
            return appFile.getDate("endtime");
        }
        return null;
    }

    /**
     * The stages of a recruitment process in their order, one row per stage.
     */
    public static DynamicObjectCollection getProcStagesByProcId(Long procId) {
        return new HRBaseServiceHelper("tsrbd_recruproc").queryOriginalCollection(
                "entryentity.rqmtstg.id,entryentity.rqmtstg.name",
                new QFilter[] {new QFilter("id", "=", procId)}, "entryentity.seq asc");
    }

    /**
     * Whole hours and minutes of a span, e.g. "1h5min".
     */
    public static String calDuration(long millis) {
        long minutes = millis / MINUTE;
        return minutes / 60 + "h" + minutes % 60 + "min";
    }

    /**
     * The span between two times, both cut to whole minutes first; "" when either is missing.
     */
    public static String calDuration(Date from, Date to) {
        if (from == null || to == null) {
            return "";
        }
        return calDuration(to.getTime() / MINUTE * MINUTE - from.getTime() / MINUTE * MINUTE);
    }
}
