/*
 * Switches the camera flash on and off as a torch for IFlashLight users. setOn opens the camera
 * and starts a preview only once, then each call just changes the flash mode; release stops the
 * preview, frees the camera and clears the field, so the next setOn opens it again.
 */
package net.dravafen.papertrell.components.microapp.morsecode;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * Torch through the camera's flash mode. The camera is opened on the first setOn and kept until
 * release, so each unit only switches the flash mode.
 */
public class HTCSamsungLEDFlash implements IFlashLight {

	private Camera camera;

	@Override
	public void setOn() {
		try {
			if (camera == null) {
				camera = Camera.open();
				// Some devices light the torch only while a preview runs, which needs a surface.
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();
			}
			setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOff() {
		// Before the first setOn there is no camera, so setOff does nothing.
		if (camera != null) {
			setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
	}

	@Override
	public void release() {
		if (camera != null) {
			setOff();
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void setFlashMode(String mode) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
