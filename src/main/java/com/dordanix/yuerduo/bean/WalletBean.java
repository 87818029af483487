/*
 * Wallet with lists of balance flows and rebate-balance flows, plus a total flag.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class WalletBean extends BaseBean {

    public boolean total;
    public List<AssetFlow> balance;
    public List<AssetFlow> rebateBalance;
}
