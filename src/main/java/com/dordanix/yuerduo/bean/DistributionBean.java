/*
 * A channel reduced to its id and name.
 */
package com.dordanix.yuerduo.bean;

public class DistributionBean extends BaseBean {
    public String id;//渠道id
    public String name;//渠道名称
}
