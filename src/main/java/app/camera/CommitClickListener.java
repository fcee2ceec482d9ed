/*
 * Appends the text in the result field as a CSV row (date, time, plate) to the activity's log file
 * when the button is clicked. If the file did not exist, a header row is written first. The button
 * is hidden only after the write succeeds. Any failure shows a toast and leaves the button
 * visible.
 */
package app.camera;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talvaren.talvarenANPRfull.TalvarenANPR;
import com.talvaren.talvarenANPRfull.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CommitClickListener implements View.OnClickListener {
	public final TalvarenANPR activity;
	public final Button commitButton;
	public CommitClickListener(final TalvarenANPR activity, final Button button) {
		this.activity = activity;
		this.commitButton = button;
	}
	
	@Override
	public final void onClick(final View view) {
		final Button localCommitButton = this.commitButton;
		final TalvarenANPR parentActivity = this.activity;
		
		final EditText resultTextView = (EditText) parentActivity.findViewById(R.id.ocr_result_text_view);
		final String commitValue = resultTextView.getText().toString();
		
		// Text of two characters or fewer is ignored with no feedback, and the file is not
		// touched.
		if(commitValue.length() <= 2) {
			return;
		}
		
		PrintWriter out = null;
		
		try {
			final String filename = parentActivity.getLogFilePath();
			// Existence is checked before the writer opens, because FileWriter in append mode
			// creates the file.
			final boolean exists = new File(filename).exists();
			out = new PrintWriter(new BufferedWriter(new FileWriter(filename,
					true)));
			if (!exists) {
				out.println("\"Date\",\"Time\",\"Plate\"");
				out.flush();
			}
			
			// The date column uses underscores between year, month and day, and the time uses
			// 24-hour hours.
			final DateFormat dfYMD = new SimpleDateFormat("yyyy_MM_dd");
			final DateFormat dfHMS = new SimpleDateFormat("HH:mm:ss");
			final Date now = new Date();

			// A quote in the plate is doubled, so the field stays one CSV field.
			out.println("\"" + dfYMD.format(now) + "\",\"" + dfHMS.format(now) + "\",\"" + commitValue.replace("\"", "\"\"") + "\"");
			out.flush();
			// PrintWriter keeps write errors to itself until asked.
			if (out.checkError()) {
				throw new IOException("Could not write " + filename);
			}
			// Hidden only once the row is written, so a failed commit can be tried again.
			localCommitButton.setVisibility(View.GONE);
		} catch (final Exception e) {
			Toast.makeText(parentActivity, "Could not write to the log file.", Toast.LENGTH_LONG).show();
		} finally {
			// The writer is closed on success and on failure alike.
			if (out != null) {
				out.close();
			}
		}
	}
}
