/*
 * One SQLiteOpenHelper is created by the first constructor call, under a class lock, and then
 * shared by every instance through a static field. The only operation offered is deleting all rows
 * from one sender. The table is created when the database is first opened.
 */
package sm.xue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天邀请消息（好友、群组邀请）的本地存储。删除会话时一并删除与该用户的邀请消息。
 */
public class InviteMessgeDao {

	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";

	private static final String DATABASE_NAME = "sm_xue_chat.db";
	private static final int DATABASE_VERSION = 1;

	private static DbOpenHelper helper;

	public InviteMessgeDao(Context context) {
		synchronized (InviteMessgeDao.class) {
			if (helper == null) {
				// The application context is preferred so that the static helper does not keep an
				// Activity alive; the given context is used only when that returns null.
				helper = new DbOpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
			}
		}
	}

	/**
	 * 删除来自某用户的邀请消息
	 */
	public void deleteMessage(String from) {
		// A null sender returns without opening the database.
		if (from == null) {
			return;
		}
		// The first call creates the database file and runs onCreate.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// The sender is bound as an argument rather than spliced into the SQL. Every row from
			// that sender goes; if there are none, nothing changes.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
		}
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME_FROM + " TEXT, "
				+ COLUMN_NAME_GROUP_ID + " TEXT, "
				+ COLUMN_NAME_GROUP_NAME + " TEXT, "
				+ COLUMN_NAME_REASON + " TEXT, "
				+ COLUMN_NAME_STATUS + " INTEGER, "
				+ COLUMN_NAME_TIME + " INTEGER)";

		DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF NOT EXISTS keeps an existing table and its rows and only creates it when missing.
			// This runs only once DATABASE_VERSION is raised above 1.
			db.execSQL(CREATE_TABLE);
		}
	}
}
