// Stand-in for the host platform: a clickable vector icon (also stands for runtime-built labels).
package kd.bos.form.control;

public class Vector extends Control {
}
