/*
 * Computes the total capacity in bytes of the external storage volume from its filesystem block
 * size and block count. It yields 0 on any failure.
 */
package multiple_account.dual.account.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ludashi.framework.utils.log.LogUtil;

public final class StorageInfo {

    private static long getStorageSize(String storagePath) {
        long size = 0L;
        // An empty path, or StatFs throwing for it, keeps the size at 0.
        if (!TextUtils.isEmpty(storagePath)) {
            try {
                StatFs statFs = new StatFs(storagePath);
                long blockSize = statFs.getBlockSizeLong();
                long blockCount = statFs.getBlockCountLong();
                // Capacity is the block count times the block size, so 1,000,000 blocks of 4096
                // bytes give 4,096,000,000 bytes. Free space is not taken into account.
                size = blockCount * blockSize;
            } catch (Throwable t) {
            }
        }
        return size;
    }

    public static long getSdCardTotalSize() {
        long totalSize = 0L;
        try {
            totalSize = getStorageSize(Environment.getExternalStorageDirectory().getPath());
        } catch (Exception e) {
            LogUtil.warn("SDCardUtils", e.getMessage());
        }
        return totalSize;
    }

}
