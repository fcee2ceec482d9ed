/*
 * Animates the shared progress dialog while OCR runs, adding 15 after each pause until the dialog
 * is gone, hidden or at 100.
 */
package com.talvaren.talvarenANPRfull;

public final class ProgressRunnable implements Runnable {
	public final TalvarenOCRTask task;

	@Override
	public final void run() {
		while ((task.activity.progressDialog != null)
				&& (task.activity.progressDialog.isShowing())
				&& (task.activity.progressDialog.getProgress() < 100)) {

			try {
				Thread.sleep(350L);
				// Each pause is 350 ms below 60, 700 ms from 60, 1050 ms from 75 and 1400 ms from
				// 90, so starting at 15 the bar slows as it climbs.
				if (task.activity.progressDialog.getProgress() >= 60) {
					Thread.sleep(350L);
					if (task.activity.progressDialog.getProgress() >= 75) {
						Thread.sleep(350L);
					}
					if (task.activity.progressDialog.getProgress() >= 90) {
						Thread.sleep(350L);
					}
				}
			} catch (InterruptedException e) {
			}
			task.activity.progressDialog.setProgress(15 + task.activity.progressDialog.getProgress());
		}
	}

	public ProgressRunnable(TalvarenOCRTask paramTalvarenOCRTask)
	{
		this.task = paramTalvarenOCRTask;
	}
}
