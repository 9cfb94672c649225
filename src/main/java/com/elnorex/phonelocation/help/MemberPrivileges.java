/*
 * Answers member-privilege questions from flags in the cached login config plus the locally stored
 * "cityFree" preference; shouldShowFriendTip builds on isCityChargeActive.
 */
package com.elnorex.phonelocation.help;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

/**
 * 会员的一些特权功能，比如本市免费
 */
public class MemberPrivileges {
    public static boolean isFirstFree() {
        final boolean firstFree = CacheUtils.getLoginData().getConfigBoolean("firstFree", false);
        return firstFree;
    }

    /**
     * 如果开启了本市收费，并且用户没有开通本市免费，那么返回true
     */
    public static boolean isCityChargeActive() {
        if (CacheUtils.getLoginData().getConfigBoolean("ischarge", false)) {
            // A missing "cityFree" preference counts as true, so city charging stays inactive
            // until false is stored; the stored value must be a Boolean for this cast.
            boolean flag = (boolean) SharePreferenceUtils.get("cityFree", true);
            boolean result = !flag;
            return result;
        } else {
            return false;
        }
    }

    /**
     * 是否要显示加好友时的提示语
     */
    public static boolean shouldShowFriendTip() {
        // True when the config flag is on or city charging is inactive; for example, flag false,
        // ischarge true and cityFree false give false.
        return CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false)
                || !MemberPrivileges.isCityChargeActive();
    }
}
