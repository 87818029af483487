/*
 * Display option with an id, a title and a remark-required flag.
 */
package com.dordanix.yuerduo.bean;

/*
 *  @描述：    用于展示的各种操作选项
 */
public class OperationItemBean extends BaseBean {
    public int id;
    public String title;
    public boolean requireRemark;
}
