/*
 * Prints the JSON text that QJson.ObjtoJson builds for a bean read through its getter, a class
 * with public fields, a HashMap and a nested int array.
 */
import java.util.HashMap;

import org.cocos2dx.lua.utils.QJson;

public class QJsonExample {
	public static class Person {
		private String name = "Ann";
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	public static class Point {
		public int x = 1;
		public boolean visible = true;
	}

	public static void main(String[] args) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("city", "Oslo");
		map.put("zip", 150);
		System.out.println(QJson.ObjtoJson(new Person()));
		System.out.println(QJson.ObjtoJson(new Point()));
		System.out.println(QJson.ObjtoJson(map));
		// An empty inner array still prints as brackets, giving [[1,2],[]].
		System.out.println(QJson.ObjtoJson(new int[][]{{1, 2}, {}}));
	}
}
