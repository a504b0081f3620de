/*
 * Shapes the shortcut handled by VirtualCore.removeShortcut in DragGridListener.onDeleteDrop. The
 * original icon is kept, and a plus is appended to the name, so "Chat" becomes "Chat+".
 */
package multiple_account.dual.account;

import android.graphics.Bitmap;

import com.lody.virtual.client.core.VirtualCore;

final class ShortcutEmitListener implements VirtualCore.OnEmitShortcutListener {

    final DragGridListener parent;

    ShortcutEmitListener(DragGridListener parent) {
        this.parent = parent;
    }

    @Override
    public final Bitmap getIcon(Bitmap originIcon) {
        return originIcon;
    }

    @Override
    public final String getName(String originName) {
        return originName + "+";
    }
}
