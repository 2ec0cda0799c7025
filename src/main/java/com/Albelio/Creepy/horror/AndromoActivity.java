package com.Albelio.Creepy.horror;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The app's base screen: it sets the subclass's content view under a titled toolbar, whose Up arrow
 * leads to the first of the parent classes when that is another activity.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	public static class ParentHelper {
		// the parent is reachable when the first parent class is not the activity itself
		public boolean isParentReachable(AndromoActivity activity, String theme) {
			String[] parents = activity.getParentClassNamesArray();
			return parents.length > 0 && !parents[0].equals(activity.getClass().getName());
		}
	}

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract void setContentView();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean isDetailActivity();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean isToolbarEnabled();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();

		if (isToolbarEnabled())
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		else
			getSupportActionBar().hide();
	}

	protected void setToolbarTitle(int titleId) {
		getSupportActionBar().setTitle(titleId);
	}

	// called when ads are loaded after the content; subclasses load theirs here
	public void onDelayedAdLoad() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			// return to the parent, reusing it if it is already in the task
			Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
