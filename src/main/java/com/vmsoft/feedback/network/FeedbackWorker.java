/*
 * Runs as a WorkManager job that sends the feedback requests queued by FeedbackSender. It reads
 * the rows oldest first and wraps each stored body with the token and package from the job's input
 * data. Each row is posted as JSON and deleted only after a 2xx answer. The first failure stops
 * the loop and asks WorkManager to run the job again.
 */
package com.vmsoft.feedback.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import quanovex.biz.twostrokemaintenance.R;
import sending.FeedbackSender;

/**
 * Posts each stored feedback request, with the app's token and package name, to the feedback
 * server. An accepted request is deleted; any failure leaves it stored and asks for a retry.
 */
public final class FeedbackWorker extends Worker {

  public FeedbackWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public Result doWork() {
    // A key missing from the input data gives null, and org.json's put drops a key whose value is
    // null.
    String appToken = getInputData().getString("appToken");
    String packageName = getInputData().getString("packageName");
    String serverUrl = getApplicationContext().getString(R.string.feedback_server_url);
    try (SQLiteDatabase db = FeedbackSender.INSTANCE.open(getApplicationContext());
         Cursor cursor = db.query(FeedbackSender.TABLE, new String[] {"ID", "BODY"}, null, null, null, null, "ID")) {
      while (cursor.moveToNext()) {
        JSONObject body = new JSONObject()
            .put("appToken", appToken)
            .put("packageName", packageName)
            .put("feedback", new JSONObject(cursor.getString(1)));
        if (!post(serverUrl, body.toString())) {
          // Rows sent earlier in this run are already deleted, so a retry sends only the rest.
          return Result.retry();
        }
        db.delete(FeedbackSender.TABLE, "ID = ?", new String[] {cursor.getString(0)});
      }
      return Result.success();
    } catch (IOException | JSONException e) {
      // A stored body that is not valid JSON also ends here, so it is retried on every run.
      return Result.retry();
    }
  }

  private static boolean post(String serverUrl, String json) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(json.getBytes(StandardCharsets.UTF_8));
      }
      int code = connection.getResponseCode();
      // Any 2xx code counts as accepted. For example, 204 deletes the row, and a 301 or 500 keeps
      // it.
      return code >= 200 && code < 300;
    } finally {
      // Runs in finally, so the connection is released even when writing or reading the response
      // throws.
      connection.disconnect();
    }
  }
}
