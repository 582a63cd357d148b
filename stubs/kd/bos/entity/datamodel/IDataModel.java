// Stand-in for the host platform: the data model behind a form page.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectType getDataEntityType();

    int getEntryRowCount(String entryKey);

    int createNewEntryRow(String entryKey);

    void beginInit();

    void endInit();

    void setDataChanged(boolean dataChanged);

    boolean getDataChanged();
}
