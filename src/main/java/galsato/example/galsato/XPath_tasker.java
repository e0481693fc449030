/*
 * Fetches a web page, extracts one value with an XPath expression and writes it into the
 * "response" column of the DATA row whose _id matches. SendRequest stores its arguments in the
 * outer fields and starts an AsyncRequest, which reads them on a background thread. DBHelper keeps
 * a shared count and list of running requests. The last request to finish closes the database,
 * unless the main activity has started.
 */
package galsato.example.galsato;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import org.seimicrawler.xpath.JXDocument;
import org.seimicrawler.xpath.JXNode;

public class XPath_tasker {

    //XPATH calculator
    JXDocument document;
    JXNode node;
    String xpath;
    String url;
    String Response;
    AsyncRequest asyncTask;
    SQLiteDatabase database;
    int id;

    ContentValues contentValues = new ContentValues();

    /**
     * Returns Response as it stands when execute returns, which onPreExecute normally sets to
     * "Updating..."; the stored result arrives later in the database.
     */
    public String SendRequest(int id, SQLiteDatabase database, String url, String xpath) {
        this.url = url;
        this.xpath = xpath;
        this.Response = null;
        this.database = database;
        this.id = id;
        asyncTask = new AsyncRequest();

        // The count goes up before execute so that the decrement in onPostExecute always has a
        // matching increment.
        DBHelper.set_count_async_tasks(DBHelper.get_count_async_tasks() + 1);
        DBHelper.asyncTasks.add(asyncTask);
        asyncTask.execute();
        Log.d("mLog", "Number async tasks: " + DBHelper.get_count_async_tasks());

        return this.Response;
    }

    class AsyncRequest extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                document = JXDocument.createByUrl(url);
                try {
                    // Any failure in selection, including a null node on the asString calls, falls
                    // to the inner catch and stores an empty string.
                    node = document.selNOne(xpath);
                    Log.d("mlog", node.asString());
                    Response = node.asString();

                    contentValues.put("response", Response);
                    database.update("DATA", contentValues, "_id = ?", new String[]{Integer.toString(id)});
                } catch (Exception e) {
                    Log.d("mlog", "");
                    Response = "";
                    contentValues.put("response", Response);
                    database.update("DATA", contentValues, "_id = ?", new String[]{Integer.toString(id)});
                }
            } catch (Exception e) {
                // Reached when the page cannot be loaded, so the row gets "Resource unavailable"
                // instead of an empty value.
                Log.d("mlog", "Resource unavailable");
                Response = "Resource unavailable";
                contentValues.put("response", Response);
                database.update("DATA", contentValues, "_id = ?", new String[]{Integer.toString(id)});
            }

            // The result is passed on through the Response field and the database, so the returned
            // value is unused.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Response = "Updating...";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Any exception from notifying the handler is swallowed, so the count and close
                // logic below still run.
                MainActivity.BoxAdapter_Updater.sendEmptyMessage(1);
            } catch (Exception e) {

            }
            //Отписываем выполнение таски
            boolean DEL_ASYNC_TASK_TRIGGER = true;
            DBHelper.set_count_async_tasks(DBHelper.get_count_async_tasks() - 1);
            Log.d("mLog", "Is activity started: " + DBHelper.get_main_activity_started());
            // The database stays open while other requests are running or the main activity
            // reports itself as started.
            if (DBHelper.get_count_async_tasks() != 0 || DBHelper.get_main_activity_started()) {
                DEL_ASYNC_TASK_TRIGGER = false;
            }
            Log.d("mLog", "Del asyn task trigger: " + DEL_ASYNC_TASK_TRIGGER);
            Log.d("mLog", "Count asyn task : " + DBHelper.get_count_async_tasks());
            if (DEL_ASYNC_TASK_TRIGGER) {
                DBHelper.set_count_async_tasks(0);
                database.close();
                Log.d("mLog", "DB closed");
            }
            // Removes this request from the shared list whether or not the database was closed.
            DBHelper.asyncTasks.remove(asyncTask);
        }
    }
}
