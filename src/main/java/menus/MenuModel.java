/*
 * A menu with one public, replaceable mode callback, null until it is set.
 */
package menus;

public class MenuModel {
    public MenuModeCallback callback;
}
