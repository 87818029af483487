/*
 * Shared node state; subclasses' getAllShowedChildren walks compare isShowChildren with their
 * argument.
 */
package com.dordanix.yuerduo.bean;

public class BaseTreeBean extends BaseBean {
    public int levels;//层级，根节点所有子从1开始
    public int childrenSize;//这个节点的子类的数量
    public boolean isShowChildren;//这个节点的子类是否在展示
    public boolean isChecked;//这个节点是否被选中
    public String spelling;//这个节点的全拼
}
