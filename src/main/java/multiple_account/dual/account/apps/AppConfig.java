/*
 * Static accessors for app settings stored through SpHelper, plus one in-memory flag. Each setting
 * is a get/put pair on a fixed key, and the getters supply the default used when nothing is
 * stored. Nothing checks the values, except setFiveStarIntervalDay, which clamps its input, and
 * setMainAdShowTag, which filters by tag.
 */
package multiple_account.dual.account.apps;

import java.util.HashMap;

import multiple_account.dual.account.util.pref.SpHelper;

public final class AppConfig {
    /**
     * Held only in memory, so it starts false in every process and is lost when the process ends.
     */
    private static boolean flag = false;

    /**
     * Written and read as a whole map under the "local_del_recommend_apps" store;
     * getDeletedRecommendApps returns what this call saved.
     */
    public static void saveDeletedRecommendApps(HashMap apps) {
        SpHelper.replaceAll("local_del_recommend_apps", apps);
    }

    public static HashMap getDeletedRecommendApps() {
        return SpHelper.getAll("local_del_recommend_apps");
    }

    public static void markExperienced() {
        SpHelper.putBoolean("key_experienced_dual", true);
    }

    public static boolean isExperienced() {
        return SpHelper.getBoolean("key_experienced_dual", false);
    }

    public static void setFiveStarIntervalDay(int day) {
        // Zero or negative input is stored as 1: 0 gives 1 and -3 gives 1, while 4 stays 4.
        if (day <= 0) {
            day = 1;
        }
        SpHelper.putInt("key_five_star_interval_day", day);
    }

    public static int getFiveStarIntervalDay() {
        // Seven is used until setFiveStarIntervalDay stores a value.
        return SpHelper.getInt("key_five_star_interval_day", 7);
    }

    public static void markFiveStarSubmitted() {
        // The key string is what identifies the stored value, so changing its spelling would lose
        // flags already saved.
        SpHelper.putBoolean("key_five_start_sumbit", true);
    }

    public static boolean isFiveStarSubmitted() {
        return SpHelper.getBoolean("key_five_start_sumbit", false);
    }

    public static void saveFiveStarShowTime() {
        SpHelper.putLong("key_last_show_five_star_time", System.currentTimeMillis());
    }

    public static long getFiveStarShowTime() {
        // Unlike the int and boolean getters, this uses SpHelper's own default for a missing key.
        return SpHelper.getLong("key_last_show_five_star_time");
    }

    public static void saveUpdatePopTime() {
        SpHelper.putLong("key_last_pop_update_time", System.currentTimeMillis());
    }

    public static long getUpdatePopTime() {
        return SpHelper.getLong("key_last_pop_update_time");
    }

    public static void markFirstOpenGuideShown() {
        SpHelper.putBoolean("key_first_open_show_guide", true);
    }

    public static boolean isFirstOpenGuideShown() {
        return SpHelper.getBoolean("key_first_open_show_guide", false);
    }

    public static void setFlag(boolean b) {
        flag = b;
    }

    public static boolean getFlag() {
        return flag;
    }

    /**
     * Callers pass the timestamp in, unlike saveFiveStarShowTime, which always stores the current
     * time.
     */
    public static void setMainInsertAdTime(long j) {
        SpHelper.putLong("key_main_insert_ad_time", j);
    }

    public static long getMainInsertAdTime() {
        return SpHelper.getLong("key_main_insert_ad_time");
    }

    public static void setVappSplashInsertAdTime(long j) {
        SpHelper.putLong("key_vapp_splash_insert_ad_time", j);
    }

    public static long getVappSplashInsertAdTime() {
        return SpHelper.getLong("key_vapp_splash_insert_ad_time");
    }

    public static void setBgScreenOnInsertAdTime(long j) {
        SpHelper.putLong("key_bg_screen_on_insert_ad_time", j);
    }

    public static long getBgScreenOnInsertAdTime() {
        return SpHelper.getLong("key_bg_screen_on_insert_ad_time");
    }

    public static void setMainInsertAdSource(int i) {
        SpHelper.putInt("key_main_insertad_source", i);
    }

    public static int getMainInsertAdSource() {
        // The three insert-ad sources and the banner source all default to 2 until set.
        return SpHelper.getInt("key_main_insertad_source", 2);
    }

    public static void setVappSplashInsertAdSource(int i) {
        SpHelper.putInt("key_vapp_splash_insertad_source", i);
    }

    public static int getVappSplashInsertAdSource() {
        return SpHelper.getInt("key_vapp_splash_insertad_source", 2);
    }

    public static void setBgScreenOnInsertAdSource(int i) {
        SpHelper.putInt("key_bg_screen_on_insertad_source", i);
    }

    public static int getBgScreenOnInsertAdSource() {
        return SpHelper.getInt("key_bg_screen_on_insertad_source", 2);
    }

    public static void setMainInsertAdInterval(int i) {
        SpHelper.putInt("key_main_insertad_interval", i);
    }

    /**
     * The caller supplies the fallback, so different callers can get different defaults before a
     * value is stored.
     */
    public static int getMainInsertAdInterval(int defaultInterval) {
        return SpHelper.getInt("key_main_insertad_interval", defaultInterval);
    }

    public static void setVappSplashInsertAdInterval(int i) {
        SpHelper.putInt("key_vapp_splash_insertad_interval", i);
    }

    public static int getVappSplashInsertAdInterval(int defaultInterval) {
        return SpHelper.getInt("key_vapp_splash_insertad_interval", defaultInterval);
    }

    public static void setBgScreenOnInsertAdInterval(int i) {
        SpHelper.putInt("key_bg_screen_on_insertad_interval", i);
    }

    public static int getBgScreenOnInsertAdInterval(int defaultInterval) {
        return SpHelper.getInt("key_bg_screen_on_insertad_interval", defaultInterval);
    }

    public static void setMainBannerSource(int i) {
        SpHelper.putInt("key_main_banner_source", i);
    }

    public static int getMainBannerSource() {
        return SpHelper.getInt("key_main_banner_source", 2);
    }

    public static void setMainInsertAdEnabled(boolean b) {
        SpHelper.putBoolean("key_main_insertad_enable", b);
    }

    public static boolean isMainInsertAdEnabled() {
        // The main and vapp splash inserts and the main banner default to enabled.
        return SpHelper.getBoolean("key_main_insertad_enable", true);
    }

    public static void setVappSplashInsertAdEnabled(boolean b) {
        SpHelper.putBoolean("key_vapp_splash_insertad_enable", b);
    }

    public static boolean isVappSplashInsertAdEnabled() {
        return SpHelper.getBoolean("key_vapp_splash_insertad_enable", true);
    }

    public static void setBgScreenOnInsertAdEnabled(boolean b) {
        SpHelper.putBoolean("key_bg_screen_on_insertad_enable", b);
    }

    public static boolean isBgScreenOnInsertAdEnabled() {
        // The background screen-on insert is the one ad switch here that defaults to disabled.
        return SpHelper.getBoolean("key_bg_screen_on_insertad_enable", false);
    }

    public static void setMainBannerEnabled(boolean b) {
        SpHelper.putBoolean("key_main_banner_enable", b);
    }

    public static boolean isMainBannerEnabled() {
        return SpHelper.getBoolean("key_main_banner_enable", true);
    }

    public static void setNewUserAdAvoidTime(int i) {
        SpHelper.putInt("key_new_user_ad_avoid_time", i);
    }

    public static int getNewUserAdAvoidTime() {
        // Defaults to 10, and getBgInsertAvoidNewUserTime to 1, until they are set.
        return SpHelper.getInt("key_new_user_ad_avoid_time", 10);
    }

    public static void setBgInsertAvoidNewUserTime(int i) {
        SpHelper.putInt("key_bg_insert_avoid_newuser_time", i);
    }

    public static int getBgInsertAvoidNewUserTime() {
        return SpHelper.getInt("key_bg_insert_avoid_newuser_time", 1);
    }

    public static void setMainAdShowTag(int tag, Boolean force) {
        // force is unboxed here, so null throws NullPointerException. Unless force is true, only
        // values up to 5 are stored: 6 with false is dropped and the old tag stays.
        if (force || tag <= 5) {
            SpHelper.putInt("key_main_ad_show_tag", tag);
        }
    }

    public static int getMainAdShowTag() {
        // Reads 0 until setMainAdShowTag stores a tag.
        return SpHelper.getInt("key_main_ad_show_tag", 0);
    }
}
