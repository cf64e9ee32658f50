// Stand-in for the report SDK's init listener (report.ReportListener).
package report;

public interface ReportListener {
    void onInitSuccess();

    void onInitFailed(String message);
}
