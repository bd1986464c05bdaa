/*
 * Provides read-only access to a district table kept in a bundled SQLite file, which the first
 * call copies from the app assets into the app's database directory. Each query method passes SQL
 * to rawQuery, which opens the database through openDB, maps every row to a CityData, and closes
 * both the cursor and the database before returning. openDB re-copies the asset when the stored
 * schema version is lower than DB_VERSION, and returns null when the copy fails.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence.city;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garneRio.EduYunClient.support.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CityDataDBImpl {
	// 数据库文件名
	private static final String DB_RESOURSE = "area.db";
	private static final String DB_NAME = "area";
	private static final String TABLE_NAME = "DistrictTable";
	private static final int DB_VERSION = 1;
	Context context;
	public static final ExecutorService DB_THREAD = Executors
			.newSingleThreadExecutor();
	public CityDataDBImpl(Context context){
		this.context = context;	
	}
	/**
	 * Returns every row of the table, unfiltered.
	 */
	public List<CityData> getData() {
		return rawQuery("select * from "+TABLE_NAME,null);
	}
	public List<CityData> getCity(){
		// The type value is bound as a selection argument rather than concatenated into the SQL
		// string.
		return rawQuery("select * from "+TABLE_NAME+" where type = ?",new String[]{"市"});
	}
	public List<CityData> getProvince(){
		// Selection arguments are always strings, so grade 1 is passed as "1".
		return rawQuery("select * from "+TABLE_NAME+" where grade = ?",new String[]{String.valueOf(1)});
	}
	/**
	 * Opens a fresh connection for each call and closes it in finally, so no connection outlives
	 * the query. A null database or any exception yields an empty list, or the rows read so far,
	 * instead of an error.
	 */
	private List<CityData> rawQuery(String sql,String[] args){
		List<CityData> list = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = openDB();
			if (db != null) {
				cursor = db.rawQuery(sql,args);
				while (cursor.moveToNext()) {
					
					CityData data = new CityData();
					
					// getColumnIndex returns -1 for a missing column, so that field keeps its
					// CityData default instead of throwing.
					int index = cursor.getColumnIndex("code");
					if (index >= 0) {
						data.code = cursor.getInt(index);
					}
					
					index = cursor.getColumnIndex("fathercode");
					if (index >= 0) {
						data.fathercode = cursor.getInt(index);
					}
					
					index = cursor.getColumnIndex("name");
					if (index >= 0) {
						data.name = cursor.getString(index);
					}
					
					index = cursor.getColumnIndex("grade");
					if (index >= 0) {
						data.grade = cursor.getInt(index);
					}
					
					index = cursor.getColumnIndex("type");
					if (index >= 0) {
						data.type = cursor.getString(index);
					}
					
					list.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	/**
	 * Returns an open database, or null if copying the asset fails; the caller owns the result and
	 * must close it.
	 */
	private SQLiteDatabase openDB() {
		
		File file = context.getDatabasePath(DB_NAME);
		
		if (file.exists()) {
			
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
			// A file whose stored version is below DB_VERSION (for example 0, if setVersion never
			// ran) is deleted. The recursive call then takes the copy branch, which sets the
			// version to 1, so the recursion ends.
			if (db.getVersion() < DB_VERSION) {
				db.close();
				context.deleteDatabase(DB_NAME);
				db = openDB();
			}
			return db;
		}
		
		InputStream is = null;
		FileOutputStream fos = null;
		try{
			
			file.getParentFile().mkdirs();
			// The parent directories must exist first, otherwise the FileOutputStream below cannot
			// create the file.
			file.createNewFile();
			
			is = context.getAssets().open(DB_RESOURSE);
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length = 0;
			// read returns -1 at end of stream, so the loop copies the asset in chunks of up to
			// 1024 bytes until it is exhausted.
			while ((length = is.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
			fos.close();
			is.close();
			
		} catch (IOException e) {
			// Both streams are closed here because the normal close calls in the try block are
			// skipped on failure.
			FileUtil.closeQuietly(fos);
			FileUtil.closeQuietly(is);
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Stamping the version makes later calls take the file.exists() branch and pass the
		// version check.
		db.setVersion(DB_VERSION);
		return db;
	}
}
