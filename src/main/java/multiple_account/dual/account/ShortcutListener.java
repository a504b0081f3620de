/*
 * Applies the same icon size limit and name suffix as InstallShortcutListener to shortcuts emitted
 * for the drag grid.
 */
package multiple_account.dual.account;

import android.graphics.Bitmap;

import com.lody.virtual.client.core.VirtualCore;

import multiple_account.dual.account.util.BitmapCompressor;

final class ShortcutListener implements VirtualCore.OnEmitShortcutListener {
    final DragGridListener owner;

    ShortcutListener(DragGridListener dragGridListener) {
        owner = dragGridListener;
    }

    @Override
    public final Bitmap getIcon(Bitmap originIcon) {
        // icons of 1 MB or more are shrunk before they go into the shortcut
        if (originIcon.getByteCount() >= 1048576) {
            // A 512x512 ARGB_8888 icon is 512*512*4 = 1048576 bytes and so is compressed.
            return BitmapCompressor.decodeCompressed(originIcon);
        }
        return originIcon;
    }

    @Override
    public final String getName(String originName) {
        // For example, Chat becomes Chat+.
        return String.format("%s+", originName);
    }
}
