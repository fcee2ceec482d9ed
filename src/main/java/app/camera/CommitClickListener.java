package app.camera;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvaren.talvarenANPRfull.TalvarenANPR;
import com.talvaren.talvarenANPRfull.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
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
		
		// Values of two characters or fewer are ignored, and the button stays visible.
		if(commitValue.length() <= 2) {
			return;
		}
		
		PrintWriter out = null;
		
		try {
			final String filename = parentActivity.getLogFilePath();
			// Existence is checked before opening, because FileWriter in append mode creates the
			// file. The header row is written only for a new file.
			final boolean exists = new File(filename).exists();
			out = new PrintWriter(new BufferedWriter(new FileWriter(filename,
					true)));
			if (!exists) {
				out.println("\"Date\",\"Time\",\"Plate\"");
				out.flush();
			}
			
			// Date and time use the device's local time zone.
			final DateFormat dfYMD = new SimpleDateFormat("yyyy_MM_dd");
			final DateFormat dfHMS = new SimpleDateFormat("HH:mm:ss");
			final Date now = new Date();

			out.println("\"" + dfYMD.format(now) + "\",\"" + dfHMS.format(now) + "\",\"" + commitValue + "\"");
			out.flush();
		} catch (final Exception e) {
		} finally {
			if (out != null) {
				out.close();
			}
			// Hidden in finally, so the button disappears even when writing fails.
			localCommitButton.setVisibility(View.GONE);
		}
	}
}
