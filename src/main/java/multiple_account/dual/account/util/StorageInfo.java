package multiple_account.dual.account.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ludashi.framework.utils.log.LogUtil;

public final class StorageInfo {

    /**
     * Total capacity in bytes, block count times block size. For example, 1,000,000 blocks of 4096
     * bytes give 4,096,000,000. An empty path or any StatFs failure gives 0.
     */
    private static long getStorageSize(String rStoragePath) {
        long lSize = 0L;
        if (!TextUtils.isEmpty(rStoragePath)) {
            try {
                StatFs localStatFs = new StatFs(rStoragePath);
                long lBlockSize = localStatFs.getBlockSizeLong();
                long lBlockCount = localStatFs.getBlockCountLong();
                lSize = lBlockCount * lBlockSize;
            } catch (Throwable t) {
            }
        }
        return lSize;
    }

    /**
     * Returns 0 when the external storage path cannot be read.
     */
    public static long getSdCardTotalSize() {
        long l = 0L;
        try {
            l = getStorageSize(Environment.getExternalStorageDirectory().getPath());
        } catch (Exception e) {
            LogUtil.warn("SDCardUtils", e.getMessage());
        }
        return l;
    }

}
