/*
 * Holds the Admob unit ids, Appnext placement ids and scene ids that AdManager maps between, plus
 * default intervals and the ad types; every field is a mutable static that AdManager and the ad
 * classes read at the moment of each call.
 */
package multiple_account.dual.account.ad;

/**
 * Ad ids, scene ids and ad types.
 */
public final class AdConfig {

    public static final class AppnextPlacementIds {
        public static String vappSplashPlacement = "APPNEXT_VAPP_SPLASH_PLACEMENT_ID_PLACEHOLDER";
        public static String mainInsertPlacement = "APPNEXT_MAIN_INSERT_PLACEMENT_ID_PLACEHOLDER";
        public static String bannerPlacement = "APPNEXT_BANNER_PLACEMENT_ID_PLACEHOLDER";
        public static String bgScreenPlacement = "APPNEXT_BG_SCREEN_PLACEMENT_ID_PLACEHOLDER";
    }

    public static final class AdmobUnitIds {
        public static String initId = "ADMOB_INIT_ID_PLACEHOLDER";
        public static String mainInsertUnit = "ADMOB_MAIN_INSERT_UNIT_ID_PLACEHOLDER";
        public static String mainBannerUnit = "ADMOB_MAIN_BANNER_UNIT_ID_PLACEHOLDER";
        public static String vappSplashUnit = "ADMOB_VAPP_SPLASH_UNIT_ID_PLACEHOLDER";
        public static String bgScreenUnit = "ADMOB_BG_SCREEN_UNIT_ID_PLACEHOLDER";
    }

    /**
     * Each scene id pairs with one Appnext placement and one Admob unit through
     * AdManager.toAppnextPlacement and toAdmobUnit, which compare these values with equals.
     */
    public static final class SceneIds {
        public static String mainInsertScene = "ad_scene_main_insert";
        public static String vappSplashInsertScene = "ad_scene_vapp_splash_insert";
        public static String mainBannerScene = "ad_scene_main_banner";
        public static String bgScreenInsertScene = "ad_scene_bg_screen_on_insert";
    }

    /**
     * Passed as the default to AppConfig.getBgScreenOnInsertAdInterval; AdManager reads the result
     * as minutes, so 120 spaces background inserts two hours apart.
     */
    public static int defaultBgInsertInterval = 120;

    /**
     * Passed to AppConfig.getMainInsertAdInterval and getVappSplashInsertAdInterval: the main and
     * splash insert interval in minutes while none is stored.
     */
    public static int defaultInsertInterval = 30;

    public enum AdType {
        BANNER,
        INSERT
    }
}
