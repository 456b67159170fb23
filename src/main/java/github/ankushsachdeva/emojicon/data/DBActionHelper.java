/*
 * Wraps a SQLiteDatabase and turns DBParamHelper settings into SQL. The read methods concatenate a
 * SELECT string in clause order and run it with rawQuery, returning the Cursor, or null if
 * anything throws. Inserts, deletes and updates use the SQLiteDatabase helpers and report success
 * as a boolean. Errors are logged, never rethrown, so callers must check for null or false.
 */
package github.ankushsachdeva.emojicon.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBActionHelper {
	private SQLiteDatabase db;
	/**
	 * TABLE_NULL_COLUMN is passed as the nullColumnHack to insert, letting an empty ContentValues
	 * still produce a row.
	 */
	private String TABLE_ORDER_BY = "_id ASC", 
		TABLE_NULL_COLUMN = DBInfo.DEFAULT_NULL_COLUMN;
	
	public DBActionHelper(SQLiteDatabase sqldb) {
		this.db  = sqldb;
	}
	
	public Cursor getList(DBParamHelper paramHelper) {
		Cursor cursor = null;
		
		try {
			String query = "SELECT";
			
			// Each column is appended after a single space exactly as given, so the entries are
			// joined verbatim with no separator added.
			if (paramHelper.columns != null) {
				for (String col : paramHelper.columns) {
					query += " " + col;
				}
			} else {
				query += " *";
			}
			
			query += " FROM " + paramHelper.TABLE_NAME;
			
			if (paramHelper.join != null) {
				query += " LEFT JOIN " + paramHelper.join;
			}
			
			
			if (paramHelper.on != null) {
				query += " ON " + paramHelper.on;
			}
			
			if (paramHelper.selection != null) {
				query += " WHERE " + paramHelper.selection;
			}
			
			if (paramHelper.orderBy != null) {
				query += " ORDER BY " + ((paramHelper.orderBy == null) ? TABLE_ORDER_BY : paramHelper.orderBy);
			}
			
			if (paramHelper.limit != null) {
				query += " LIMIT " + paramHelper.limit;
			}
			
			if (paramHelper.offset != null) {
				query += " OFFSET " + paramHelper.offset;
			}
			
			// Any "?" placeholders in selection, join or on are bound from selectionArgs in order
			// of appearance.
			cursor = db.rawQuery(query, paramHelper.selectionArgs);
			
		} catch (Exception err) {
			Log.e("getList()", "Error occured: " + err.getLocalizedMessage() );
		}
		
		return cursor;
	}
	
	
	public Cursor getCount(DBParamHelper paramHelper) {
		Cursor cursor = null;
		
		try {
			String query = "SELECT COUNT(*)";
			
			query += " FROM " + paramHelper.TABLE_NAME;
			
			// WHERE is appended unconditionally, so this method expects a selection. The count is
			// read from the first column of the returned cursor's single row.
			query += " WHERE " + paramHelper.selection;
			
			cursor = db.rawQuery(query, paramHelper.selectionArgs);
			
		} catch (Exception err) {
			Log.e("getCount()", "Error occured: " + err.getLocalizedMessage() );
		}
		
		return cursor;
	}
	
	
	public Cursor getDistinct(String field, DBParamHelper paramHelper) {
		Cursor cursor = null;
		
		try {
			// The field is inserted as raw SQL inside the parentheses, so it can be a column name
			// or an expression.
			String query = "SELECT DISTINCT (" + field + ")";
			
			query += " FROM " + paramHelper.TABLE_NAME;
			
			if (paramHelper.selection != null) {
				query += " WHERE " + paramHelper.selection;
			}
			
			if (paramHelper.orderBy != null) {
				query += " ORDER BY " + ((paramHelper.orderBy == null) ? TABLE_ORDER_BY : paramHelper.orderBy);
			}
			
			if (paramHelper.limit != null) {
				query += " LIMIT " + paramHelper.limit;
			}
			
			if (paramHelper.offset != null) {
				query += " OFFSET " + paramHelper.offset;
			}
			
			cursor = db.rawQuery(query, paramHelper.selectionArgs);
			
		} catch (Exception err) {
			Log.e("getDistinct()", "Error occured: " + err.getLocalizedMessage() );
		}
		
		return cursor;
	}
	
	
	public boolean addList(DBParamHelper paramHelper) {
		boolean status = false;
		
		try {
			// A non-null valuesarr takes precedence and values is ignored.
			if (paramHelper.valuesarr != null) {
				for (int i=0; i<paramHelper.valuesarr.length; i++) {
					if (db.insert(paramHelper.TABLE_NAME, TABLE_NULL_COLUMN, paramHelper.valuesarr[i]) == -1) {
						// Stops at the first failed insert and returns false. Rows inserted
						// earlier in the array stay inserted, since no transaction is opened here.
						return status;
					}
				}
				
				status = true;
			} else {
				status = ((db.insert(paramHelper.TABLE_NAME, TABLE_NULL_COLUMN, paramHelper.values) != -1) ? true : false);
			}
		} catch (Exception err) {
			Log.e("addList()", "Error occured: " + err.getLocalizedMessage() );
		}
		return status;
	}
	
	
	public  boolean delList(DBParamHelper paramHelper) {
		boolean status = false;
		
		try {
			// A null whereClause becomes "1", which matches every row and makes delete return the
			// number of rows removed. The result is false when zero rows matched.
			status = (db.delete(paramHelper.TABLE_NAME, (paramHelper.whereClause == null) ? "1" : paramHelper.whereClause, paramHelper.whereArgs)!=0) ? true : false ;
		} catch (Exception err) {
			Log.e("delList()", "Error occured: " + err.getLocalizedMessage() );
		}
		
		return status;
	}
	
	public boolean updateList(ContentValues updatevalues, DBParamHelper paramHelper) {
		boolean status = false;
		
		try {
			// Returns true only if at least one row changed. A null whereClause updates every row
			// in the table.
			status = (db.update(paramHelper.TABLE_NAME, updatevalues, paramHelper.whereClause, paramHelper.whereArgs)!= 0) ? true : false;
		} catch (Exception err) {
			Log.e("updateList()", "Error occured: " + err.getLocalizedMessage() );
		}
		
		return status;
	}
}
