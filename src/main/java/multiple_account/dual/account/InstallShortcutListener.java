/*
 * Gives the icon and name for the shortcut that is made after a virtual app install succeeds.
 */
package multiple_account.dual.account;

import android.graphics.Bitmap;

import com.lody.virtual.client.core.VirtualCore;

import multiple_account.dual.account.util.BitmapCompressor;

final class InstallShortcutListener implements VirtualCore.OnEmitShortcutListener {
    final AppInstallCallback installer;

    InstallShortcutListener(AppInstallCallback installCallback) {
        installer = installCallback;
    }

    @Override
    public final Bitmap getIcon(Bitmap originIcon) {
        // icons of 1 MB or more are shrunk before they go into the shortcut
        if (originIcon.getByteCount() >= 1048576) {
            // For example, a 512x512 ARGB_8888 icon is 512*512*4 = 1048576 bytes, exactly the
            // limit, so it is compressed.
            return BitmapCompressor.decodeCompressed(originIcon);
        }
        return originIcon;
    }

    @Override
    public final String getName(String originName) {
        // A plus is appended to the app name, e.g. Chat becomes Chat+.
        return String.format("%s+", originName);
    }
}
