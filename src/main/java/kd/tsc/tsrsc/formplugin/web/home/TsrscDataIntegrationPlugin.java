/*
 * Form plugin with no overrides, running entirely on AbstractFormPlugin defaults.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import kd.bos.form.plugin.AbstractFormPlugin;

public class TsrscDataIntegrationPlugin extends AbstractFormPlugin {
}
