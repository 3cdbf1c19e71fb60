// Stand-in for the AnyThink (TopOn) ad SDK's load or play error.
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The error's text, as the caller logs it. */
    public String printStackTrace() {
        return "code[" + code + "] desc[" + desc + "]";
    }
}
