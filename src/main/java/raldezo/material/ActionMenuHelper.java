/*
 * Prepares an ActionMenuView as a menu bar: it sets the popup theme, overflow icon and click
 * listener, then inflates the given menu resource into the view's menu using the menu inflater of
 * the view's context, which must be an AppCompatActivity.
 */
package raldezo.material;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuInflater;

public final class ActionMenuHelper {
    
    public static void inflateActionMenu(ActionMenuView toolbar, 
            int menuResourceId,
            ActionMenuView.OnMenuItemClickListener menuItemClickListener) {
        AppCompatActivity activity = (AppCompatActivity) toolbar.getContext();
        MenuInflater mi = activity.getMenuInflater();
        
        toolbar.setPopupTheme(R.style.AppTheme_Menu);
        Drawable overflow = toolbar.getResources().getDrawable(R.drawable.ic_menu_overflow_material);
        toolbar.setOverflowIcon(overflow);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        mi.inflate(menuResourceId, toolbar.getMenu());
    }
}
