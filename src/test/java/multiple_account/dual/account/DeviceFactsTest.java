/*
 * Checks the device facts the app gathers and reports: the persistent 32-hex-digit uid, the x86
 * refusal on the home screen, the CPU signature, description, hardware name and frequency parsed
 * from a cpuinfo file, and the memory and storage sizes. The last test reads these back through
 * the base parameters of server requests. The CPU test points the private static cpuInfoPath at
 * files written by cpuInfoFile. It clears cachedInfo whenever the signature must be recomputed and
 * restores both fields in a finally block so later tests see the real device. The uid test
 * likewise puts the android id, the cached uid and the saved pref back before it ends.
 */
package multiple_account.dual.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.net.HttpClient;
import multiple_account.dual.account.util.CpuHelper;
import multiple_account.dual.account.util.MemoryInfo;
import multiple_account.dual.account.util.StorageInfo;
import multiple_account.dual.account.util.UidProvider;
import multiple_account.dual.account.util.pref.SpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Device facts the app sends to its servers (job 20). */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest extends AppHost {

    @Test
    public void uidIsKeptAcrossCallsAndRestarts() {
        AppHost.settle();  // the start's statistics read the uid on their own thread
        String uid = UidProvider.getUid();
        // The uid is exactly 32 lowercase hex digits; the uid itself is the assertion message, so
        // a failure prints it.
        assertTrue(uid, uid.matches("[0-9a-f]{32}"));
        assertEquals(uid, UidProvider.getUid());
        // The uid is saved under "pre_uid", which is how it survives a restart.
        assertEquals(uid, SpHelper.getString("pre_uid", ""));
        ContentResolver resolver = AppHost.context().getContentResolver();
        String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        // A different android id from here on means any uid made afresh must differ from the first
        // one.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "changed" + androidId);
        try {
            AppHost.clear(UidProvider.class, "uid");  // a restart: the saved id is read back
            assertEquals(uid, UidProvider.getUid());
            AppHost.clear(UidProvider.class, "uid");  // a new install: made again from the device's ids
            SpHelper.putString("pre_uid", "");
            String fresh = UidProvider.getUid();
            // A new uid made after the android id changed differs from the old one, so it is
            // derived from the device's ids rather than fixed.
            assertNotEquals(uid, fresh);
            assertEquals(fresh, SpHelper.getString("pre_uid", ""));
        } finally {
            // Restoring the android id, dropping the cached uid and re-saving the old one leave
            // the state as it was; the assertion after the block proves it.
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, androidId);
            AppHost.clear(UidProvider.class, "uid");
            SpHelper.putString("pre_uid", uid);
        }
        assertEquals(uid, UidProvider.getUid());
    }

    @Test
    public void homeScreenTellsAnX86DeviceItIsNotSupported() {
        // Marking the guide shown and the update prompt as shown today keeps the agreement and
        // update dialogs from opening over the toast.
        AppConfig.markFirstOpenGuideShown();
        AppConfig.saveUpdatePopTime();
        ShadowSystemProperties.override("ro.product.cpu.abi", "arm64-v8a");
        // The x86 check follows the ro.product.cpu.abi property, so an override changes its answer
        // at once.
        assertFalse(UidProvider.isX86Cpu());
        ShadowSystemProperties.override("ro.product.cpu.abi", "x86_64");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowToast.showedToast(AppHost.context().getString(R.string.x86_unsupport)));
    }

    @Test
    public void cpuFactsComeFromTheCpuInfoFile() throws Exception {
        StringBuilder bigLittle = new StringBuilder();
        // Processors 0 to 3 are little cores (part 0xd03, variant 0, revision 4) and 4 to 7 are
        // big cores (part 0xd09, variant 1, revision 0), all with BogoMIPS 38.40.
        for (int i = 0; i < 8; i++) {
            boolean big = i >= 4;
            bigLittle.append("processor\t: ").append(i).append("\nBogoMIPS\t: 38.40\nCPU implementer\t: 0x41\n")
                    .append("CPU architecture: 8\nCPU variant\t: ").append(big ? "0x1" : "0x0")
                    .append("\nCPU part\t: ").append(big ? "0xd09" : "0xd03")
                    .append("\nCPU revision\t: ").append(big ? 0 : 4).append("\n\n");
        }
        bigLittle.append("Hardware\t: Qualcomm Technologies, Inc SDM845\n");
        // An older layout: one "Processor" model line, four bare processor entries and a single
        // set of CPU fields.
        String armV7 = "Processor\t: ARMv7 Processor rev 3 (v7l)\nprocessor\t: 0\nprocessor\t: 1\nprocessor\t: 2\n"
                + "processor\t: 3\nCPU implementer\t: 0x41\nCPU architecture: 7\nCPU variant\t: 0x0\n"
                + "CPU part\t: 0xc07\nCPU revision\t: 3\n";
        // Both fields are private and static, so they are reached by reflection and read and set
        // with a null target.
        Field path = CpuHelper.class.getDeclaredField("cpuInfoPath");
        Field cached = CpuHelper.class.getDeclaredField("cachedInfo");
        path.setAccessible(true);
        cached.setAccessible(true);
        Object realPath = path.get(null);
        Object realSignature = cached.get(null);
        try {
            path.set(null, cpuInfoFile("cpuinfo-big-little", bigLittle.toString()));
            // Clearing the cache makes the next signature call parse the new file instead of
            // returning the old result.
            cached.set(null, null);
            // Cores: the larger of the processor entries and the host's cpuN folders.
            int cores = Math.max(8, CpuHelper.countCpuDirs());
            // Distinct cores joined by "&", larger part first.
            assertEquals(cores + ".41.d09&d03.1&0.0&4.8", CpuHelper.getCpuSignature());
            ShadowSystemProperties.override("ro.board.platform", "sdm845");
            // The hardware name is the file's Hardware value followed by the ro.board.platform
            // property in parentheses.
            assertEquals("Qualcomm Technologies, Inc SDM845(sdm845)", CpuHelper.getHardwareName());
            if (!new File("/sys/devices/system/cpu/cpu0/cpufreq").exists()) {
                // 38.40 is cut to 38 MHz; on a host with cpufreq files the real frequency would be
                // read, so the check is skipped there.
                assertEquals(38, CpuHelper.getMaxFreqMhz());  // no frequency files: BogoMIPS
            }

            // A field with nothing after its colon, or no colon at all, reads as empty.
            path.set(null, cpuInfoFile("cpuinfo-empty-fields", "Processor\t:\nmodel name\nHardware\t:\n"));
            // No processor entries and an empty model leave only the core count in parentheses, at
            // least 1 even when the host has no cpuN folders.
            assertEquals("(" + Math.max(1, CpuHelper.countCpuDirs()) + ")", CpuHelper.getCpuDescription());
            // With an empty Hardware value only the platform is returned, without parentheses. The
            // cache was not cleared, so the description and hardware name follow the new file
            // directly.
            assertEquals("sdm845", CpuHelper.getHardwareName());

            path.set(null, cpuInfoFile("cpuinfo-armv7", armV7));
            cached.set(null, null);
            cores = Math.max(4, CpuHelper.countCpuDirs());
            // One set of fields gives no "&" pairs: cores, implementer 41, part c07, variant 0,
            // revision 3, architecture 7.
            assertEquals(cores + ".41.c07.0.3.7", CpuHelper.getCpuSignature());
            // The description takes the first word of the model line after the core count: "ARMv7
            // Processor rev 3 (v7l)" becomes "(4)ARMv7" on a 4-core host.
            assertEquals("(" + cores + ")ARMv7", CpuHelper.getCpuDescription());
            ShadowSystemProperties.override("ro.product.cpu.abi", "x86");
            cached.set(null, null);
            // On an x86 ABI the signature is only the core count, even with the ARM cpuinfo in
            // place.
            assertEquals(String.valueOf(cores), CpuHelper.getCpuSignature());
        } finally {
            path.set(null, realPath);
            cached.set(null, realSignature);
        }
    }

    @Test
    public void memoryStorageAndIdsAreInTheServersBaseParams() throws Exception {
        String total = Files.readAllLines(Paths.get("/proc/meminfo")).stream()
                .filter(line -> line.startsWith("MemTotal:")).findFirst().get();
        // MemTotal in /proc/meminfo is in kB; stripping the non-digits and dividing by 1024 gives
        // MB, the unit of getTotalMemoryMb.
        assertEquals(Long.parseLong(total.replaceAll("\\D", "")) / 1024, MemoryInfo.getTotalMemoryMb());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 10, 10);
        // 1,000,000 blocks at the shadow's 4096-byte block size give 4,096,000,000 bytes.
        assertEquals(4096000000L, StorageInfo.getSdCardTotalSize());

        JSONObject params = HttpClient.buildBaseParams();
        // The base parameters carry the same values the helpers return, so each fact is checked
        // once more as the server receives it.
        assertEquals(UidProvider.getUid(), params.getString("mid"));
        assertEquals(CpuHelper.getCpuSignature(), params.getString("cpu_id"));
        assertEquals(MemoryInfo.getTotalMemoryMb(), params.getInt("ram_size"));
        // Read once per process, when the class loads: a number of MB, whatever the test's storage.
        assertTrue(params.getLong("rom_size") >= 0);
        assertEquals("multspace", params.getString("channel"));
        assertTrue(params.getLong("t") > 0);
    }

    /**
     * Writes the text to target/device-facts/<name>, creating the folder first, and returns the
     * relative path for cpuInfoPath.
     */
    static String cpuInfoFile(String name, String text) throws Exception {
        File file = new File("target/device-facts", name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }
}
