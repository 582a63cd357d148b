/*
 * Test fixtures over DataStore and FormView. They seed rows, seed the offer status base data from
 * the enums, patch single fields, build times on a fixed day and find the forms a view has shown.
 * The edit and list tests call statuses right after Host.reset in setup, then build their records
 * with insert and set.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.mvc.form.FormView;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

public final class AppFileData {

    private AppFileData() {
    }

    /**
     * keyValues alternate field name and value. The new row's primary key is returned, cast to
     * Long, so callers can hold it as a long.
     */
    public static long insert(String entity, Object... keyValues) {
        return (Long) DataStore.insert(entity, keyValues).getPkValue();
    }

    /**
     * Each enum value becomes a row whose id is its code and whose name is the constant name, so
     * status references stored by code resolve to a row.
     */
    public static void statuses() {
        for (OfferStatus s : OfferStatus.values()) {
            insert("tso_offerstatus", "id", s.getCode(), "name", s.name());
        }
        for (OfferLetterStatus s : OfferLetterStatus.values()) {
            insert("tso_offerletterstatus", "id", s.getCode(), "name", s.name());
        }
        for (OfferLetterReplyStatus s : OfferLetterReplyStatus.values()) {
            insert("tso_offerletterreplystatus", "id", s.getCode(), "name", s.name());
        }
    }

    public static void set(String entity, long pk, String key, Object value) {
        DynamicObject obj = DataStore.load(entity, pk);
        obj.set(key, value);
        DataStore.save(obj);
    }

    /**
     * Only the time part varies, so "09:30:00" gives that time on the fixed day. A malformed time
     * is rethrown as an unchecked IllegalArgumentException.
     */
    public static Date at(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-06 " + time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The last form shown into that container or with that form id. */
    public static FormShowParameter shown(FormView view, String targetOrFormId) {
        FormShowParameter found = null;
        // found is overwritten on every match, so the latest match wins. It stays null when
        // nothing matches.
        for (FormShowParameter p : view.getShownForms()) {
            if (targetOrFormId.equals(p.getOpenStyle().getTargetKey()) || targetOrFormId.equals(p.getFormId())) {
                found = p;
            }
        }
        return found;
    }

    public static FormView page(FormView view, String targetOrFormId) {
        // Goes from the show parameter to the child view through its page id, so a shown form must
        // match here.
        return (FormView) view.getView(shown(view, targetOrFormId).getPageId());
    }
}
