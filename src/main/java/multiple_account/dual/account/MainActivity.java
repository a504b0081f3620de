/*
 * Hosts the main launcher: a ViewPager of app grids with a page indicator, the drag bar, the
 * launch tips row and two ad banners. onCreate wires the grid listeners and subscribes to
 * AppListManager. It then decides, in order, whether to show a first-run agreement dialog, an
 * update dialog, a five-star rating dialog, a main insert ad and a banner. AppConfig's flag is the
 * gate: a dialog shown earlier in onCreate sets it, which keeps the later dialogs and both ads
 * from appearing, and onDestroy clears it. A broadcast receiver reacts to a cloned app resuming
 * and to a background screen-on insert.
 */
package multiple_account.dual.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.banners.BannerView;
import com.google.android.gms.ads.AdView;
import com.ludashi.framework.utils.PackageUtils;
import com.ludashi.framework.utils.log.LogUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import multiple_account.dual.account.ad.AdConfig;
import multiple_account.dual.account.ad.AdManager;
import multiple_account.dual.account.ad.BaseAd;
import multiple_account.dual.account.apps.AppConfig;
import multiple_account.dual.account.apps.AppListManager;
import multiple_account.dual.account.base.BaseActivity;
import multiple_account.dual.account.base.LocaleConfig;
import multiple_account.dual.account.report.ReportScheduler;
import multiple_account.dual.account.update.UpdateChecker;
import multiple_account.dual.account.dualspace.adapter.LauncherPagerAdapter;
import multiple_account.dual.account.dualspace.custom.AnimFrameLayout;
import multiple_account.dual.account.dualspace.custom.AppSelectDialog;
import multiple_account.dual.account.dualspace.custom.DotsStyle;
import multiple_account.dual.account.dualspace.custom.PageIndicaor;
import multiple_account.dual.account.ui.DragGridView;
import multiple_account.dual.account.ui.FiveStarDialog;
import multiple_account.dual.account.ui.UpdateAgreementDialog;
import multiple_account.dual.account.util.UidProvider;
import multiple_account.dual.account.util.inject.InjectView;
import multiple_account.dual.account.util.stat.StatManager;

public class MainActivity extends BaseActivity implements AppListManager.AppListListener {
    /**
     * Broadcast action names matched by DualAppOnResumeReceiver; both are registered in onCreate.
     */
    public static String DUAL_APP_ONRESUME_ACTION = "dual_app_onresume_action";
    public static String BG_SCREEN_ON_INSERT_ACTION = "bg_screen_on_insert_action";
    @InjectView(value = R.id.indicator)
    PageIndicaor indicator;

    @InjectView(value = R.id.frame_root)
    AnimFrameLayout frameRoot;

    @InjectView(value = R.id.view_pager)
    ViewPager viewPager;

    /**
     * Drag bar holding the delete and shortcut drop zones, slid in and out by DragGridListener.
     */
    @InjectView(value = R.id.rl_del_view)
    View delView;

    @InjectView(value = R.id.iv_delete)
    ImageView deleteIcon;

    @InjectView(value = R.id.iv_shortcut)
    ImageView shortcutIcon;

    /**
     * Tips row that, together with circleIcon and openTipsText, shows install and launch progress.
     */
    @InjectView(value = R.id.ll_open_tips)
    View openTips;

    @InjectView(value = R.id.iv_circle)
    ImageView circleIcon;

    @InjectView(value = R.id.tv_open_tips)
    TextView openTipsText;

    @InjectView(value = R.id.ll_main_content)
    View mainContent;

    @InjectView(value = R.id.iv_addflag_guide_top)
    View addFlagGuideTop;

    @InjectView(value = R.id.rl_addflag_guide_bottom)
    View addFlagGuideBottom;

    /**
     * Add-app guide overlay; addFlagGuideTop and addFlagGuideBottom are its parts, positioned by
     * GuideLayoutRunnable.
     */
    @InjectView(value = R.id.rl_add_flag_guide_tips)
    View addFlagGuideTips;

    /**
     * Two banner views, one per ad source; bannerAd loads into one of them according to its
     * source, and both are hidden while an app starts.
     */
    @InjectView(value = R.id.main_ad_banner)
    AdView adBanner;

    @InjectView(value = R.id.appnext_banner)
    BannerView appnextBanner;

    @InjectView(value = R.id.dots_more)
    private ImageView dotsMore;


    private BaseAd bannerAd;
    /**
     * Created by AppItemClickListener on the first plus tap and reused after that.
     */
    AppSelectDialog appSelectDialog;
    LauncherPagerAdapter pagerAdapter;
    UpdateAgreementDialog updateDialog;
    UpdateAgreementDialog agreementDialog;
    FiveStarDialog praiseDialog;
    /**
     * True from the start of an install or launch until its callback ends it or the activity
     * resumes; taps are ignored while it is set.
     */
    boolean launching = false;
    /**
     * Set when the first-run agreement dialog is shown, so the update dialog is skipped in the
     * same onCreate.
     */
    private boolean dialogShown = false;
    /**
     * Cached screen positions of the two guide parts, all zeros until GuideLayoutRunnable first
     * measures them.
     */
    int[] guideTopLocation = new int[2];
    int[] guideBottomLocation = new int[2];

    /**
     * Spinner for circleIcon: one full turn per second around the view centre at constant speed,
     * repeating until it is cleared. Callers create a new instance each time and start it only
     * when the icon has none.
     */
    static Animation createRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        rotateAnimation.setInterpolator(new LinearInterpolator());

        return rotateAnimation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window is created with it.
        setTheme(R.style.AppTheme_Main);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        frameRoot.setAnimFinishListener(new AnimFinishListener(this));
        // The drag and click listeners are given to the adapter before it is set on the pager.
        pagerAdapter = new LauncherPagerAdapter(this);
        pagerAdapter.setDragListener(dragListener);
        pagerAdapter.setItemClickListener(itemClickListener);
        viewPager.setAdapter(pagerAdapter);
        indicator.newBinder().style(DotsStyle.class).bind(viewPager);
        dotsMore.setOnClickListener(new FeedbackClickListener(this));

        // Registering first lets later list changes reach this activity, and the direct call fills
        // the pages with the current list.
        AppListManager.getInstance().setListener(this);
        onAppsUpdated(AppListManager.getInstance().getApps());
        // A first run is detected by the guide-shown marker, which is set at once, so the
        // agreement dialog comes only with the first onCreate.
        boolean isNewUser = !AppConfig.isFirstOpenGuideShown();
        if (isNewUser) {
            AppConfig.markFirstOpenGuideShown();
            // The main content stays hidden while the dialog is up; the dialog's listeners handle
            // what follows.
            mainContent.setVisibility(View.GONE);
            if (agreementDialog == null) {
                agreementDialog = new UpdateAgreementDialog(this, 1);
                agreementDialog.setConfirmListener(new DialogRetryClickListener(this));
                agreementDialog.setOnKeyListener(new BackKeyListener(this));
            }
            if (!agreementDialog.isShowing()) {
                agreementDialog.show();
            }
            dialogShown = true;
            AppConfig.setFlag(true);
        }
        if (!dialogShown) {
            if (UpdateChecker.getInstance().needsUpdate()) {
                mainContent.setVisibility(View.GONE);
                if (updateDialog == null) {
                    updateDialog = new UpdateAgreementDialog(this, 0);
                    updateDialog.setCancelListener(new UpdateCancelClickListener(this));
                    updateDialog.setConfirmListener(new UpdateOkClickListener(this));
                    updateDialog.setOnKeyListener(new BackPressListener(this));
                }
                if (!updateDialog.isShowing()) {
                    updateDialog.show();
                }
                StatManager.getInstance().sendNormal("update_dlg", "show", false);
                AppConfig.saveUpdatePopTime();
                AppConfig.setFlag(true);
            }
        }
        long lastShowFiveStarTime = AppConfig.getFiveStarShowTime();
        int intervalDays = AppConfig.getFiveStarIntervalDay();
        // Example: with a 3-day interval, a dialog last shown 2 days ago gives 2 < 3 days and
        // stays hidden, while a saved time of 0 always counts as due.
        boolean timeUp = System.currentTimeMillis() - lastShowFiveStarTime >= TimeUnit.DAYS.toMillis(intervalDays);
        // The rating prompt needs no earlier prompt in this onCreate, the store app installed, a
        // recorded launch (markExperienced runs before each launch) and no earlier submission.
        boolean fiveStarAllowed = !AppConfig.getFlag()
                && PackageUtils.isInstalled("com.android.vending")
                && AppConfig.isExperienced()
                && !AppConfig.isFiveStarSubmitted();
        if (timeUp && fiveStarAllowed) {
            // The flag is set before the dialog shows, so the insert and banner checks below are
            // skipped.
            AppConfig.setFlag(true);
            praiseDialog = new FiveStarDialog(this);
            praiseDialog.setSubmitListener(new FiveStarClickListener(this));
            StatManager.getInstance().sendNormal("five_star_praise", "five_star_praise_show", false);
            AppConfig.saveFiveStarShowTime();
            praiseDialog.show();
        }
        // The same elapsed-time test in minutes, with AdConfig.defaultInsertInterval passed to
        // AppConfig as the fallback interval.
        boolean timeUpForMainInsert = System.currentTimeMillis() - AppConfig.getMainInsertAdTime()
                >= TimeUnit.MINUTES.toMillis(AppConfig.getMainInsertAdInterval(AdConfig.defaultInsertInterval));
        boolean mainInsertShow = !AppConfig.getFlag()
                && !AdManager.isInCooldown()
                && AppConfig.isMainInsertAdEnabled()
                && timeUpForMainInsert;

        if (mainInsertShow) {
            AdManager.getInstance().showMainInsert(this);
        }
        boolean bannerShow = !AdManager.isInCooldown() && !AppConfig.getFlag() && AppConfig.isMainBannerEnabled();
        if (bannerShow) {
            bannerAd = AdManager.getInstance().getBannerAd();
            if (bannerAd != null) {
                // Source 2 loads into the AdView and source 3 into the BannerView; any other value
                // loads nothing.
                switch (bannerAd.getSource()) {
                    case 2:
                        bannerAd.loadBanner(adBanner);
                        break;
                    case 3:
                        bannerAd.loadBanner(appnextBanner);
                        break;
                    default:
                        break;
                }
            }
        }
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity rather than only while it is visible.
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(DUAL_APP_ONRESUME_ACTION);
        ifilter.addAction(BG_SCREEN_ON_INSERT_ACTION);
        registerReceiver(resumeReceiver, ifilter);
        ReportScheduler.getInstance().reportAppOpen();
    }

    /**
     * Posted to the guide view's queue so that positions are read after the pending layout pass.
     */
    final void positionGuide() {
        addFlagGuideTips.post(new GuideLayoutRunnable(this));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (pagerAdapter != null) {
            // Reloads the pages to show list changes made while the activity was stopped.
            onAppsUpdated(AppListManager.getInstance().getApps());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning, for example from a cloned app, resets any tips and launch lock left over and
        // shows again the banners hidden during the launch.
        hideLaunchTips();
        launching = false;
        LocaleConfig.initLanguage();
        appnextBanner.setVisibility(View.VISIBLE);
        adBanner.setVisibility(View.VISIBLE);
        AdManager.getInstance().preloadAll(this);
        // On x86 devices the warning toast is shown on every resume.
        if (UidProvider.isX86Cpu()) {
            Toast.makeText(this, R.string.x86_unsupport, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppListManager.getInstance().saveState();
        AppListManager.getInstance().saveCache();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (adBanner != null) {
            adBanner.e();
        }
        if (appnextBanner != null) {
            appnextBanner.destroy();
        }
        // Stops list callbacks, clears the prompt flag so that the next onCreate can show prompts
        // again, and unregisters the receiver before teardown.
        AppListManager.getInstance().removeListener(this);
        AppConfig.setFlag(false);
        unregisterReceiver(resumeReceiver);
        super.onDestroy();
    }

    @Override
    public final void onAppsUpdated(List apps) {
        // Each update rebuilds the pages and the indicator; a visible guide is repositioned
        // because its target cell may have moved.
        pagerAdapter.setApps(apps);
        indicator.refresh();
        if (addFlagGuideTips.getVisibility() == View.VISIBLE) {
            positionGuide();
        }
    }

    @Override
    public final void onInstallFinished() {
        // Called when installs started from the select dialog end; it closes the dialog only if it
        // is still showing.
        if (appSelectDialog != null && appSelectDialog.isShowing()) {
            appSelectDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the spinner and hides the tips row; circleIcon's own visibility is left as it is.
     */
    final void hideLaunchTips() {
        if (circleIcon != null) {
            circleIcon.clearAnimation();
        }
        if (openTips != null) {
            openTips.setVisibility(View.GONE);
        }
    }

    /**
     * 打开 Google Play 中本应用的详情页
     */
    final void openMarketDetail() {
        // Any exception, such as no activity found when the store app is missing, is caught and
        // only printed.
        try {
            Uri uri = Uri.parse("market://details?id=multiple_account.dual.account");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package whose resume broadcast ends the current launch; it is set before each launch and
     * cleared by any resume broadcast.
     */
    String launchingPackage;

    /**
     * Both listeners are created at field initialisation, before onCreate, and are handed to the
     * adapter there.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(this);

    private DragGridView.DragListener dragListener = new DragGridListener(this);

    public class DualAppOnResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a resume of the package launched last can start the splash insert, and
            // launchingPackage is cleared on every resume broadcast, so each launch gets at most
            // one check.
            if (intent.getAction().equals(DUAL_APP_ONRESUME_ACTION)) {
                String pkgName = intent.getStringExtra("pkg_name");
                if (pkgName != null && pkgName.equals(launchingPackage)) {
                    boolean insertAdShown = false;
                    boolean timeUpForVappSplash = System.currentTimeMillis() - AppConfig.getVappSplashInsertAdTime()
                            >= TimeUnit.MINUTES.toMillis(AppConfig.getVappSplashInsertAdInterval(AdConfig.defaultInsertInterval));
                    // The same cooldown, enable switch and minute-interval test as the main
                    // insert, but without the prompt flag.
                    boolean vappSplashInsertShow = !AdManager.isInCooldown() && AppConfig.isVappSplashInsertAdEnabled() && timeUpForVappSplash;
                    if (vappSplashInsertShow) {
                        AdManager.getInstance().showVappSplashInsert(MainActivity.this);
                        insertAdShown = true;
                    }
                    // The activity is finished only when an insert was started.
                    if (insertAdShown) {
                        finish();
                    }
                }
                launchingPackage = null;
            }
            // A background screen-on insert broadcast finishes the activity unconditionally.
            if (intent.getAction().equals(BG_SCREEN_ON_INSERT_ACTION)) {
                finish();
            }
        }
    }

    /**
     * Inner receiver instance, so it reads this activity's launchingPackage directly.
     */
    private DualAppOnResumeReceiver resumeReceiver = new DualAppOnResumeReceiver();
}
