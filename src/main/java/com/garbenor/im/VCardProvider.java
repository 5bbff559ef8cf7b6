/*
 * Caches GoComVCard objects in memory and in a vcard table, and fetches missing or day-old cards
 * through the IM_LoadVCard event. Lookups check the memory map, then the DB_ReadVCard runner, and
 * only then start a load unless mMapLoadingId already marks one. When a load ends, onEventRunEnd
 * clears that mark and on success stores the card in memory and, through DB_SaveVCard, in the
 * table with the current time. The private constructor registers the listener and both runners
 * once, reached through getInstance.
 */
package com.garbenor.im;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.im.db.DBBaseRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class VCardProvider implements EventManager.OnEventListener{

	private static VCardProvider sInstance;
	
	public static VCardProvider getInstance(){
		if(sInstance == null){
			sInstance = new VCardProvider();
		}
		return sInstance;
	}
	
	private Map<String, GoComVCard> mMapIdToVCard = new ConcurrentHashMap<String, GoComVCard>();
	/**
	 * Ids with a pending IM_LoadVCard, mapped to themselves; repeat lookups skip queuing a second
	 * load until onEventRunEnd removes the id.
	 */
	private Map<String, String> mMapLoadingId = new ConcurrentHashMap<String, String>();
	
	private VCardProvider(){
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_LoadVCard, this, false);
		
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadVCard, new ReadVCardRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveVCard, new SaveVCardRunner());
		
	}
	
	public void initial(){
		
	}
	
	/**
	 * Unlike loadVCard, this runs IM_LoadVCard in the calling thread and returns its first return
	 * value when that is not null; the id is marked as loading only after that run.
	 */
	public GoComVCard loadUserVcard(String id) {
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		GoComVCard vcard = mMapIdToVCard.get(id);
		if (vcard == null) {
			vcard = loadVCardFromDB(id);
			if (vcard == null) {
				if (!mMapLoadingId.containsKey(id)) {
					Event event = AndroidEventManager.getInstance().runEvent(
							EventCode.IM_LoadVCard, new Object[] { id });
					GoComVCard loadedVCard = (GoComVCard) event
							.getReturnParamAtIndex(0);
					if (loadedVCard != null) {
						vcard = loadedVCard;
					}
					mMapLoadingId.put(id, id);
				}
			} else
				mMapIdToVCard.put(id, vcard);
		}
		return vcard;
	}
		
	/**
	 * Returns null at once for an unknown id and queues the load, so callers get the card on a
	 * later call after onEventRunEnd has cached it.
	 */
	public GoComVCard loadVCard(String id){
		if(TextUtils.isEmpty(id)){
			return null;
		}
		GoComVCard vcard = mMapIdToVCard.get(id);
		if(vcard == null){
			vcard = loadVCardFromDB(id);
			if(vcard == null){
				if(!mMapLoadingId.containsKey(id)){
					AndroidEventManager.getInstance().pushEvent(
							EventCode.IM_LoadVCard,
							new Object[] { id });
					mMapLoadingId.put(id, id);
				}
			}else{
				mMapIdToVCard.put(id, vcard);
			}
		}
		return vcard;
	}
	
	/**
	 * Skips the database and queues a load whenever none is pending, returning whatever the memory
	 * map holds now, possibly null.
	 */
	public GoComVCard loadVCardAllways(String id){
		if(TextUtils.isEmpty(id)){
			return null;
		}
		if(!mMapLoadingId.containsKey(id)){
			AndroidEventManager.getInstance().pushEvent(
					EventCode.IM_LoadVCard,
					new Object[] { id });
			mMapLoadingId.put(id, id);
		}
		return mMapIdToVCard.get(id);
	}
	
	/**
	 * The read runner returns the card at index 0 and its save time in ms at index 1; a card saved
	 * 86,400,000 ms (24*3600*1000) ago or earlier is still returned, but a reload is queued.
	 */
	protected GoComVCard loadVCardFromDB(String id){
		Event event = AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadVCard, new Object[]{id});
		GoComVCard vcard = (GoComVCard) event.getReturnParamAtIndex(0);
		if(vcard != null){
			long updateTime = (Long) event.getReturnParamAtIndex(1);
			if(System.currentTimeMillis() - updateTime >= 24*3600*1000){
				AndroidEventManager.getInstance().pushEvent(
						EventCode.IM_LoadVCard,
						new Object[] { id });
			}
		}
		
		return vcard;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.IM_LoadVCard){
			String id = (String) event.getParamAtIndex(0);
			if(!TextUtils.isEmpty(id)){
				mMapLoadingId.remove(id);
				// The loading mark is removed before the success check, so a failed load can be
				// queued again by the next lookup.
				if(event.isSuccess()){
					GoComVCard vcard = (GoComVCard) event.getReturnParamAtIndex(0);
					AndroidEventManager.getInstance().pushEvent(EventCode.UPDATE_SEARCH_RESULT);
					String vid = id;
					// Every result is cached in memory and written to the database here.
					if(!mMapIdToVCard.containsKey(vid)){
						mMapIdToVCard.put(vid, vcard);
						AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveVCard, new Object[]{vcard});
					}else{
						mMapIdToVCard.remove(vid);
						mMapIdToVCard.put(vid, vcard);
						AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveVCard, new Object[]{vcard});
					}
				}
			}
		}
	}
	
	/**
	 * userid is the key, obj holds the Java-serialized card bytes, and updatetime holds the save
	 * time in ms that loadVCardFromDB ages.
	 */
	protected String getCreateTableSql(){
		String sql = "CREATE TABLE vcard (userid TEXT PRIMARY KEY, obj TEXT, updatetime INTEGER);";
		return sql;
	}
	
	private class SaveVCardRunner extends DBBaseRunner{
		
		@Override
		public void onEventRun(Event event) throws Exception {
			requestExecute(false, event);
		}
		
		@Override
		protected String createTableSql() {
			return VCardProvider.this.getCreateTableSql();
		}
		
		@Override
		protected void onExecute(SQLiteDatabase db, Event event) {
			GoComVCard vcard = (GoComVCard) event.getParamAtIndex(0);
			String dbId = vcard.mId;
			ContentValues cv = new ContentValues();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			try {
				ObjectOutputStream os = new ObjectOutputStream(bos);
				os.writeObject(vcard);
				cv.put("obj", bos.toByteArray());
				cv.put("updatetime", System.currentTimeMillis());
				// Update first and insert only when no row matched; the update time is reset on
				// every save.
				try{
					int rows = db.update("vcard", cv, "userid=?",
							new String[] { String.valueOf(dbId) });
					if(rows <= 0){
						cv.put("userid", dbId);
						safeInsert(db, "vcard", cv);
					}
				}catch (Exception e) {
					// An exception from update or insert is handled only when the vcard table is
					// missing: the table is created and the row inserted.
					if(!tabbleIsExist("vcard", db)){
						db.execSQL(createTableSql());
						cv.put("userid", dbId);
						db.insert("vcard", null, cv);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
	}
	
	private class ReadVCardRunner extends DBBaseRunner{
		
		@Override
		public void onEventRun(Event event) throws Exception {
			requestExecute(true, event);
		}
		
		@Override
		protected String createTableSql() {
			return VCardProvider.this.getCreateTableSql();
		}
		
		@Override
		protected void onExecute(SQLiteDatabase db, Event event) {
			GoComVCard vcard = null;
			String id = (String) event.getParamAtIndex(0);
			Cursor cursor = db.query("vcard", null, "userid=?",
						new String[] { String.valueOf(id) }, null, null, null);
			managerCursor(cursor);
			// No return params are added when no row matches or the stored bytes fail to
			// deserialize.
			if ((cursor != null) && cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(cursor.getColumnIndex("obj"));
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				try {
					ObjectInputStream is = new ObjectInputStream(bis);
					vcard = (GoComVCard) is.readObject();
					event.addReturnParam(vcard);
					event.addReturnParam(cursor.getLong(cursor.getColumnIndex("updatetime")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}
}
