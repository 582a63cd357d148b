// Stand-in for the host platform: a tab container and its active tab.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {
    private String activeKey;

    public void activeTab(String key) {
        this.activeKey = key;
    }
}
