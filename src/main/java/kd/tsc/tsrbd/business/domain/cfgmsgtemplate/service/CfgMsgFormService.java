package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

/**
 * Form-side helpers of the message compose form.
 */
public final class CfgMsgFormService {

    private CfgMsgFormService() {
    }

    /** The ids of a comma list of channel ids ("1,2" or ",1,2,"). */
    public static List<Long> getChannelListId(String msgChannelList) {
        List<Long> ids = new ArrayList<>(4);
        for (String id : msgChannelList.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return ids;
    }

    /** Offers the channels (caption name, value id) in the combo of the key. */
    public static void loadComboItemsInMultiComboEdit(IFormView view, DynamicObject[] channels, String key) {
        List<ComboItem> items = new ArrayList<>(channels.length);
        for (DynamicObject channel : channels) {
            items.add(new ComboItem(new LocaleString(channel.getString("name")), channel.getString("id")));
        }
        ComboEdit comboEdit = view.getControl(key);
        comboEdit.setComboItems(items);
    }

    /** Slides the preview form in over the view. */
    public static void slidePreviewForm(IFormView view, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        view.showForm(parameter);
    }
}
