/*
 * One queued report; send returns true once delivered, so StatManager drops it.
 */
package multiple_account.dual.account.util.stat;

/**
 * 数据上报任务
 */
public abstract class ReportTask {

    public abstract boolean send();
}
