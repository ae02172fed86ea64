/*
 * Defines the "Test" table for BaseTable: its name, its content URI and one string column, name.
 * createTable indexes that column after the base class builds the table.
 */
package com.teltetro.dal;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;

public class TestTable extends BaseTable {
	
	@Override
	protected String getTableName() {
		return TestTable.TABLE_NAME;
	}
	
	public static final String TABLE_NAME = "Test";
	// uri
	public static final Uri CONTENT_URL = Uri.parse(String.format("%s/%s", "content://com.teltetro.provider", TABLE_NAME));
	// 域定义
	public static final String FIELD_NAME = "name";	// 名称

	@Override
	protected void initField(HashMap<String, Class<?>> map) {
		map.put(FIELD_NAME, String.class);
	}
	
	@Override
	protected void createTable(SQLiteDatabase db) {
		super.createTable(db);
		// 创建索引
		createIndex(db, new String[] {FIELD_NAME});
	}
}
