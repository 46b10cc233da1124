/*
 * Base for background jobs that show an indeterminate "Loading..." dialog while they run. The
 * dialog is built at construction, shown in onPreExecute before doInBackground starts, and
 * dismissed in onPostExecute.
 */
package devsmart2.quantapet.UIUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import devsmart2.quantapet.Log;

public abstract class LoadingAsyncTask extends AsyncTask<Void, Void, Void> {

    private ProgressDialog m_progress;
    private Context m_context;

    public LoadingAsyncTask(Context context) {
        m_context = context;
        m_progress = new ProgressDialog(m_context);
        m_progress.setMessage("Loading...");
        m_progress.setIndeterminate(true);
    }

    @Override
    protected void onPreExecute() {
        m_progress.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Any failure while dismissing is logged rather than rethrown, so finishing the task
            // never propagates it.
            m_progress.dismiss();
        } catch(Exception e) {
            Log.e("in here", e);
        }
    }
}
