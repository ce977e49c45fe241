/*
 * Fills a new instance of a class from the cursor's current row by reflection: each declared
 * method whose name starts with "get" names a column, and its int or String return type picks the
 * setter that gets called.
 */
package com.valvivia.sqlite;

import android.database.Cursor;

import java.lang.reflect.Method;

public class BeanHandler {
	/**
	 * 将数据库的游标当前行，转换为bean对象
	 * @param cur
	 * @param cs
	 * @return
	 * @throws Exception
	 */
	public static Object toBean(Cursor cur, Class<?> cs) throws Exception
	{
		Method[] m = cs.getDeclaredMethods();
		String[] propName = new String[m.length];
		Object bean = cs.newInstance();
		for (int i = 0; i < m.length; i++)
		{
			if (m[i].getName().startsWith("get"))
			{
				propName[i] = m[i].getName();
				Class<?> cz = m[i].getReturnType();

				// getNetPath needs a column named "netpath"; this lookup runs for every getter,
				// whatever its return type, and a missing column throws out of toBean.
				int index = cur.getColumnIndexOrThrow(propName[i].replaceFirst(
						"get", "").toLowerCase());

				// int 型号
				if (cz.equals(int.class))
				{
					Method me = cs.getMethod("set" + propName[i].replaceFirst("get", ""), int.class);
					me.invoke(bean,cur.getInt(index));
				}
				if (cz.equals(String.class))
				{
					Method me = cs.getMethod("set" + propName[i].replaceFirst("get", ""), String.class);
					me.invoke(bean, cur.getString(index));
				}
				
			}
		}
		return bean;
	}
}
