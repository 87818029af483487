package com.dordanix.yuerduo.bean;

public class MyNeedBean{
		/**
		 * orderNum, myOrderNum and needNum count packing units; each int count has a String twin
		 * for display.
		 */
		public int orderNum;//订单需求量(包装单位数量)
		public String orderNumStr;

		public int allStockNum;//商家总库存
		public String allStockNumStr;

		public int myOrderNum;//已约单数量(包装单位数量)
		public String myOrderNumStr;

		public int needNum;//客户实际需要补货数量(包装单位数量)
		public String needNumStr;
		
		public double goodsTotalAmount;
		
		public double goodsPrice;//销售价格

		public String goodsName;
		
		public int goodsId;
		
		public String baseUnit; //基本单位. 袋/个之类
		
		public String packingUnit;//包装单位. 箱/楞之类
		
		public int packingNum;//包装大小

		public int goodsType;//商品类型:普通或特价。

		public int staffType;//兵员类型. 0-普通兵员, 1-特许兵员
	}
