/*
 * Upgrades the schema of an SQLCipher chat database by adding columns to the folder table and to
 * every table whose name starts with "msg", and by creating the emotion table. onUpgrade runs each
 * step whose threshold is at or below newVersion, in ascending order, and never reads oldVersion.
 * Each step first checks with checkColumnExists or tabbleIsExist, so repeating a step adds nothing
 * already present. Tables are found by reading sqlite_master. The version-2 step sets each new
 * groupid column's default by matching recentchat group ids to message tables through
 * getTableName.
 */
package com.garbenor.gocom.presenter;

import android.text.TextUtils;

import com.garbenor.gocom.presenter.interfaces.IDatabaseUpdatePresenter;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUpdatePresenter implements IDatabaseUpdatePresenter{
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only newVersion is compared, so upgrading from 4 to 5 still runs steps 2 through 4;
		// their existence checks make those repeats add nothing.
		if(newVersion>=2){// 升级到2的时候，msg表要加组id
			upgradeVersion_2(db);
		}
		if(newVersion>=3){//版本升级到3
			upgradeVersion_3(db);
		}
		if(newVersion >=4){//版本升级到4
			upgradeVersion_4(db);			
		}
		if(newVersion >=5){//版本升级到5
			upgradeVersion_5(db);			
		}
		if(newVersion >=7){//版本升级到7
			// upgradeVersion_6 runs only when newVersion is 7 or more; a target of 6 stops after
			// step 5.
			upgradeVersion_6(db);			
		}
	}
	//7版本msg表增加各个月的字段
	private void upgradeVersion_6(SQLiteDatabase db) {
		List<String> tables = getTableNames(db);
		if (tables != null) {
			for (int i = 0; i < tables.size(); i++) {
				if (tables.get(i).startsWith("msg")) {
					String table = tables.get(i);
					try {
						// All twelve month columns are added only when both the first and the last
						// are absent; an exception stops the remaining ALTERs for this table, but
						// the loop moves on to the next table.
						if (!checkColumnExists(db, table, "janurary")&& !checkColumnExists(db, table, "december")) {
							db.execSQL("alter TABLE " + table + " add 'janurary'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'february'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'march'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'april'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'may'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'june'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'july'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'august'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'september'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'october'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'november'" + " TEXT");
							db.execSQL("alter TABLE " + table + " add 'december'" + " TEXT");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	//5版本增加一个emotion_packageid的字段
	private void upgradeVersion_5(SQLiteDatabase db) {
		// The created table already has emotion_packageid, so the check below then finds it and
		// adds nothing.
		if (!tabbleIsExist("emotion", db)) {
			db.execSQL(createTableSql());
		}
		// Unlike the other steps, this step has no try/catch, so a failed ALTER propagates to the
		// caller of onUpgrade.
		if (!checkColumnExists(db, "emotion","emotion_packageid")) {
			db.execSQL("alter TABLE " + "emotion" + " add '" + "emotion_packageid" + "'" + " TEXT");
		}
	}
	private void upgradeVersion_4(SQLiteDatabase db){//版本升级到4，msg表增加emotionid，emotionicon两个字段，及新建emotion表
		List<String> tables = getTableNames(db);
		if (tables != null) {
			for (int i = 0; i < tables.size(); i++) {
				if (tables.get(i).startsWith("msg")) {
					addEmotionColumn(db, tables.get(i));
				}
			}
		}
		if (!tabbleIsExist("emotion", db)) {
			db.execSQL(createTableSql());
		}
	}

	/**
	 * Both columns default to 'msg', so existing rows read 'msg' until they are rewritten.
	 */
	private void addEmotionColumn(SQLiteDatabase db, String table) {//给msg表增加emotionid和emotionicon字段
		try {
			if (!checkColumnExists(db, table, "emotionid")) {
				db.execSQL("alter TABLE " + table + " add 'emotionid'" + " TEXT DEFAULT 'msg'");
			}
			if (!checkColumnExists(db, table, "emotionicon")) {
				db.execSQL("alter TABLE " + table + " add 'emotionicon'" + " TEXT DEFAULT 'msg'");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every column is TEXT, and emotion_packageid is included so that a newly created table needs
	 * no version-5 ALTER.
	 */
	private String createTableSql(){
		return "CREATE TABLE emotion (emotion_id TEXT, emotion_icon TEXT, emotion_name TEXT, emotion_type TEXT, "
				+ "emotion_message_type TEXT, emotion_description TEXT, emotion_subscriped TEXT, emotion_fromid TEXT, "
				+ "emotion_count TEXT, emotion_firstid TEXT, emotion_lastid TEXT, emotion_packageid TEXT);";
	}

	private void upgradeVersion_3(SQLiteDatabase db) {//版本升级到3的时候，folder表要加sendtime和sender字段
		try {
			String folderTable = "folder";
			if (!checkColumnExists(db, folderTable, "sender")) {
				db.execSQL("alter TABLE " + folderTable + " add '" + "sender"
						+ "'" + " TEXT");
			}
			if (!checkColumnExists(db, folderTable, "sendtime")) {
				db.execSQL("alter TABLE " + folderTable + " add '" + "sendtime"
						+ "'" + " TEXT");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both checks are upper bounds, so a downgrade to 2 calls both hooks.
		if(newVersion<=2){
			downgradeVersion_2(db);
		}
		if(newVersion<=3){//版本降级到3
			downgradeVersion_3(db);
		}
	}
	
	public void upgradeVersion_2(SQLiteDatabase db){
        List<String> tables = getTableNames(db);
        if(tables!=null){
            for(int i = 0;i < tables.size();i++){
                if(tables.get(i).startsWith("msg")){
                	addGroupIdColumn(db, tables.get(i),"groupid");
                }
            }
        }
	}
	/**
	 * Returns an empty or partial list rather than null when the query fails.
	 */
	private List<String> getTableNames(SQLiteDatabase db) {
		List<String> list = new ArrayList<String>();
		Cursor c = null;
		try {
			c = db.rawQuery("select name from sqlite_master "
					+ "where type='table' " + "order by name ", null);
			while (c != null && c.moveToNext()) {
				String str = c.getString(0);
				if (str != null) {
					list.add(str);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	protected String getTableName(String streamJids){
		if(TextUtils.isEmpty(streamJids))
			return null;
		
		streamJids = streamJids.replaceAll("-", "");
        streamJids = streamJids.replace("{", "");
        streamJids = streamJids.replace("}", "");
        String tableName = "msg" + streamJids.replace("@", "_");
        tableName = tableName.replace(".", "");
        return tableName;
	}
	
	/**
	 * Checks whether the column name appears anywhere in the table's stored CREATE statement, as a
	 * LIKE substring match; returns false if the query fails.
	 */
	protected boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// 查询一行
			cursor = db.rawQuery("select * from sqlite_master where name = ? " +
				"and sql like ?", new String[] {tableName,
					"%" + columnName
							+ "%" });
			if (cursor == null) {
				return false;
			}
			// moveToFirst is true when at least one sqlite_master row matched.
			result = cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	private void addGroupIdColumn(SQLiteDatabase db,String table,String columnName){
		if (!checkColumnExists(db, table, columnName)) {
			try{
		    	List<String> groupIds;
				// Used as the default when no recentchat group id maps to this table.
				String commonGroupId =  "msg";
				groupIds = getRecentChatGroupId(db);
					    	
				if(groupIds.size() >0){//找出与该表名对应的群组id
					for(int i = 0; i<groupIds.size();i++){
						// The first group id whose derived table name equals this table wins.
						if(table.equals(getTableName(groupIds.get(i)))){
							commonGroupId = groupIds.get(i);
							break;
						}
					}
				}
				// Single quotes are doubled so the id stays a valid SQL string literal; existing
				// rows take this value as their groupid.
				db.execSQL("alter TABLE " + table + " add '" + columnName+ "'" + " TEXT DEFAULT '"+commonGroupId.replace("'", "''")+"'");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private List<String> getRecentChatGroupId(SQLiteDatabase db){//从recentchat表中取出群组id
		List<String> groupIds = new ArrayList<String>();
		if(tabbleIsExist("recentchat",db)){
			String tableName = "recentchat"; //recentchat表名
			Cursor cursor = null;
			try {
				cursor = db.query(tableName, new String[] {"userid","activitytype"}, null, null,null, null, null);
				if (cursor != null) {
					for(; cursor.moveToNext(); ) {
						String id = cursor.getString(cursor.getColumnIndex("userid"));
						int type = cursor.getInt(cursor.getColumnIndex("activitytype"));
						// Keeps only rows with activitytype 2 whose userid does not end with
						// "channelfold".
						if(id.endsWith("channelfold")||type != 2){
							continue;
						}
						groupIds.add(id);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return groupIds;
	}

	//判断表是否存在
	protected boolean tabbleIsExist(String table,SQLiteDatabase db){	
		boolean exist = false;
		Cursor cursor = null;
		try{
			// count(*) always returns exactly one row, and the name is trimmed before matching;
			// any failure leaves exist false.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] {table.trim()});
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					exist = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}	        		
		return exist;
	}
	
	public void downgradeVersion_2(SQLiteDatabase db){
	}
	private void downgradeVersion_3(SQLiteDatabase db) {
		
	}

}
