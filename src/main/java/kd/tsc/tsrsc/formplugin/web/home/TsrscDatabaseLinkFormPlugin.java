/*
 * Keeps the newpwd field tied to the user field. Whenever user changes, newpwd is overwritten with
 * the Base64 serialized form of the user value, or set to an empty string when user is null or
 * empty.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class TsrscDatabaseLinkFormPlugin extends AbstractFormPlugin {
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        // Changes to any other field are ignored.
        String fieldName = propertyChangedArgs.getProperty().getName();
        if (StringUtils.equals("user", fieldName)) {
            String user = (String)this.getModel().getValue("user");
            if (StringUtils.isEmpty(user)) {
                this.getModel().setValue("newpwd", "");
            } else {
                this.getModel().setValue("newpwd", SerializationUtils.serializeToBase64(user));
            }
        }

    }
}
