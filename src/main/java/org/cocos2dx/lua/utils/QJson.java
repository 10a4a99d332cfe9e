/*
 * Turns a Java value into JSON text by reflection. toJson picks a branch from the runtime class.
 * Arrays go through the toJsonArraryHandle overloads, which are keyed on the array's class-name
 * descriptor. Strings, numbers and booleans are written directly, and an exact HashMap goes to
 * MapToJson. Any other object is walked using getObjectTypes, which maps each property name to a
 * getter/setter pair or to a plain public field. Text is built by appending each part plus a comma
 * and trimming the last comma; a member whose text comes back empty is left out.
 */
package org.cocos2dx.lua.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QJson {
	/**
	 * Created on the first ObjtoJson call and reused afterwards; it holds no per-call state.
	 */
	private static QJson staticqjson;
	/**
	 * Accessor pair for one property name; with both slots null, the name refers to a public
	 * field.
	 */
	private static class Tuple {
		Method get;
		Method set;
		public Tuple(){
			get = null;
			set = null;
		}
		private static Tuple nil;
		/**
		 * Returns one shared empty Tuple, created on the first call.
		 */
		public static Tuple getNull(){
			if(nil==null){
				nil = new Tuple();
			}
			return nil;
		}
	}
	enum JsonDataType{
		STRING,
		DOUBLE,
		BOOLEAN,
		NUMBER,
		MAP,
		ARRARY,
		ERRORTYPE
	}
	
	/**
	 * Arrays are tested first, so int[] is ARRARY rather than NUMBER. Any class not matched above,
	 * including char and Character, reaches the MAP result, because the instanceof test is applied
	 * to the Class object itself.
	 */
	private JsonDataType getJsonDataType(Class cls){
		if(cls.isArray()){
			return JsonDataType.ARRARY;
		}
		
		if(cls == String.class){
			return JsonDataType.STRING;
		}
		
		if(cls == int.class || cls == Integer.class ||
				cls == double.class || cls == Double.class || 
				cls == short.class || cls == Short.class || 
				cls == long.class || cls == Long.class || 
				cls == float.class || cls == Float.class || 
				cls == byte.class || cls == Byte.class ){
			return JsonDataType.NUMBER;
		}
		if(cls == boolean.class || cls == Boolean.class){
			return JsonDataType.BOOLEAN;
		}
		if(cls == Map.class){
			return JsonDataType.MAP;
		}
		if(cls instanceof Object){
			return JsonDataType.MAP;
		}
		return JsonDataType.ERRORTYPE;
	}
	/**
	 * Getter/setter keys are the method name minus its three-letter prefix with case kept, while
	 * field keys are the field name. A public int count plus getCount/setCount therefore gives two
	 * entries, "count" (field) and "Count" (pair). Any exception returns null, which toJson passes
	 * on as null.
	 */
	private Map<String,Tuple> getObjectTypes(Object obj){
		try{
			String clsname = obj.getClass().getName();
			Field[] fieldlist = obj.getClass().getFields();	
			Map<String,Tuple> dicaction = new HashMap<String,Tuple>();			
			int iLen = fieldlist.length;
			for (int i = 0; i < iLen; i++) {
				Field fieldObj = fieldlist[i];
				if (Modifier.isStatic(fieldObj.getModifiers())) {
					continue;
				}
				String fname = fieldObj.getName();
				// Each plain public field gets its own empty Tuple. A null get tells toJson to read
				// the field directly.
				Tuple t = new Tuple();
				dicaction.put(fname, t);
			}	
			// getMethods also lists inherited public methods, so Object.getClass adds a
			// getter-only "Class" entry.
			Method[] fundlist = obj.getClass().getMethods();	
			Method fucobj;	
			int namelen = 0;
				for (int i = 0; i < fundlist.length; i++) {
					fucobj = fundlist[i];
					if (Modifier.isStatic(fucobj.getModifiers())) {
						continue;
					}
					String s = fucobj.getName();
					namelen = s.length();
					// Needs at least one character after the prefix. Setters match on the prefix
					// alone, whatever their parameter count.
					if (namelen >= 4) {
						String funcname = s.substring(3, namelen);
						String prefix = s.substring(0, 3);
						if (prefix.equals("set")) {
							if (dicaction.get(funcname) == null) {
								Tuple t = new Tuple();
								dicaction.put(funcname, t);
							}
							Tuple na = dicaction.get(funcname);
							na.set = fucobj;
						} else if (prefix.equals("get") && fucobj.getParameterTypes().length == 0) {
							if (dicaction.get(funcname) == null) {
								Tuple t = new Tuple();
								dicaction.put(funcname, t);
							}
							Tuple na = dicaction.get(funcname);
							na.get = fucobj;
						}
					}
				}
				
			// Keep getter/setter pairs and plain public fields; drop lone accessors
			List<String> arrrm = new ArrayList<String>();
			for (String key : dicaction.keySet()) {
				Tuple n = dicaction.get(key);
				if (n.get != null && n.set != null)
					continue;
				// An entry with only a setter is always dropped. An entry with only a getter is
				// dropped only when its Method.toString() begins with the class name. Field
				// entries keep an empty Tuple and pass through.
				if (n.get != null || n.set != null) {
					if (n.get != null) {
						// Method.toString starts with the modifiers, so for a public getter such
						// as getClass the text begins with "public" and the entry is kept.
						if (n.get.toString().indexOf(clsname) == 0)
							arrrm.add(key);
					} else
						arrrm.add(key);
					continue;
				}
			}

			// Removal happens after the loop because removing keys while iterating keySet would
			// throw ConcurrentModificationException.
			for (int i = 0; i < arrrm.size(); i++)
				dicaction.remove(arrrm.get(i));

			return dicaction;
		}
		catch (Exception e)
		{
			// Prints a fixed message and the stack trace, then returns null.
			System.out.println("\u51fa\u73b0\u9519\u8bef");
			e.printStackTrace();
			return null;
		}
		
		
	}
	/**
	 * Escapes a quote, a backslash and control characters so the text can stand in a JSON string.
	 */
	private static String escapeString(String str){
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < str.length();i++){
			char c = str.charAt(i);
			if(c == '"' || c == '\\'){
				sb.append('\\').append(c);
			}else if(c < 0x20){
				sb.append(String.format("\\u%04x", (int)c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	private static String toJsonArraryHandlebool(boolean[] arrbool){
		// The early return is needed because the trim below would otherwise cut the opening
		// bracket. For {true,false}, "[true,false," becomes "[true,false]".
		if(arrbool.length == 0){
			return "[]";
		}
		String tmpstr = "[";
		for(int j = 0;j < arrbool.length;j++){	
			String kv = "";
			if(arrbool[j]){
				kv = "true";
			}else{
				kv = "false";
			}
			tmpstr = tmpstr + kv + ",";
		}
		tmpstr = tmpstr.substring(0, tmpstr.length() - 1) + "]";
		return tmpstr;
	}
	private static String toJsonArraryHandleint(int[] arrint){
		if(arrint.length == 0){
			return "[]";
		}
		String tmpstr = "[";
		for(int j = 0;j < arrint.length;j++){	
			String kv = ""+arrint[j];
			tmpstr = tmpstr + kv + ",";
		}
		tmpstr = tmpstr.substring(0, tmpstr.length() - 1) + "]";
		return tmpstr;
	}
	private static String toJsonArraryHandledouble(double[] arrdouble){
		if(arrdouble.length == 0){
			return "[]";
		}
		String tmpstr = "[";
		for(int j = 0;j < arrdouble.length;j++){	
			// Uses Java's double text, so 1 is written as 1.0.
			String kv = "" + arrdouble[j];
			tmpstr = tmpstr + kv + ",";
		}
		tmpstr = tmpstr.substring(0, tmpstr.length() - 1) + "]";
		return tmpstr;
	}
	private static String toJsonArraryHandlefloat(float[] arrfloat){
		if(arrfloat.length == 0){
			return "[]";
		}
		String tmpstr = "[";
		for(int j = 0;j < arrfloat.length;j++){
			String kv = ""+arrfloat[j];
			tmpstr = tmpstr + kv + ",";
		}
		tmpstr = tmpstr.substring(0, tmpstr.length() - 1) + "]";
		return tmpstr;
	}
	
	private static String toJsonArraryHandlelong(long[] arrlong){
		if(arrlong.length == 0){
			return "[]";
		}
		String tmpstr = "[";
		for(int j = 0;j < arrlong.length;j++){
			String kv = ""+arrlong[j];
			tmpstr = tmpstr + kv + ",";
		}
		tmpstr = tmpstr.substring(0, tmpstr.length() - 1) + "]";
		return tmpstr;
	}
	private static String toJsonArraryHandlechar(char[] arrchar){
		if(arrchar.length == 0){
			// A char array becomes one JSON string, not an array: the chars a and " give "a\"".
			return "\"\"";
		}
		String tmpstr = "\"";
		for(int i = 0;i < arrchar.length;i++){
			tmpstr = tmpstr + escapeString("" + arrchar[i]);
		}
		tmpstr = tmpstr + "\"";
		return tmpstr;
	}
	
	private static String toJsonArraryHandlebyte(byte[] arrbyte){
		if(arrbyte.length == 0){
			return "[]";
		}
		String tmpstr = "[";
		for(int j = 0;j < arrbyte.length;j++){
			// Widening keeps the sign, so the byte 0xFF is written as -1.
			int var = arrbyte[j];
			String kv = ""+var;
			tmpstr = tmpstr + kv + ",";
		}
		tmpstr = tmpstr.substring(0, tmpstr.length() - 1) + "]";
		return tmpstr;
	}
	
	private static String toJsonArraryHandlestring(String[] arrstring){
		if(arrstring.length == 0){
			return "[]";
		}
		String tmpstr = "[";
		for(int j = 0;j < arrstring.length;j++){	
			// String.valueOf turns a null element into the quoted text "null".
			String kv = "\""+escapeString(String.valueOf(arrstring[j]))+"\"";
			tmpstr = tmpstr + kv + ",";
		}
		tmpstr = tmpstr.substring(0, tmpstr.length() - 1) + "]";
		return tmpstr;
	}
	/**
	 * cls is the element descriptor with two leading brackets already removed. For int[][],
	 * getName is "[[I", the caller strips it to "[I" and passes "I", so each element is cast to
	 * int[]. A leading "[" recurses one level deeper. Unlisted element types write two spaces in
	 * that slot.
	 */
	private static String toJsonArraryHandleArr(Object[] arrobj,String cls){
		if(arrobj.length == 0){
			return "[]";
		}
		
		String prestr = cls.substring(0, 1);
		String strfuc = "[";
		for(int i = 0;i < arrobj.length;i++){
			String callfunc = "  ";
			if(prestr.equals("I")){
				callfunc = toJsonArraryHandleint((int[])arrobj[i]);
			}else if(prestr.equals("Z")){
				callfunc = toJsonArraryHandlebool((boolean[])arrobj[i]);
			}else if(prestr.equals("D")){
				callfunc = toJsonArraryHandledouble((double[])arrobj[i]);
			}else if(cls.equals("Ljava.lang.String;")){
				callfunc = toJsonArraryHandlestring((String[])arrobj[i]);
			}else if(prestr.equals("[")){
				callfunc = toJsonArraryHandleArr((Object[])arrobj[i],cls.substring(1, cls.length()));
			}
			
			strfuc = strfuc + callfunc + ",";
		}
		strfuc = strfuc.substring(0, strfuc.length() - 1) + "]";
		return strfuc;
	}
	/**
	 * Reads cls as the element type of an array of boxed values. An unknown type returns "" before
	 * the empty check. A "[" prefix recurses on each element with one bracket stripped.
	 */
	public String toJsonArraryHandle(Object[] arrobj,String cls){
		int clschange = 0;
		
		if(cls.equals("I")){
			clschange = 1;		
		}else if(cls.equals("D")){
			clschange = 2;
		}else if(cls.equals("Z")){
			clschange = 3;
		}else if(cls.equals("Ljava.lang.String;")){
			clschange = 4;
		}else if(cls.indexOf("[") == 0){
			clschange = -1;
		}else{
			return "";
		}
		if(arrobj.length == 0){
			return "[]";
		}
		
		String strfuc = "[";
		for(int i = 0;i < arrobj.length;i++){
			String callfunc = "";
			switch (clschange) {
				case -1:{
					callfunc = toJsonArraryHandle((Object[])arrobj[i],cls.substring(1, cls.length()));
					break;
				}
				case 3:{
					callfunc = ( ((Boolean)arrobj[i]).booleanValue() ? "true" : "false" );
					break;
				}
				case 4:{
					callfunc = "\"" + escapeString(String.valueOf(arrobj[i])) + "\"";
					break;
				}
				default:{
					// Integer and Double elements use their own toString, e.g. 7 and 2.5.
					callfunc = arrobj[i] + "";
					break;
				}
			}
			strfuc = strfuc + callfunc + ",";
		}
		strfuc = strfuc.substring(0, strfuc.length() - 1) + "]";
		return strfuc;
	}
	public String toJsonArraryHandle(Object arrobj){
		// Array class names begin with "[", so dropping one character leaves the element
		// descriptor: "[I" gives "I", "[Ljava.lang.String;" gives "Ljava.lang.String;", and "[[D"
		// gives "[D". Other descriptors, such as short ("S") or arbitrary object arrays, print the
		// descriptor and yield "".
		String cls = arrobj.getClass().getName();	
		String clschange = cls.substring(1, cls.length());
		String sfuc = "";
		if(clschange.equals("I")){
			sfuc = sfuc + toJsonArraryHandleint((int[])arrobj);		
		}else if(clschange.equals("Z")){
			sfuc = sfuc + toJsonArraryHandlebool((boolean[])arrobj);	
		}else if(clschange.equals("D")){
			sfuc = sfuc + toJsonArraryHandledouble((double[])arrobj);
		}else if(clschange.equals("F")){
			sfuc = sfuc + toJsonArraryHandlefloat((float[])arrobj);
		}else if(clschange.equals("J")){
			sfuc = sfuc + toJsonArraryHandlelong((long[])arrobj);
		}else if(clschange.equals("C")){
			sfuc = sfuc + toJsonArraryHandlechar((char[])arrobj);
		}else if(clschange.equals("B")){
			sfuc = sfuc + toJsonArraryHandlebyte((byte[])arrobj);
		}else if(clschange.equals("Ljava.lang.String;")){
			sfuc = sfuc + toJsonArraryHandlestring((String[])arrobj);
		}else if(clschange.substring(0, 1).equals("[")){
			sfuc = sfuc + toJsonArraryHandleArr((Object[])arrobj,clschange.substring(1, clschange.length()));
		}else{
			sfuc = "";
			System.out.println(clschange);
		}
		return sfuc;
	}	
	
	/**
	 * Writes "key":array for one property. A null array is written as {}, and an empty inner
	 * result drops the member. The field branch needs key to be a public field name.
	 */
	public String toJsonArraryHandle(Object obj,String key,Tuple t){
		try{
			if(t.get == null)
			{
				String strheader = "\"" + key + "\":";
				
				Object arrobj = obj.getClass().getField(key).get(obj);
				if(arrobj == null)
				{
					return strheader + "{}";
				}
				
				String arrstr = toJsonArraryHandle(arrobj);
				return arrstr.equals("") ? "" : strheader + arrstr;
			}else
			{
				String strheader = "\"" + key + "\":";
				Object arrobj =  t.get.invoke(obj);
				if(arrobj == null)
				{
					return strheader + "{}";
				}
				String arrstr = toJsonArraryHandle(arrobj);
				return arrstr.equals("") ? "" : strheader + arrstr;
				}
		}catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("\u51fa\u73b0\u9519\u8bef");
			return "";
		}
	} 

	
	
	/**
	 * obj must be non-null, since getClass is called on it first. Only the exact HashMap class
	 * goes to MapToJson; other Map types fall through to the property walk.
	 */
	public String toJson(Object obj){
		Class cls = obj.getClass();
		JsonDataType deType = getJsonDataType(cls);
		if( deType == JsonDataType.ARRARY  ){
			return toJsonArraryHandle(obj);
		}else if(deType == JsonDataType.STRING){
			return "\"" + escapeString(obj.toString()) + "\"";
		}else if(deType == JsonDataType.NUMBER){
			return obj.toString();
		}else if(deType == JsonDataType.BOOLEAN){
			return ((Boolean)obj).booleanValue() ? "true" : "false";
		}else if(deType == JsonDataType.MAP && cls.getName().equals("java.util.HashMap")){
			return MapToJson((Map) obj);
		}
		
		try{
			// Serialize bean properties (getter) or public fields
			Map<String,Tuple> dicaction = getObjectTypes(obj);
			if(dicaction == null){
				return null;
			}
			
			String strjson = "{";
			Object dd = null;
			JsonDataType type = JsonDataType.ERRORTYPE;
			
			// Members follow HashMap iteration order, so their order in the output is not fixed.
			for (String funcname : dicaction.keySet()) {				
				String strtmpres = null;
				Tuple t = dicaction.get(funcname);
				if(t.get != null){
					Class clsFuc = t.get.getReturnType();
					type = getJsonDataType(clsFuc);
					// A property of unclassified type makes the whole object yield "".
					if(type == JsonDataType.ERRORTYPE){
						return "";
					}
					Object glval = t.get.invoke(obj);
					if(type == JsonDataType.STRING){
						strtmpres = "\"" + funcname + "\":" + (glval == null ? "null" : "\"" + escapeString(glval.toString()) + "\"");
					}else if(type == JsonDataType.NUMBER){
						// A null boxed number is concatenated as the text null.
						strtmpres = "\"" + funcname + "\":" + glval;
					}else if(type == JsonDataType.BOOLEAN){
						strtmpres = "\"" + funcname + "\":" + (glval == null ? "null" : (((Boolean)glval).booleanValue() ? "true" : "false"));
					}else if(type == JsonDataType.ARRARY){
						strtmpres = toJsonArraryHandle(obj,funcname,t);
					}else if(type == JsonDataType.MAP && clsFuc.getName().equals("java.util.HashMap")){
						strtmpres = MapToJson((Map) glval);
						if(strtmpres != ""){
							strtmpres = "\"" + funcname + "\":" + strtmpres;
						}
					}
				}else{
					// The type comes from the runtime value when it is non-null, else from the
					// declared type. An Object field holding an Integer is therefore written as a
					// number.
					Field f = cls.getField(funcname);
					dd = f.get(obj);
					Class clsfield = null;
					
					if( dd == null){
						clsfield = f.getType();
					}else{
						clsfield = dd.getClass();
					}
					type = getJsonDataType(clsfield);
					if(type == JsonDataType.ERRORTYPE){
						return "";
					}
					
					if(type == JsonDataType.STRING){
						strtmpres = "\"" + funcname + "\":" + "\"" + escapeString(f.get(obj).toString()) + "\"";
					}else if(type == JsonDataType.NUMBER){
						// Numeric public fields are read as double, so an int field
						// holding 3 is written as "count":3.0, while the getter branch above
						// prints the boxed value's toString and gives 3.
						strtmpres = "\"" + funcname + "\":" + ((Number)dd).doubleValue();
					}else if(type == JsonDataType.BOOLEAN){
						strtmpres = "\"" + funcname + "\":" + (((Boolean)dd).booleanValue() ? "true" : "false");
					}else if(type == JsonDataType.ARRARY){
						strtmpres = toJsonArraryHandle(obj,funcname,t);
					}else if(type == JsonDataType.MAP && clsfield.getName().equals("java.util.HashMap")){
						strtmpres = MapToJson((Map) dd);
						if(strtmpres != ""){
							strtmpres = "\"" + funcname + "\":" + strtmpres;
						}
					}
				}
				
				// Members with no text are left out without adding a comma.
				if(strtmpres == null || strtmpres == ""){
					continue;
				}
				
				strjson = strjson + strtmpres + ",";
			}
			// With no members written, trimming would eat the brace, so "{}" is returned instead.
			if(strjson.equals("{")){
				return "{}";
			}
			strjson = strjson.substring(0, strjson.length() - 1) + "}";
			return strjson;
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	
	public String toJsonMapHandle(){
		return "";
	}
	
	
	/**
	 * A null or empty map gives "", which makes callers drop the member. A map whose entries all
	 * produce nothing gives "{}". A key that is neither Integer nor String, or a value of an
	 * unlisted type such as Short, makes the whole map "". Null keys and null values are skipped.
	 * Integer key 5 is written as "5".
	 */
	private String MapToJson(Map m){
		if(m == null || m.size() == 0) return "";
		
		String jsonstr = "{";
		for (Object key : m.keySet()) {
			String tmpstr = "";
			if(key != null){
				Class clskey = key.getClass();
				if(clskey == Integer.class || clskey == String.class){
					Object v = m.get(key);
					if( v != null){
						String tmpv;
						Class cls = v.getClass();
						if(cls.getName().equals("java.util.HashMap") ) {
							// A nested empty HashMap yields "", so that entry is dropped.
							tmpv = MapToJson((Map) v);
						}else if(cls == String.class){
							tmpv = "\"" + escapeString(v.toString()) + "\"";
						}else if(cls == Integer.class || cls == int.class || cls == Long.class ){
							tmpv = v.toString();
						}else if(cls == Boolean.class || cls == boolean.class ){
							tmpv = ((Boolean)v).booleanValue() ? "true" : "false"; 
						}else if( cls == Double.class || cls == double.class || cls == Float.class || cls == float.class){
							tmpv = v.toString();
						}else{
							return "";
						}
						if(!tmpv.equals("")) tmpstr = "\"" + escapeString(key.toString()) + "\":" + tmpv;
					}
				}else{
					System.out.println("=------------");
					return "";
				}
			}
			
			if(!tmpstr.equals("")){
				jsonstr = jsonstr + tmpstr + ",";
			}
		}
		if(jsonstr.equals("{")){
			return "{}";
		}
		jsonstr = jsonstr.substring(0, jsonstr.length() - 1) + "}";
		return jsonstr;
	}
	
	/**
	 * Creates the shared instance on first use, then delegates to toJson.
	 */
	public static String ObjtoJson(Object obj){
		if(staticqjson == null){
			staticqjson = new QJson();
		}
		return staticqjson.toJson(obj);
	}
	
}
