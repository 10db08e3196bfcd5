/*
 * An immutable value object: all seven fields are final Strings, set once in the constructor and
 * exposed only through getters, so an instance can be passed across callbacks unchanged. The
 * constructor does not check its arguments, so any field may be null.
 */
package com.elvoria.gameadapter.api;

/**
 * 一次广告事件的信息：广告位、渠道、渠道广告 id，JC 与渠道各自的返回码和信息
 */
public class JCADInfo {
    private final String areaId;
    private final String adChannel;
    private final String sourceAdid;
    private final String code;
    private final String msg;
    private final String adChannelCode;
    private final String adChannelMsg;

    /**
     * All seven parameters are Strings, so swapping two of them, for example sourceAdid and code,
     * still compiles; keep to this order.
     */
    public JCADInfo(String areaId, String adChannel, String sourceAdid, String code, String msg,
                    String adChannelCode, String adChannelMsg) {
        this.areaId = areaId;
        this.adChannel = adChannel;
        this.sourceAdid = sourceAdid;
        this.code = code;
        this.msg = msg;
        this.adChannelCode = adChannelCode;
        this.adChannelMsg = adChannelMsg;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAdChannel() {
        return adChannel;
    }

    public String getSourceAdid() {
        return sourceAdid;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getAdChannelCode() {
        return adChannelCode;
    }

    public String getAdChannelMsg() {
        return adChannelMsg;
    }
}
