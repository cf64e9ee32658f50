/*
 * Plain public fields that callers fill and that are written out one by one. Two subclasses add
 * reward fields and action fields on top of the shared set.
 */
package x1;

import java.util.Map;

/**
 * One ad report for /api/v1/task/adar. RewardVideoListener and GameRewardManager fill it;
 * AdControlManager.reportAdResult writes it into the request body.
 */
public class AdReportRequest {
    public String transId;
    public String code;
    public String eventCode;
    public String aid;
    public String slotId;
    public String adSource;
    public String adFlag;
    public int adType;
    public int blockState;
    public long duration;
    public long showTime;
    public long rewardTime;
    public String viewType;
    public String viewLabel;
    public String viewSource;
    public String viewState;
    public boolean verified;
    public String cvCode;
    public int continueViewCount;
    public int interruptViewCount;
    public int directViewCount;
    /**
     * extra may hold values of any type, while adDetail holds text only.
     */
    public Map<String, Object> extra;
    public Map<String, String> adDetail;
    public String subAdPid;
    public String gdtTransId;
    public String gdtRequestId;
    public String rewardAmount;

    public String detailCode() {
        // The detail getters need adDetail to be set; a missing key reads as null.
        return adDetail.get("code");
    }

    public String detailLabel() {
        return adDetail.get("label");
    }

    public String detailKey() {
        return adDetail.get("key");
    }

    /**
     * A reward report carries every parent field plus these.
     */
    public static class RewardReportRequest extends AdReportRequest {
        public int rewardType;
        public int redenv;
        public long baseAmount;
        public int round;
    }

    public static class ActionReportRequest extends AdReportRequest {
        public int actionType;
        public boolean hasClick;
        public String ctoken;
        public String arpuChannel;
        public long beginTime;
    }
}
