package org.cocos2dx.lua.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class QJsonTest {
	public static class Item {
		public int count = 4;
		public HashMap<String, Object> tags = new HashMap<String, Object>();
		public HashMap<String, Object> unset = null;
		public short[] codes = {1};
		private String name = "pen";
		public Item() { tags.put("k", "v"); }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getSize() { return 3; }
		public void setHidden(String hidden) { }
		public String getLabel(int i) { return "x"; }
	}

	public static class PublicFields {
		public String Label = "x";
		public Integer total = 3;
		public Boolean done = true;
		public String getLabel() { return Label; }
		public void setLabel(String label) { }
	}

	public static class NullString {
		public String id = null;
	}

	public static class NullArrayField {
		public String id = "A-17";
		public double[] prices = null;
	}

	public static class NullArrayBean {
		public String[] getTags() { return null; }
		public void setTags(String[] tags) { }
		public String getNote() { return null; }
		public void setNote(String note) { }
		public Boolean getFlag() { return null; }
		public void setFlag(Boolean flag) { }
	}

	/** Each member appears once and nothing else stands in the object, in any key order. */
	private static void assertMembers(String json, String... members) {
		int length = 1 + members.length;
		for (String member : members) {
			assertTrue(json, json.contains(member));
			length += member.length();
		}
		assertTrue(json, json.startsWith("{") && json.endsWith("}"));
		assertEquals(json, length, json.length());
	}

	@Test
	public void objectGivesPairsGetterOnlyAndPublicFields() {
		// setter-only Hidden, getLabel(int), the null map and the short array are left out;
		// public numbers read as double
		assertMembers(QJson.ObjtoJson(new Item()),
				"\"Name\":\"pen\"", "\"Size\":3", "\"count\":4.0", "\"tags\":{\"k\":\"v\"}");
	}

	@Test
	public void publicFieldsReadTheirOwnValues() {
		assertMembers(QJson.ObjtoJson(new PublicFields()), "\"Label\":\"x\"", "\"total\":3.0", "\"done\":true");
	}

	@Test
	public void hashMapGivesObject() {
		HashMap<Object, Object> inner = new HashMap<Object, Object>();
		inner.put("x", "y");
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("a", 1);
		map.put(2, "b");
		map.put("n", inner);
		map.put("ok", true);
		map.put("score", 1.5);
		map.put("big", 7L);
		map.put("empty", new HashMap<Object, Object>());
		assertMembers(new QJson().toJson(map), "\"a\":1", "\"2\":\"b\"", "\"n\":{\"x\":\"y\"}",
				"\"ok\":true", "\"score\":1.5", "\"big\":7");
	}

	@Test
	public void scalarsGiveValues() {
		assertEquals("\"hi\"", QJson.ObjtoJson("hi"));
		assertEquals("5", QJson.ObjtoJson(5));
		assertEquals("false", QJson.ObjtoJson(false));
		assertEquals("\"a\\\"b\\\\c\\u000a\"", QJson.ObjtoJson("a\"b\\c\n"));
	}

	@Test
	public void arraysGiveArrays() {
		assertEquals("[1,2]", QJson.ObjtoJson(new int[]{1, 2}));
		assertEquals("[true,false]", QJson.ObjtoJson(new boolean[]{true, false}));
		assertEquals("[1.5]", QJson.ObjtoJson(new double[]{1.5}));
		assertEquals("[0.5]", QJson.ObjtoJson(new float[]{0.5f}));
		assertEquals("[7]", QJson.ObjtoJson(new long[]{7L}));
		assertEquals("[-1,127]", QJson.ObjtoJson(new byte[]{-1, 127}));
		assertEquals("[\"a\",\"b\"]", QJson.ObjtoJson(new String[]{"a", "b"}));
		assertEquals("\"hi\"", QJson.ObjtoJson(new char[]{'h', 'i'}));
		assertEquals("[[1,2],[]]", QJson.ObjtoJson(new int[][]{{1, 2}, {}}));
		assertEquals("[[[\"s\"]]]", QJson.ObjtoJson(new String[][][]{{{"s"}}}));
	}

	@Test
	public void boxedArrayFollowsDescriptor() {
		QJson q = new QJson();
		assertEquals("[1,2]", q.toJsonArraryHandle(new Object[]{1, 2}, "I"));
		assertEquals("[2.5]", q.toJsonArraryHandle(new Object[]{2.5}, "D"));
		assertEquals("[true,false]", q.toJsonArraryHandle(new Object[]{true, false}, "Z"));
		assertEquals("[\"a\"]", q.toJsonArraryHandle(new Object[]{"a"}, "Ljava.lang.String;"));
	}

	@Test
	public void boxedArrayNestedAndEmpty() {
		QJson q = new QJson();
		assertEquals("[[1,2],[3]]",
				q.toJsonArraryHandle(new Object[]{new Integer[]{1, 2}, new Integer[]{3}}, "[I"));
		assertEquals("[[\"a\"],[\"b\",\"c\"]]", q.toJsonArraryHandle(
				new Object[]{new String[]{"a"}, new String[]{"b", "c"}}, "[Ljava.lang.String;"));
		assertEquals("[]", q.toJsonArraryHandle(new Object[]{}, "I"));
	}

	@Test
	public void rejectedValuesGiveEmptyText() {
		assertEquals("", QJson.ObjtoJson(new NullString()));
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put(1L, "x");
		assertEquals("", QJson.ObjtoJson(map));
		assertEquals("", new QJson().toJsonArraryHandle(new Object[]{}, "J"));
	}

	@Test
	public void nullPropertyKeepsItsKey() {
		assertMembers(QJson.ObjtoJson(new NullArrayField()), "\"id\":\"A-17\"", "\"prices\":{}");
		assertMembers(QJson.ObjtoJson(new NullArrayBean()), "\"Tags\":{}", "\"Note\":null", "\"Flag\":null");
	}
}
