/*
 * Holds the menu, its view, the popup helper and any open request that has been posted but not yet
 * run.
 */
package app.dispatch;

import android.view.View;

/** Shows a menu's overflow; a posted open request runs DispatchTask type 0. */
public class OverflowMenuPresenter {
    public menus.MenuModel menu;
    public View menuView;
    public OverflowPopupHelper overflowPopup;
    public Runnable postedOpenRunnable;
}
