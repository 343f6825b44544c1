package net.obrono.babau;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Creates dbNhacBaBau.sqlite, the database SqLiteQuerys reads, from the schema script in the
 * assets (schema.sql, statements ended by ";").
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dbNhacBaBau.sqlite";
	private static final int DB_VERSION = 1;
	private final Context mContext;

	public MySQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * Creates the tables on the first call; later calls find them there.
	 */
	public void createDataBase() {
		getWritableDatabase();
		close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try (InputStream in = mContext.getAssets().open("schema.sql");
			 Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";")) {
			while (statements.hasNext()) {
				String sql = statements.next().trim();
				if (!sql.isEmpty()) {
					db.execSQL(sql);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("schema.sql", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
