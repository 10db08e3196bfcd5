/*
 * Carries optional user details for SspConfig.setClientInfo, built once through Builder and read
 * back through getters only. Unset fields keep the builder's defaults: age 0, null strings and
 * Double.MAX_VALUE for both coordinates.
 */
package com.norvabex.sspsdk;

/**
 * 用户信息，交给 SspConfig.setClientInfo。Fields left unset keep values SspConfig ignores.
 */
public class QyClientInfo {
    private final int userAge;
    private final String userSex;
    private final String keyWord;
    private final String oaid;
    private final double latitude;
    private final double longitude;

    /**
     * Copies the builder, so later setter calls on it do not reach this object.
     */
    private QyClientInfo(Builder builder) {
        userAge = builder.userAge;
        userSex = builder.userSex;
        keyWord = builder.keyWord;
        oaid = builder.oaid;
        latitude = builder.latitude;
        longitude = builder.longitude;
    }

    public int getUserAge() {
        return userAge;
    }

    /**
     * "M" or "F".
     */
    public String getUserSex() {
        return userSex;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public String getOaid() {
        return oaid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public static final class Builder {
        private int userAge;
        private String userSex;
        private String keyWord;
        private String oaid;
        // Over 180 means no location: SspConfig keeps none.
        private double latitude = Double.MAX_VALUE;
        /**
         * Both coordinates start far above 180, so the getters return Double.MAX_VALUE until
         * setLocation is called.
         */
        private double longitude = Double.MAX_VALUE;

        public Builder setUserAge(int userAge) {
            this.userAge = userAge;
            return this;
        }

        /**
         * Stored as given; nothing checks for the M or F that the getter documents.
         */
        public Builder setUserSex(String userSex) {
            this.userSex = userSex;
            return this;
        }

        public Builder setKeyWord(String keyWord) {
            this.keyWord = keyWord;
            return this;
        }

        public Builder setOaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        /**
         * Sets both coordinates together, since neither can be set alone. There is no range check,
         * so (91, 200) is stored as given.
         */
        public Builder setLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public QyClientInfo build() {
            return new QyClientInfo(this);
        }
    }
}
