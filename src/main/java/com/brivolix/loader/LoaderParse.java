/*
 * Fills one bean from the current CSV record by reflection. Every field declared on the class is
 * matched to the column with the same name, converted according to the field's type, and written
 * after setAccessible so private fields can be set. On any failure the error is printed and the
 * partly filled object is returned. The result is null only when the public no-argument
 * constructor cannot be used.
 */
package com.brivolix.loader;

import com.brivolix.utils.csvUtils.CsvReader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class LoaderParse {
	/**
	 * This regex separates array items at either ';' or '|', so the cell "1;2|3" yields [1, 2, 3].
	 */
	private static final String SPLIT_STR = ";|\\|";
	/**
	 * A cell holding just "&" becomes the type's maximum value in int, float and float[] fields.
	 */
	private static final String INFINITY = "&";

	public static <T> T parse(CsvReader reader, Class<T> tClass) {
		Object object = null;
		try {
			Constructor<T> constructor = tClass.getConstructor();
			object = constructor.newInstance();
			Field[] fields = tClass.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				fields[i].setAccessible(true);
				String type = fields[i].getType().getSimpleName();
				Object value = null;
				switch (type) {
					case "int":
						value = reader.get(fields[i].getName()).equals(INFINITY) ? Integer.MAX_VALUE :
								Integer.parseInt(reader.get(fields[i].getName()));
						break;
					case "String":
						value = reader.get(fields[i].getName());
						break;
					case "float":
						value = reader.get(fields[i].getName()).equals(INFINITY) ? Float.MAX_VALUE :
								Float.parseFloat(reader.get(fields[i].getName()));
						break;
					case "boolean":
						value = Boolean.parseBoolean(reader.get(fields[i].getName()));
						break;
					case "int[]":
						int[] intValues;
						// A field named vipX has no column of its own. It collects eleven columns,
						// vip0 through vip10, in that order.
						if (fields[i].getName().equals("vipX")) {
							//用于处理与vip相关的字段
							intValues = new int[11];
							for (int j = 0; j <= 10; j++) {
								intValues[j] = Integer.parseInt(reader.get("vip" + j));
							}
						} else {
							//用于处理常规数组类型的字段——以;、|分隔
							String intStr = reader.get(fields[i].getName());
							String[] intSplit = intStr.split(SPLIT_STR);
							intValues = new int[intSplit.length];
							for (int j = 0; j < intValues.length; j++) {
								intValues[j] = Integer.parseInt(intSplit[j]);
							}
						}
						value = intValues;
						break;
					case "float[]":
						String floatStr = reader.get(fields[i].getName());
						String[] floatSplit = floatStr.split(SPLIT_STR);
						float[] floatValues = new float[floatSplit.length];
						for (int j = 0; j < floatValues.length; j++) {
							floatValues[j] = floatSplit[j].equals(INFINITY) ? Float.MAX_VALUE : Float.parseFloat(floatSplit[j]);
						}
						value = floatValues;
						break;
					case "String[]":
						String stringStr = reader.get(fields[i].getName());
						String[] stringValues = stringStr.split(SPLIT_STR);
						value = stringValues;
						break;
					default:
						break;
				}
				// An unlisted type such as long or double leaves value null and ends the bean
				// here. Later fields keep their defaults.
				if (value == null) {
					throw new NullPointerException("出现没有注册的解析类型，或解析出错，错误字段：" + fields[i].getName());
				}
				fields[i].set(object, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) object;
	}
}
