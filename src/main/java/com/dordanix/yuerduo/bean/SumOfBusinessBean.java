/*
 * Two-level business summary node; children holds nested nodes of the same type, and all values
 * are Strings.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

/**
 *  新的业务汇总 两层， 除了销售明细和抢单设置下面没有其他儿子
 */

public class SumOfBusinessBean {
    public String amount;
    public String desc;
    public String id;
    public String key;
    public String name;
    public String num;
    public List<SumOfBusinessBean> children;
}
