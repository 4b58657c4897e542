/*
 * Converts between JSON text and nested HashMap and ArrayList values. Parsing goes from
 * jsonStrToMap through parseJsonObject and praseJsonArray, which call each other recursively for
 * nested objects and arrays. Building goes the other way, from mapToJsonStr through
 * mapToJsonObject and arrayListToJsonArray. Primitive arrays and String arrays found as map values
 * are first checked by isSupport and boxed into lists by ToArrayList. main builds sample maps and
 * prints the JSON next to the map parsed back from it.
 */
package com.sollanor.sharesdk.framework.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapUtil {
	/**
	 * Prints the generated JSON, then the source map and the reparsed map, so the round trip can
	 * be compared by eye.
	 */
	public static void main(String[] args) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, Object> head = new HashMap<String, Object>();
		head.put("tradeId", "F12234135");
		head.put("appKey", "APP_KEY_PLACEHOLDER");
		head.put("appId", "com.sollanor");
		map.put("head", head);
		
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("INT[]", new int[]{1,45,5,3,21});
		body.put("FLOAT[]", new float[]{1.0f,4.5f,5.5f,3.4f,2.1f});
		body.put("SHORT[]", new short[]{1,45,5,3,21});
		body.put("CHAR[]", new char[]{'a','b','c','d','e'});
		body.put("BOOLEAN[]", new boolean[]{true,false,true,true,true});
		body.put("String[]", new String[]{"str5","str4","str3","str2","str1"});
		
		String jsonStr = mapToJsonStr(map);
		System.out.println(jsonStr);
		HashMap<String, Object> newMap = jsonStrToMap(jsonStr);
		System.out.println(map.toString());
		System.out.println(newMap.toString());
	}
	
	/**
	 * json字符串转为HashMap
	 * @param jsonStr
	 * @return
	 */
	public static HashMap<String, Object> jsonStrToMap(String jsonStr){
		HashMap<String, Object> map = null;
		try {
			String json = jsonStr;
			// A top-level array is wrapped under the key "fakelist", so "[1,2]" gives a map with
			// the single entry fakelist=[1, 2]. The check is on the raw string, so leading
			// whitespace skips the wrap, and the JSONObject parse then fails.
			if(json.startsWith("[") && json.endsWith("]")){
				//json列表字符串包装成键值对的形式再解析
				json = "{\"fakelist\":"+jsonStr+"}";
			}
			JSONObject jsonObject = new JSONObject(json);
			map = parseJsonObject(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null jsonStr, gives an empty map, so callers never receive
			// null.
			map = new HashMap<String, Object>();
		}
		return map;
	}
	
	/**
	 * Keys whose value is JSON null are left out, so map.get returns null for them just as it does
	 * for an absent key.
	 */
	private static HashMap<String, Object> parseJsonObject(JSONObject json){
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> iter = json.keys();
		while(iter.hasNext()){
			String key = iter.next();
			Object o = json.opt(key);
			if(JSONObject.NULL.equals(o)){
				o = null;
			}
			if(o != null){
				if(o instanceof JSONObject){
					o = parseJsonObject((JSONObject)o);
				}else if(o instanceof JSONArray){
					o = praseJsonArray((JSONArray)o);
				}
				map.put(key, o);
			}
		}
		return map;
	}
	
	/**
	 * Unlike in objects, JSONObject.NULL elements are added as they are, which keeps the list
	 * indices matching the array.
	 */
	private static ArrayList<Object> praseJsonArray(JSONArray jsonArray) {
		ArrayList<Object> list = new ArrayList<Object>();
		int len = jsonArray.length();
		for(int i=0; i<len; i++){
			Object o = jsonArray.opt(i);
			if(o instanceof JSONObject){
				o = parseJsonObject((JSONObject)o);
			}else if(o instanceof JSONArray){
				o = praseJsonArray((JSONArray)o);
			}
			list.add(o);
		}
		return list;
	}
	
	/**
	 * 将hasMap对象转化为json字符串
	 * @param map
	 * @return
	 */
	public static String mapToJsonStr(HashMap<String, Object> map){
		// Gives an empty string if conversion throws.
		String strjson = "";
		try {
			JSONObject mapObject = mapToJsonObject(map);
			strjson = mapObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strjson;
	}
	
	/**
	 * 将hasMap对象转化为json对象
	 * @param map
	 * @return
	 * @throws JSONException
	 */
	private static JSONObject mapToJsonObject(HashMap<String, Object> map) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, Object> entry = iter.next();
			Object o = entry.getValue();
			// Only HashMap and ArrayList values are recursed into; other Map or List types reach
			// put unchanged.
			if(o instanceof HashMap){
				o = mapToJsonObject((HashMap<String, Object>)o);
			}else if(o instanceof ArrayList){
				o = arrayListToJsonArray((ArrayList<Object>)o);
			}else if(isSupport(o)){
				// A supported array becomes a JSONArray of its boxed elements, so int[]{1,45}
				// becomes [1,45].
				o = arrayListToJsonArray(ToArrayList(o));
			}
			jsonObject.put(entry.getKey(), o);
		}
		return jsonObject;
	}
	
	/**
	 * 是否能转化成ArrayList
	 * @param object 对象
	 * @return 是否支持
	 */
	private static boolean isSupport(Object object){
		// Accepts exactly the types that ToArrayList handles, so ToArrayList never returns null
		// when called after this check. Object arrays such as Integer[] are not matched.
		if(object instanceof byte[] || //byte基本数据类型数组
				object instanceof short[] || //short基本数据类型数组
				object instanceof int[] || //int基本数据类型数组
				object instanceof long[] || //long基本数据类型数组
				object instanceof float[] || //float基本数据类型数组
				object instanceof double[] || //double基本数据类型数组
				object instanceof char[] || //char基本数据类型数组
				object instanceof boolean[] || //boolean基本数据类型数组
				object instanceof String[] //String数组
				){
			return true;
		}
		return false;
	}
	
	/**
	 * 将数组对象转化为ArrayList对象，不支持的类型返回null
	 * @param object 数组对象
	 * @return ArrayList对象
	 */
	private static ArrayList<Object> ToArrayList(Object object){
		// Boxes each element in array order. Any type not listed gives null.
		ArrayList<Object> ret = null;
		if(object instanceof byte[]){
			ret = new ArrayList<Object>();
			byte[] array = (byte[])object;
			for(byte each:array){
				ret.add(each);
			}
		}else if(object instanceof short[]){
			ret = new ArrayList<Object>();
			short[] array = (short[])object;
			for(short each:array){
				ret.add(each);
			}
		}else if(object instanceof int[]){
			ret = new ArrayList<Object>();
			int[] array = (int[])object;
			for(int each:array){
				ret.add(each);
			}
		}else if(object instanceof long[]){
			ret = new ArrayList<Object>();
			long[] array = (long[])object;
			for(long each:array){
				ret.add(each);
			}
		}else if(object instanceof float[]){
			ret = new ArrayList<Object>();
			float[] array = (float[])object;
			for(float each:array){
				ret.add(each);
			}
		}else if(object instanceof double[]){
			ret = new ArrayList<Object>();
			double[] array = (double[])object;
			for(double each:array){
				ret.add(each);
			}
		}else if(object instanceof char[]){
			ret = new ArrayList<Object>();
			char[] array = (char[])object;
			for(char each:array){
				ret.add(each);
			}
		}else if(object instanceof boolean[]){
			ret = new ArrayList<Object>();
			boolean[] array = (boolean[])object;
			for(boolean each:array){
				ret.add(each);
			}
		}else if(object instanceof String[]){
			ret = new ArrayList<Object>();
			String[] array = (String[])object;
			for(String each:array){
				ret.add(each);
			}
		}
		return ret;
	}
	
	/**
	 * 将arrayList对象转化为jsonArray对象
	 * @param arrayList
	 * @return
	 * @throws JSONException
	 */
	private static JSONArray arrayListToJsonArray(ArrayList<Object> arrayList) throws JSONException{
		// Nested HashMaps and ArrayLists are converted recursively. Arrays inside a list are put
		// without the isSupport conversion that map values get.
		JSONArray jsonArray = new JSONArray();
		Iterator<Object> iter = arrayList.iterator();
		while(iter.hasNext()){
			Object o = iter.next();
			if(o instanceof HashMap){
				o = mapToJsonObject((HashMap<String, Object>)o);
			}else if(o instanceof ArrayList){
				o = arrayListToJsonArray((ArrayList<Object>)o);
			}
			jsonArray.put(o);
		}
		return jsonArray;
	}
}
