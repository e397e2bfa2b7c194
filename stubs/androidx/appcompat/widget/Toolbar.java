// Stand-in for appcompat's Toolbar: the real one keeps mMenuView package-private and its
// ActionMenuView's mPresenter private. Here the presenter's overflow menu is a PopupMenu.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import app.tasks2.ActionRunnable;

public class Toolbar extends FrameLayout {
    public ActionMenuView mMenuView;

    public Toolbar(Context context) {
        super(context);
        mMenuView = new ActionMenuView(context);
        addView(mMenuView);
    }

    public Menu getMenu() {
        return mMenuView.mPresenter.popup.getMenu();
    }

    /** Shows the overflow menu once the pending layout has run. */
    public void postShowOverflowMenu() {
        post(new ActionRunnable(2, this));
    }

    public static class ActionMenuView extends LinearLayout {
        public Presenter mPresenter;

        public ActionMenuView(Context context) {
            super(context);
            mPresenter = new Presenter(new PopupMenu(context, this));
        }
    }

    public static class Presenter {
        final PopupMenu popup;

        Presenter(PopupMenu popup) {
            this.popup = popup;
        }

        public boolean showOverflowMenu() {
            popup.show();
            return true;
        }
    }
}
