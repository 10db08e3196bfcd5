/*
 * Gives each click area a label and a flag word whose bits are read by the three is... methods:
 * 0x1 tracked, 0x2 true-view and 0x4 statistics. For example, 0x3 makes an area both tracked and
 * true-view. 0x8 and 0x0 set none of the three bits.
 */
package com.norvabex.sspsdk.constants;

/** Constant value defined for interaction area. */
public enum ClickArea {
    CLICK_AREA_PLAYER("player", 0x3),

    BUTTON("button", 0x3),

    SWITCH_FULL_SCREEN("switch_full", 0x0),

    GRAPHIC("graphic", 0x3),

    LAYER_BUTTON("layer_button", 0x3),

    LAYER_GRAPHIC("layer_graphic", 0x3),

    /**
     * Because 0x8 lies outside the three tested bits, negative and close answer false to every
     * check.
     */
    NEGATIVE("negative", 0x8),

    CLOSE("close", 0x8);

    private final String label;
    private final int flags;

    private ClickArea(String label, int flags) {
        this.label = label;
        this.flags = flags;
    }

    public String getLabel() {
        return this.label;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isTrackedClick() {
        return (flags & 0x1) != 0;
    }

    public boolean isTrueViewClick() {
        return (flags & 0x2) != 0;
    }

    public boolean isStatisticsClick() {
        return (flags & 0x4) != 0;
    }
}
