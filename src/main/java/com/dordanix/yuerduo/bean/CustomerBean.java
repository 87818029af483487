package com.dordanix.yuerduo.bean;

/**
 * A customer (store) as the order screens take it; ChannelRelationBean extends it.
 */
public class CustomerBean extends BaseBean {
    public int memberId;
    public Integer memberType;
    public String storeName;
}
