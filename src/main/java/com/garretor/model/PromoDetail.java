/*
 * Gson target for a reply whose data carries one Coupon record, alongside msg and an int status.
 */
package com.garretor.model;

import com.google.gson.annotations.SerializedName;

public class PromoDetail {

	@SerializedName("msg")
	public String msg;

	@SerializedName("data")
	public Data data;

	@SerializedName("status")
	public int status;

	public class Data{

		@SerializedName("coupon")
		public Coupon coupon;
	}

	/**
	 * Every value is a String, so discount and the limits need parsing before arithmetic, and
	 * from_date and to_date compare only as text unless parsed.
	 */
	public class Coupon{

		@SerializedName("from_date")
		public String fromDate;

		@SerializedName("total_limit")
		public String totalLimit;

		@SerializedName("code")
		public String code;

		@SerializedName("discount")
		public String discount;

		@SerializedName("limit_per_user")
		public String limitPerUser;

		@SerializedName("to_date")
		public String toDate;

		@SerializedName("id")
		public String id;

		@SerializedName("tests")
		public String tests;

		@SerializedName("title")
		public String title;
	}
}
