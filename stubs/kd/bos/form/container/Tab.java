// Stand-in for the host platform: a tab container and its active tab.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {
    public void activeTab(String key) {
    }
}
