/*
 * Writes one DbObject through the database manager when the job runs; onPostExecute is empty, so
 * no caller is told when the write finishes.
 */
package com.fentevio.quicker.jobs;

import com.fentevio.db.DbObject;
import com.fentevio.quicker.Quicker;

public class StoreDbObjectJob extends AsyncWorker.Job {
	
	private final DbObject object;
	
	public StoreDbObjectJob(DbObject o) {
		object = o;
	}

	@Override
	public void onExecuteJob(Quicker quicker) {
		quicker.getDbm().storeSingleObject(object);
	}
	
	@Override
	public void onPostExecute() {
	}

}
