/*
 * Sends the user back to CardLoginActivity when logout is tapped. FLAG_ACTIVITY_CLEAR_TOP closes
 * the activities above an existing CardLoginActivity in the task.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.view.View;

// logout click listener
final class LogoutClickListener implements View.OnClickListener {

	private ProductionDetailActivity owner;

	LogoutClickListener(ProductionDetailActivity productionDetailActivity) {
		this.owner = productionDetailActivity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(owner.activity, CardLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		owner.activity.startActivity(intent);
	}

}
