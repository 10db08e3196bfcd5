/*
 * Carries a slot's name, id and ad type, built through the nested Builder, which copies its three
 * values into the public fields.
 */
package com.norvabex.sspsdk.ssp.event;

import com.norvabex.sspsdk.constants.AdType;

/**
 * event params
 */
public class EventParams {

    public String slotName = "";
    public String slotId = "";
    public AdType slotType = AdType.UNKNOW;


    private EventParams(Builder builder) {
        // Builder values overwrite the defaults unconditionally, so an unset name or id becomes
        // null instead of the empty string, and an unset type becomes null instead of UNKNOW.
        slotName = builder.name;
        slotId = builder.id;
        slotType = builder.type;
    }

    /**
     * builder class
     */
    public static final class Builder {
        private String name;
        private String id;
        private AdType type;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setType(AdType type) {
            this.type = type;
            return this;
        }

        public EventParams build() {
            return new EventParams(this);
        }
    }
}
