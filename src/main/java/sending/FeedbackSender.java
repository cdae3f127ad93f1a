/*
 * Queues feedback requests as JSON text in one SQLite table. Each request is one row whose
 * AUTOINCREMENT ID fixes its place in line. The same open method serves both save and
 * FeedbackWorker, so both see the same file and table.
 */
package sending;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import requests.FeedbackRequestBuilder;

/**
 * Keeps the feedback requests in SQLite until FeedbackWorker has sent them.
 */
public final class FeedbackSender {
  public static final FeedbackSender INSTANCE = new FeedbackSender();

  public static final String TABLE = "FEEDBACK_REQUEST";

  private FeedbackSender() {
  }

  /**
   * Stores the request and returns its row id, -1 when it could not be stored.
   */
  public long save(Context context, FeedbackRequestBuilder request) {
    ContentValues values = new ContentValues();
    values.put("BODY", request.toJson());
    // try-with-resources closes the database as soon as the insert returns.
    try (SQLiteDatabase db = open(context)) {
      return db.insert(TABLE, null, values);
    }
  }

  public SQLiteDatabase open(Context context) {
    // A new helper is made on each call, on the application context. onCreate runs only when the
    // file has no schema yet.
    return new SQLiteOpenHelper(context.getApplicationContext(), "vmsoft_feedback.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, BODY TEXT NOT NULL)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    }.getWritableDatabase();
  }
}
