/*
 * Collects every contact e-mail address on a background thread and hands the list to the callback
 * on the main thread, through AsyncTask's doInBackground and then onPostExecute.
 */
package com.garravio.home;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.priveza.coffeescale.asynctask.OnGetContactCompleted;

import java.util.ArrayList;

/** Reads the e-mail addresses of the phone's contacts (READ_CONTACTS). */
public class GetContactAsyncTask extends AsyncTask<Void, Void, ArrayList<String>> {
    private final OnGetContactCompleted callback;
    private final Context context;

    public GetContactAsyncTask(OnGetContactCompleted callback, Context context) {
        this.callback = callback;
        // Keeps the application context rather than the caller's, so a task that outlives an
        // Activity holds no reference to that Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> emails = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null)) {
            // The query may return a null cursor; the loop then adds nothing and an empty list is
            // returned.
            while (c != null && c.moveToNext()) {
                emails.add(c.getString(0));
            }
        } catch (Exception e) {
            // Any failure is only printed, and the addresses read before it are still returned to
            // the callback.
            e.printStackTrace();
        }
        return emails;
    }

    @Override
    protected void onPostExecute(ArrayList<String> emails) {
        callback.onTaskCompleted(emails);
    }
}
