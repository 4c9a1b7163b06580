/*
 * Wraps one Gson instance that reads and writes dates as yyyy-MM-dd HH:mm:ss, and maps JSON onto
 * the runtime class of a sample object or array.
 */
package com.cytatec.helloword.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class JsonUtil<T> {
	private Gson gson;
	public JsonUtil(){
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		gson = builder.create();
	}
	public T jsonToBean(String json, T t){
		// t must be non-null; passing a subclass instance makes Gson build that subclass.
		return (T) gson.fromJson(json, t.getClass());
	}
	public T[] jsonToBeanList(String json, T[] tArray){
		return (T[]) gson.fromJson(json, tArray.getClass());
	}
	public String beanToJson(Object src){
		return gson.toJson(src);
	}
	public static void main(String args[]){
		String date ="1970-01-01T19:00:00";
		try{
			JsonUtil<Date> ju = new JsonUtil<Date>();
			System.out.println(ju.jsonToBean(date, new Date()));
		}catch(Exception e){
			e.printStackTrace();
		}

	}

}
