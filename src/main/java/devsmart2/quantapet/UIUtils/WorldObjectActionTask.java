package devsmart2.quantapet.UIUtils;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import devsmart2.quantapet.MainScreenActivity;
import devsmart2.quantapet.service.WorldObjectProxy;

import org.json.JSONObject;

/**
 * Used to run any call to a WorldObject such as performAction in a seperate task to keep from blocking while
 * also ensuring that updates are not called and processed until the action has been processed
 */
public class WorldObjectActionTask extends AsyncTask<Void, Void, Void> {
	
	MainScreenActivity _msa;
	WorldObjectProxy _object;
	String _action;
	JSONObject _param;
	ProgressDialog _progress;
	
	public WorldObjectActionTask(MainScreenActivity context, WorldObjectProxy object, String action, JSONObject param) {
		_msa=context;
		_object=object;
		_action=action;
		_param=param;
		_progress=new ProgressDialog(context);
		// "VISIBLE/" is 8 characters, so substring(8) drops the prefix from the message; e.g.
		// "VISIBLE/Feed" is shown as "Performing Feed".
		if (_action.startsWith("VISIBLE/")) {
			_progress.setMessage("Performing " + _action.substring(8));
		} else {
			_progress.setMessage("Performing " + _action);
		}
		_progress.setIndeterminate(true);
	}
	
	@Override
	protected void onPreExecute() {
		_progress.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The action and the refresh are handed over as one Runnable, so updateObjects always runs
		// after performAction and sees its result.
		_msa.mWorldUpdateHelper.runUpdateTask(new Runnable() {
			
			@Override
			public void run() {
				//make sure updates can't happen while action is being performed
				_object.performAction(_action, _param);
				_msa.updateObjects();
				
			}
		});
		
		return null;
	}
	
	@Override 
	protected void onPostExecute(Void result) {
		_progress.dismiss();
	}
	
	
}
