/*
 * Shows fixed content in a wrap-content PopupWindow below anchorView. isShowing reflects only the
 * popup made by the latest showPopup call.
 */
package app.dispatch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Shows the overflow content in a popup dropped down from the anchor view. */
public class OverflowPopupHelper {
    /**
     * Mutable, so a later show can drop down from a different anchor.
     */
    public View anchorView;
    public final View content;
    PopupWindow popup;

    public OverflowPopupHelper(View anchorView, View content) {
        this.anchorView = anchorView;
        this.content = content;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /** The offsets apply only with useOffsets; the content carries its own title, if any. */
    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without useOffsets the popup sits at the anchor's bottom-left corner, so for example x =
        // 40 is ignored.
        popup.showAsDropDown(anchorView, useOffsets ? x : 0, useOffsets ? y : 0);
    }
}
