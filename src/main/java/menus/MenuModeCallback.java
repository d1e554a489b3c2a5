/*
 * Callback told which menu changed its mode.
 */
package menus;

public interface MenuModeCallback {
    void onMenuModeChange(MenuModel menu);
}
