// Stand-in for the ad SDK: one load request (slot id and size in dp); one builder under the spellings the app uses.
package ad;

public class AdRequest {
    public final String posId;
    public final int width;
    public final int height;

    private AdRequest(Builder builder) {
        posId = builder.posId;
        width = builder.width;
        height = builder.height;
    }

    public static class Builder {
        private String posId;
        private int width;
        private int height;

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setSid(String sid) {
            return setPosId(sid);
        }

        public Builder slotId(String slotId) {
            return setPosId(slotId);
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder width(int width) {
            return setWidth(width);
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder height(int height) {
            return setHeight(height);
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }

    public static class AdRequestBuilder extends Builder {
    }
}
