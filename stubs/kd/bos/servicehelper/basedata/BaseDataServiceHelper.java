// Stand-in for the host platform: base data control (records visible to an organisation).
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Metadata;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        DynamicObjectType type = Metadata.entityType(entity);
        if (type == null || type.getProperty("createorg") == null) {
            return null;
        }
        return new QFilter("createorg", "=", orgId);
    }
}
