/*
 * Checks the application-file process page against seeded trace rows: the progress bar over the
 * process stages, the embedded trace list with each row's end time and duration, and the
 * total-duration label. Each test builds a process whose entry lists stages A, B and C, leaving X
 * outside it. It then creates a file sitting in stage B, writes trace rows and opens the page by
 * file id. The trace list is read through the page shown in flexpanelap1. The expected durations
 * count whole minutes between times cut to the minute.
 */
package kd.tsc.tsrsc.formplugin.web.appfile.trace;

import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.at;
import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.insert;
import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.page;
import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.set;
import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.shown;
import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class AppFileTraceTest {

    /**
     * Stage ids shared by the tests; X is saved as a stage but never added to the process entry,
     * so its visits appear in the trace list and not in the progress bar.
     */
    private long stageA;
    private long stageB;
    private long stageX;
    /**
     * Id of the saved process; every file made by file() points at it.
     */
    private long proc;

    @BeforeEach
    void seed() {
        // Reset comes first so each test sees only the rows seeded here.
        Host.reset();
        stageA = insert("tsrbd_rqmtstg", "name", "A");
        stageB = insert("tsrbd_rqmtstg", "name", "B");
        long stageC = insert("tsrbd_rqmtstg", "name", "C");
        stageX = insert("tsrbd_rqmtstg", "name", "X");
        DynamicObject process = DataStore.newObject("tsrbd_recruproc");
        // The entry order A, B, C is the order of the bars the tests expect.
        for (long stage : new long[] {stageA, stageB, stageC}) {
            process.getDynamicObjectCollection("entryentity").addNew().set("rqmtstg", stage);
        }
        proc = (Long) DataStore.save(process);
    }

    private long file(String status, String endField, Date end) {
        // The current stage is B for every file; the status and the optional end field decide
        // whether the page treats the file as open or closed.
        long file = insert("tspr_appfile", "filestatus", status, "recruproc", proc, "recrustg", stageB);
        if (endField != null) {
            set("tspr_appfile", file, endField, end);
        }
        return file;
    }

    // stage, link time (a Date, or a time of day) pairs, created in that order but stored in reverse
    private static void traces(long file, Object... stageTimes) {
        // Walks the pairs from the last one back, so the final pair is inserted first; the
        // expected lists are in time order, so that order has to come from the times and not from
        // insert order.
        for (int i = stageTimes.length - 2; i >= 0; i -= 2) {
            // A string is a time of day turned into a Date by at(); the trace list expectations
            // show every such time on the same day.
            Date link = stageTimes[i + 1] instanceof Date ? (Date) stageTimes[i + 1] : at((String) stageTimes[i + 1]);
            // Each trace gets a create time one second after its link time.
            insert("tsrsc_appfiletrace", "appfile", file, "inrecrustg", stageTimes[i], "inctlinktime", link,
                    "createtime", new Date(link.getTime() + 1000));
        }
    }

    private static FormView open(long file) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tsrsc_appfileprocess");
        p.setCustomParam("appFileId", file);
        return Host.open(p);
    }

    private static Map<String, String> bar(String status, String name, String desc) {
        Map<String, String> m = new HashMap<>();
        m.put("status", status);
        m.put("name", name);
        if (desc != null) {
            // Only finished stages carry a time, prefixed as the page shows it; a null desc leaves
            // the key out, so the map comparison also checks that no time is shown.
            m.put("desc", "耗时：" + desc);
        }
        return m;
    }

    private static List<Object> column(ListView lv, String key) {
        List<Object> values = new ArrayList<>();
        lv.getRows().forEach(r -> values.add(r.get(key)));
        return values;
    }

    @Test
    void progressBarMarksStagesAndItsTraceListRunsToNowForAnOpenFile() throws InterruptedException {
        long minute = 60_000L;
        // If fewer than two seconds of the minute remain, the test waits them out. The open row's
        // duration runs to the current minute and would gain one if the clock ticked over between
        // computing now and opening the page.
        if (System.currentTimeMillis() % minute > 58_000L) {
            Thread.sleep(2_000L); // opening must not cross into the next minute
        }
        // Floors to the minute, e.g. 10:31:25.300 becomes 10:31:00.000, so the expected durations
        // are exact minute counts.
        long now = System.currentTimeMillis() / minute * minute;
        // B was entered 405 minutes ago (6h45min) and A two minutes before that.
        Date enteredB = new Date(now - 405 * minute);
        long file = file("1", null, null);
        traces(file, stageA, new Date(now - 407 * minute), stageB, enteredB);
        FormView v = open(file);
        FormShowParameter list = shown(v, "flexpanelap1");
        assertEquals("tsrsc_appfiletracelist", list.getFormId());
        assertEquals((Object) file, list.getCustomParam("appFileId"));
        // A is passed with status 1 and 407 − 405 = 2 minutes; B, the current stage of an open
        // file, gets status 2 and no time; C is not reached and gets 0.
        assertEquals(Arrays.asList(bar("1", "A", "0h2min"), bar("2", "B", null), bar("0", "C", null)),
                ((CustomControl) v.getControl("customcontrolap")).getData());

        ListView lv = (ListView) page(v, "flexpanelap1");
        // The column holds each row's end: A ends when B is entered, and B's open row shows 至今 in
        // place of a time.
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(enteredB), "至今"),
                column(lv, "inctstatustime"));
        assertEquals(Arrays.asList("0h2min", "6h45min"), column(lv, "duration"));
        // The total runs from entering A to now: 407 minutes, i.e. 6h47min.
        assertEquals("6h47min", ((Label) v.getControl("duration")).getText());
    }

    @Test
    void closedFileEndsItsStageAndCountsEveryVisitOfProcessStagesOnly() {
        // Status 4 with an endtime of 11:10:30 makes a closed file.
        long file = file("4", "endtime", at("11:10:30"));
        traces(file, stageA, "10:05:40", stageB, "10:07:10", stageX, "10:20:00", stageB, "10:50:59");
        // B, the current stage of a closed file, gets status 3. Its time adds both visits: 10:07
        // to 10:20 is 13 minutes and 10:50 to 11:10 is 20, for 33. The X visit between them is
        // left out because X is no process stage.
        assertEquals(Arrays.asList(bar("1", "A", "0h2min"), bar("3", "B", "0h33min"), bar("0", "C", null)),
                ((CustomControl) open(file).getControl("customcontrolap")).getData());
    }

    @Test
    void traceListOfAClosedFileEndsAtItsEndDateAndPagesWithTheNextRow() {
        // This file is closed through outtime rather than endtime.
        long file = file("2", "outtime", at("11:10:30"));
        traces(file, stageA, "10:05:40", stageB, "10:07:10", stageX, "10:20:00", stageB, "10:50:59");
        FormView v = open(file);
        ListView lv = (ListView) page(v, "flexpanelap1");
        Label total = v.getControl("duration");
        // All four traces appear, X included. Each row ends at the next row's link time and the
        // last one at the file's end.
        assertEquals(Arrays.asList("2024-05-06 10:07", "2024-05-06 10:20", "2024-05-06 10:50", "2024-05-06 11:10"),
                column(lv, "inctstatustime"));
        // 10:20 to 10:50 is 30 minutes; the total 10:05 to 11:10 is 65 minutes, shown as 1h5min.
        assertEquals(Arrays.asList("0h2min", "0h13min", "0h30min", "0h20min"), column(lv, "duration"));
        assertEquals("1h5min", total.getText());

        // First page of two rows: the second row ends at 10:20, the link time of the X row that
        // sits on the next page.
        Host.loadPage(lv, 0, 2);
        assertEquals(Arrays.asList("2024-05-06 10:07", "2024-05-06 10:20"), column(lv, "inctstatustime"));
        assertEquals(Arrays.asList("0h2min", "0h13min"), column(lv, "duration"));
        assertEquals("1h5min", total.getText()); // the whole file, on every page
        // Second page: its last row still ends at the file's end time.
        Host.loadPage(lv, 2, 2);
        assertEquals(Arrays.asList("2024-05-06 10:50", "2024-05-06 11:10"), column(lv, "inctstatustime"));
        assertEquals("1h5min", total.getText());
    }
}
