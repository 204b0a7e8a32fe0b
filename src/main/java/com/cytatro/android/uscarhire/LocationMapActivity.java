/*
 * Picks how to build the map fragment from the run id extra: a present id goes to
 * LocationMapFragment.newInstance, and a missing one (default -1) gives a plain fragment.
 */
package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

public class LocationMapActivity extends SingleFragmentActivity {
	
	public static final String EXTRA_RUN_ID =
			"com.cytatro.android.uscarhire.run_id";

	@Override
	protected Fragment createFragment() {
		//Get extra's from our intent.
		long runId = getIntent().getLongExtra(EXTRA_RUN_ID, -1);
		
		if(runId!=-1){
			return LocationMapFragment.newInstance(runId);
		}else{
			return new LocationMapFragment();
		}
	}

}
