package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/**
 * 此上传的Json类会包含nullchannel也包含channel
 * 截图及时保存的时候没有渠道
 * 所以传到服务器的渠道（）= （customerId == nullCustomerId  ? null：channel.customer
 * 这个bean为旧的版本。 公司店面用的字段
 */
public class FacilityTempBean extends BaseBean implements Serializable {
    public FacilityTempSaveBean allData;
    public int staffId;
    /**
     * A primitive int, so an absent id reads as 0 rather than null.
     */
    public int customerId;

}
