/*
 * Home page plugin whose registerListener only defers to the parent class.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.plugin.AbstractFormPlugin;

public class TsrscHomePagePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
    }

    private void refreshView() {
        // Sends the gridcontainerap control a "trigger" call through the client view proxy, with
        // an empty map as its single argument.
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        Map<String, Object> dataMap = new HashMap<>();
        proxy.invokeControlMethod("gridcontainerap", "trigger", new Object[]{dataMap});
    }
}
