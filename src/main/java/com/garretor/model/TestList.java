/*
 * Gson target for a reply whose data holds a list of TestlistItem entries.
 */
package com.garretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TestList {

	@SerializedName("msg")
	public String msg;

	@SerializedName("data")
	public Data data;

	@SerializedName("status")
	public int status;

	/**
	 * Static nested and Serializable with only String fields, so it can be created without a
	 * TestList and passed through Java serialization. With no serialVersionUID declared, the JVM
	 * derives one from the class shape, and any field change alters it.
	 */
	public static class TestlistItem implements Serializable {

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

		@SerializedName("discount")
		public String discount;

		@SerializedName("question_number")
		public String question_number;

		@SerializedName("state")
		public String state;
	}

	public class Data{

		/**
		 * Null when the key is absent and empty for [], so check for null before iterating.
		 */
		@SerializedName("testlist")
		public List<TestlistItem> testlist;
	}
}
