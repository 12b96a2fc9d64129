/*
 * Makes a view click run a menu item's action through the owning menu.
 */
package app.ui.handlers;

/**
 * Listener: performs the action of the given menu item.
 */
public final class MainMenuItemListener implements android.view.View.OnClickListener {

    public final android.view.Menu menu;
    public final android.view.MenuItem menuItem;

    public MainMenuItemListener(android.view.Menu menu, android.view.MenuItem menuItem) {
        this.menu = menu;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(android.view.View v) {
        // The 0 flags value asks for no special behavior when the action is performed.
        menu.performIdentifierAction(menuItem.getItemId(), 0);
    }
}
