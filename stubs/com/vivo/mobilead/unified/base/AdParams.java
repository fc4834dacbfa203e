// Stand-in for the ad network SDK's AdParams (the real SDK is not available here).
package com.vivo.mobilead.unified.base;

public class AdParams {
    private final String positionId;

    private AdParams(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }

    public static class Builder {
        private final String positionId;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        /**
         * These setters ignore their argument, unlike the SDK's builder, which keeps each setting;
         * only the position id reaches AdParams.
         */
        public Builder setNativeExpressWidth(int width) {
            return this;
        }

        public Builder autoNativeExpressHegiht() {
            return this;
        }

        public Builder setVideoPolicy(int policy) {
            return this;
        }

        public Builder setVideoPlayMute(boolean mute) {
            return this;
        }

        public Builder setAudioFocus(Boolean audioFocus) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public AdParams build() {
            return new AdParams(positionId);
        }
    }
}
