/*
 * Plays the host by hand: it seeds four tso_inductioninfo records, opens tsrsc_mattersfollowed,
 * prints its two count labels, then clicks "onboarding" and prints the list that the click opened.
 * The list is found through the page's shown forms, so the lookup has to come after Host.click.
 */
package example;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * The start: plays the host's part. Seeds a few induction records, opens the "matters followed"
 * page as a user would, clicks its pending-onboarding count and prints what the pages show.
 */
public class Example {

    public static void main(String[] args) {
        Host.reset();
        // Two records have status "1" and one has "10", the two statuses the home-page counts
        // filter on; the status "2" record is in neither count.
        DataStore.insert("tso_inductioninfo", "number", "IND-001", "name", "张三", "inductionstatus", "1");
        DataStore.insert("tso_inductioninfo", "number", "IND-002", "name", "李四", "inductionstatus", "1");
        DataStore.insert("tso_inductioninfo", "number", "IND-003", "name", "王五", "inductionstatus", "10");
        DataStore.insert("tso_inductioninfo", "number", "IND-004", "name", "赵六", "inductionstatus", "2");

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsrsc_mattersfollowed");
        FormView page = Host.open(parameter);
        System.out.println("Page " + page.getFormShowParameter().getFormId());
        System.out.println("  onboarding (pending onboarding): " + ((Label) page.getControl("onboarding")).getText());
        System.out.println("  boardingabnormal (onboarding errors): " + ((Label) page.getControl("boardingabnormal")).getText());

        Host.click(page, "onboarding");
        // The newest shown form is taken as the one the click opened; if nothing was shown,
        // get(-1) throws.
        FormShowParameter shown = page.getShownForms().get(page.getShownForms().size() - 1);
        // The list view is fetched by the page id of that shown form and cast to ListView.
        ListView list = (ListView) page.getView(shown.getPageId());
        System.out.println("After clicking onboarding: opened " + list.getBillFormId() + " list, "
                + shown.getOpenStyle().getShowType() + ", inductionstatus=" + shown.getCustomParam("inductionstatus"));
        for (Map<String, Object> row : list.getRows()) {
            System.out.println("  " + row);
        }
    }
}
