/*
 * Shared base for the emotion runners: it gives the emotion table schema, with every column TEXT
 * including counts and ids, and selects the IM database. Subclasses run createTableSql when
 * tabbleIsExist reports the table missing.
 */
package com.garbenor.im.db;

public abstract class EmotionBaseRunner extends DBBaseRunner {

	@Override
	protected String createTableSql() {
		return "CREATE TABLE emotion"
				+ " (emotion_id TEXT"
				+ ", emotion_icon TEXT"
				+ ", emotion_name TEXT"
				+ ", emotion_type TEXT"
				+ ", emotion_message_type TEXT"
				+ ", emotion_description TEXT"
				+ ", emotion_subscriped TEXT"
				+ ", emotion_fromid TEXT"
				+ ", emotion_count TEXT"
				+ ", emotion_firstid TEXT"
				+ ", emotion_lastid TEXT"
				+ ", emotion_packageid TEXT" + ");";
	}
	@Override
	protected boolean useIMDatabase() {
		return true;
	}
}
