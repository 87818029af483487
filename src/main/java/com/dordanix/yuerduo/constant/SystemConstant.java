package com.dordanix.yuerduo.constant;

/**
 * 系统常量
 */
public class SystemConstant {

    /**
     * 发布渠道
     */
    public static final String ReleaseTag = "yuerduo_beta";

}
