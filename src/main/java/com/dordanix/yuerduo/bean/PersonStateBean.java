/*
 * Sign-in and sign-out values for two shifts of one scheduled day, plus a type code.
 */
package com.dordanix.yuerduo.bean;

/*
 *  @描述：    用于排班记录，显示 签到/退的状态
 */
public class PersonStateBean {
    public String signIn1;
    public String signOut1;
    public String signIn2;
    public String signOut2;
    public int type;
}
