package github.ankushsachdeva.emojicon.data;

import android.content.ContentValues;

/**
 * Query parameters shared by DBHandler and DBActionHelper. A field left null is not used.
 */
public class DBParamHelper {

	public String TABLE_NAME = null;
	public String[] columns = null;
	public String join = null;
	public String on = null;
	public String selection = null;
	public String[] selectionArgs = null;
	public String orderBy = null;
	public String limit = null;
	public String offset = null;
	public ContentValues values = null;
	public ContentValues[] valuesarr = null;
	public String whereClause = null;
	public String[] whereArgs = null;

	/**
	 * Resets every parameter.
	 */
	public void clearAllParam() {
		TABLE_NAME = null;
		selection = null;
		selectionArgs = null;
		values = null;
		valuesarr = null;
		whereClause = null;
		whereArgs = null;
		clearAddParam();
	}

	/**
	 * Resets the additional query clauses (columns, join, on, order, limit, offset).
	 */
	public void clearAddParam() {
		columns = null;
		join = null;
		on = null;
		orderBy = null;
		limit = null;
		offset = null;
	}
}
