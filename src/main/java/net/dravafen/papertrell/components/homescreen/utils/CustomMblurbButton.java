/*
 * A Button, inflated from layout XML, that opens the social home screen when clicked.
 * initMblurbBtn must be called after inflation: it stores the instance id, registers the button as
 * its own click listener and applies the shared background. Each click first tracks a
 * CLICKED_APP_HOME event tagged with that id, then starts MBComponent's home screen with
 * PapyrusConst.APP_NAME.
 */
package net.dravafen.papertrell.components.homescreen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.sociallayer.MBComponent;
import net.dravafen.papertrell.sociallayer.MBFlurryParams;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;

public class CustomMblurbButton extends Button implements View.OnClickListener {

	private Context mContext;
	private String instanceId;

	public CustomMblurbButton(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		mContext = context;

	}

	public void initMblurbBtn(String instanceId) {

		this.instanceId = instanceId;
		setOnClickListener(this);
		setBackgroundResource(HomeComponentProperties.getInstance().getMBbtnbackground());

	}


	@Override
	public void onClick(View v) {

		MBlurbUtils.TrackEvent(MBFlurryParams.CLICKED_APP_HOME, instanceId,
				mContext);

		MBComponent mbComponenet = new MBComponent(mContext, "",
				PapyrusConst.APP_NAME);
		mbComponenet.startMBHomeScreen();
	}

}
