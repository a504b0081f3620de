/*
 * One statistics event (action, type, optional extra and a daily flag) that send() delivers as a
 * blocking HTTP GET. The query carries fixed app fields plus device brand, model, OS version, SDK
 * level, the id from UidProvider and the current language. The report counts as delivered only
 * when a response arrives with a successful status. Tasks with daily set also store the outcome
 * through SpHelper: date timestamps for "service_alive", a per-action boolean for any other type.
 */
package multiple_account.dual.account.util.stat;

import android.os.Build;
import android.text.TextUtils;

import com.ludashi.framework.utils.TimeUtils;
import com.ludashi.framework.utils.log.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import multiple_account.dual.account.base.LocaleConfig;
import multiple_account.dual.account.net.HttpClient;
import multiple_account.dual.account.util.UidProvider;
import multiple_account.dual.account.util.pref.SpHelper;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 数据上报任务类
 */
public final class StatTask extends ReportTask {

    private String action;
    private String type;
    private String extra;
    private boolean daily;

    /**
     * Leaves extra null, so buildQuery omits ex1 and sendOnce's equality check never matches this
     * task.
     */
    public StatTask(String action, String type, boolean daily) {
        this.action = action;
        this.type = type;
        this.daily = daily;
    }

    public StatTask(String action, String type, String extra, boolean daily) {
        this.action = action;
        this.type = type;
        this.extra = extra;
        this.daily = daily;
    }

    public final String getAction() {
        return this.action;
    }

    public final String getType() {
        return this.type;
    }

    public final String getExtra() {
        return this.extra;
    }


    /**
     * Every value is URL-encoded as UTF-8 and ex1 is added only for a non-empty extra; on
     * UnsupportedEncodingException the method returns null.
     */
    private String buildQuery() {
        String query;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("action=").append(URLEncoder.encode(this.action, "UTF-8")).append("&appver=").append(URLEncoder.encode("5", "UTF-8")).append("&brand=").append(URLEncoder.encode(Build.BRAND, "UTF-8")).append("&channel=").append(URLEncoder.encode("multspace", "UTF-8")).append("&mid=").append(URLEncoder.encode(UidProvider.getUid(), "UTF-8")).append("&model=").append(URLEncoder.encode(Build.MODEL, "UTF-8")).append("&os=").append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")).append("&sdk_int=").append(URLEncoder.encode("" + Build.VERSION.SDK_INT, "UTF-8")).append("&type=").append(URLEncoder.encode(this.type, "UTF-8")).append("&area=").append(URLEncoder.encode("apse", "UTF-8")).append("&lang=").append(URLEncoder.encode(LocaleConfig.language, "UTF-8"));
            if (!TextUtils.isEmpty(this.extra)) {
                stringBuilder.append("&ex1=").append(URLEncoder.encode(this.extra, "UTF-8"));
            }
            query = stringBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            query = null;
        }
        return query;
    }

    @Override
    public final boolean send() {
        String url = "http://apse.s.stat-server.example/sstart?" + buildQuery();
        LogUtil.debug("NormalType", "NormalType url :" + url);
        Request request = new Request.Builder().url(url).build();
        boolean isSuccessful = false;
        Response response = null;
        try {
            // execute() blocks until the response arrives, which is why sending happens on
            // StatManager's worker thread; an IOException leaves response null, so the send counts
            // as failed.
            response = HttpClient.getClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null) {
            isSuccessful = response.isSuccessful();
        }
        // For service_alive, extra is parsed with the pattern yyyy-MM-dd. A success stores that
        // date as the success time and resets the failure time to 0; a failure stores the date as
        // the failure time.
        if (daily) {
            // 需要记录上报结果
            if (TextUtils.equals("service_alive", type)) {
                // 是service存活上报
                if (isSuccessful) {
                    SpHelper.putLong("sp_report_daily_notify_succ_timestamp", TimeUtils.parse(extra, "yyyy-MM-dd").getTime());
                    SpHelper.putLong("sp_report_daily_notify_failed_timestamp", 0L);
                } else {
                    SpHelper.putLong("sp_report_daily_notify_failed_timestamp", TimeUtils.parse(extra, "yyyy-MM-dd").getTime());
                }
            } else {
                // 其他上报按action记录结果
                SpHelper.putBoolean("sp_cache_report_prefix_" + action, isSuccessful);
            }
        }

        return isSuccessful;
    }
}
