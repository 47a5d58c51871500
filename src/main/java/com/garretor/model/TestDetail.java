/*
 * Gson target for a reply whose data holds one Test record and a list of CategoryItem entries. The
 * total_que key is read as a String in Test but as an int in CategoryItem.
 */
package com.garretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestDetail{

	@SerializedName("msg")
	public String msg;

	@SerializedName("data")
	public Data data;

	@SerializedName("status")
	public int status;


 	public class Test {
		@SerializedName("discount")
		public String discount;
		 @SerializedName("total_que")
		 public String total_que;


		@SerializedName("duration")
		public String duration;

		@SerializedName("description")
		public String description;

		@SerializedName("price")
		public String price;

		@SerializedName("image")
		public String image;

		@SerializedName("id")
		public String id;

		@SerializedName("created_at")
		public String createdAt;

		@SerializedName("name")
		public String name;

		@SerializedName("short_desc")
		public String shortDesc;
	}

 	public class CategoryItem {

		@SerializedName("parent")
		public String parent;

		/**
		 * An int here, so an absent key reads 0 and a non-numeric value makes parsing fail.
		 */
		@SerializedName("total_que")
		public int totalQue;

		@SerializedName("category")
		public String category;

		@SerializedName("id")
		public String id;
	}

	public class Data{

		@SerializedName("test")
		public Test test;

		/**
		 * Null when the key is absent and empty for [], so check for null before iterating.
		 */
		@SerializedName("category")
		public List<CategoryItem> category;
	}
}
