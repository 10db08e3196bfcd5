/*
 * Maps ad network names to string ids. Each constant holds its id, read with getPlatform, and
 * getPlatformById turns an id back into a constant by testing only nine of them in turn, returning
 * Unknown for anything else.
 */
package com.elvoria.platform.libtosdkpro;

public enum JCTosdkPlatform {
    Facebook("1"),
    Admob("2"),
    Inmobi("3"),
    Flurry("4"),
    Applovin("5"),
    Mintegral("6"),
    Mopub("7"),
    Tencent("8"),
    Chartboost("9"),
    Tapjoy("10"),
    Ironsource("11"),
    UnityAds("12"),
    Vungle("13"),
    AdColony("14"),
    Pangle("15"),
    Juliang("16"),
    Oneway("17"),
    MobPower("18"),
    Jinshanyun("19"),
    AppNext("21"),
    Baidu("22"),
    Nend("23"),
    Maio("24"),
    StartAPP("25"),
    SuperAwesome("26"),
    Kuaishow("28"),
    Sigmob("29"),
    Ogury("36"),
    Fyber("37"),
    Vplay("38"),
    Custom_Pangle("100117"),

    /**
     * Fallback result of getPlatformById; its own id "-1" is never tested there but still yields
     * Unknown through the final branch.
     */
    Unknown("-1");

    JCTosdkPlatform(String platformId) {
        this.mPlatformId = platformId;
    }

    private String mPlatformId;

    public String getPlatform() {
        return mPlatformId;
    }

    /**
     * Uses equals against each tested constant's id, so null returns Unknown, and so does the id
     * of an untested constant, e.g. "12" for UnityAds.
     */
    public static JCTosdkPlatform getPlatformById(String id) {
        if (Facebook.getPlatform().equals(id)) {
            return Facebook;
        } else if (Admob.getPlatform().equals(id)) {
            return Admob;
        } else if (Inmobi.getPlatform().equals(id)) {
            return Inmobi;
        } else if (Flurry.getPlatform().equals(id)) {
            return Flurry;
        } else if (Applovin.getPlatform().equals(id)) {
            return Applovin;
        } else if (Mintegral.getPlatform().equals(id)) {
            return Mintegral;
        } else if (Tencent.getPlatform().equals(id)) {
            return Tencent;
        } else if (Pangle.getPlatform().equals(id)) {
            return Pangle;
        } else if (Custom_Pangle.getPlatform().equals(id)) {
            return Custom_Pangle;
        } else {
            return Unknown;
        }
    }
}
