/*
 * Handles toolbar clicks by action code. Code 0 switches the light to the opposite of the camera's
 * current flash mode, saves the choice to preferences and syncs the toggle widget. Any other code
 * opens the preferences screen. Exceptions on the light path are swallowed, so a failed toggle
 * gives no message.
 */
package app.camera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;

import com.talvaren.talvarenANPRfull.TalvarenANPR;
import com.talvaren.talvarenANPRfull.PreferencesActivity;

public final class ToolbarClickListener implements View.OnClickListener {
	public final TalvarenANPR activity;
	
	public final int action;
	
	public ToolbarClickListener(final TalvarenANPR activity, final int action) {
		this.action = action;
		this.activity = activity;
	}
	
	@Override
    public final void onClick(final View view) {
        switch (this.action) {
	    case 0: {
	    	final CameraManager cameraManager = this.activity.cameraManager;
	    	if (cameraManager != null) {
	    		try {
	    			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cameraManager.context);
	    			final Camera camera = cameraManager.camera;
	    			if (camera == null) {
	    				return;
	    			}
	    			final Camera.Parameters parameters = camera.getParameters();
	    			if (parameters == null) {
	    				return;
	    			}
	    			// Any mode other than off counts as lit, so torch and on both switch the light
	    			// off.
	    			final boolean flashOff = parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF);
	    			final TalvarenANPR owner = cameraManager.activity;
	    			// Switch the light to the opposite of the current flash mode
	    			if (flashOff) {
	    				if (!owner.flashToggle.isChecked()) {
	    					owner.updateFlashToggle(true);
	    				}
	    				// Saved so that the next applyParameters, which runs on each driver open,
	    				// keeps the same light setting.
	    				prefs.edit().putBoolean("preference_toggle_light", true).commit();
	    				CameraConfigManager.applyFlashMode(parameters, true);
	    			} else {
	    				if (owner.flashToggle.isChecked()) {
	    					owner.updateFlashToggle(false);
	    				}
	    				prefs.edit().putBoolean("preference_toggle_light", false).commit();
	    				CameraConfigManager.applyFlashMode(parameters, false);
	    			}
	    			// Changes stay in the local Parameters object until they are pushed to the
	    			// camera here.
	    			cameraManager.camera.setParameters(parameters);
	    		} catch (final Exception e) {
	    		}
	    	}
	    	break;
	    }
	    default:
	    	this.activity.startActivity(new Intent(this.activity, PreferencesActivity.class));
	    	break;
        }
    }
}
