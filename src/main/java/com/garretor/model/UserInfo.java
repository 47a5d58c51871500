/*
 * Gson target for a reply whose data is a single user record, with no wrapping user key. It lacks
 * the course, ptestatus and score keys that the user blocks in TestHistory and HistoryDetails
 * carry.
 */
package com.garretor.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

	@SerializedName("msg")
	public String msg;

	@SerializedName("data")
	public Data data;

	@SerializedName("status")
	public int status;

	public class Data{

		@SerializedName("password")
		public String password;

		@SerializedName("created_at")
		public String createdAt;

		@SerializedName("act_token")
		public String actToken;

		@SerializedName("mobile")
		public String mobile;

		@SerializedName("social")
		public String social;

		@SerializedName("email")
		public String email;

		@SerializedName("id")
		public String id;

		/**
		 * A String here, while the outer status is an int.
		 */
		@SerializedName("status")
		public String status;

		/**
		 * Object, so any JSON shape is accepted; check the runtime type before use.
		 */
		@SerializedName("token")
		public Object token;

		@SerializedName("name")
		public String name;

		@SerializedName("subscription")
		public String subscription;

		@SerializedName("image")
		public String image;
	}
}
