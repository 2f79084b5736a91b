/*
 * Shows a full-screen alert when a timer or reminder is due, filling its text from the intent
 * extras "description", "interval" and "type" and blinking a "Time is up" label. Sound comes from
 * AlarmPlayerService, which onCreate starts and which the stop button, back, pause and destroy
 * paths stop. Because onPause finishes the activity, the alert lasts only while it stays in the
 * foreground. onNewIntent redraws the text from a later intent, and resetData swaps title and
 * interval in place.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.Utils;

/**
 * 
 *
 * This class is opened, when the alarm timer or reminder is reached. 
 * This class contains all the details of the alarm timer or reminder, 
 * when alarm timer or reminder is finished. There is a button called as "stop alarm", 
 * which will stop the current ongoing alarm timer or reminder
 * *
 */
public class Ma10StopAlarmDialog extends Activity{
	private RelativeLayout llMain;
	private PTextView tvTitle, tvTime, tvTimeisUp, tvDate;
	private Calendar cal;
	private String title, interval, type;
	private PTextView stopAlarm;
	private Uri soundUri;
	private MediaPlayer mp;
	private long millis;
	/**
	 * Formatted once in onCreate; onNewIntent shows this same string again rather than a fresh
	 * date.
	 */
	private String fDate;
	private ImageButton ibView;
	private Context mContext;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// An activity recreated from saved state closes at once instead of showing a stale alert
		// again.
		if(savedInstanceState!=null){
			finish();
		}else{
			setContentView(R.layout.ma10_stop_alarm_dialog);
			tvTitle = (PTextView) findViewById(R.id.tvTitle);
			tvTime = (PTextView) findViewById(R.id.tvTimeTitle);
			ibView=(ImageButton) findViewById(R.id.ibview);
			tvTimeisUp = (PTextView) findViewById(R.id.tvTimeisUp);
			tvDate = (PTextView) findViewById(R.id.tvDateTitle);

			llMain=(RelativeLayout) findViewById(R.id.llParentMain);
			// Alpha 0xcc over black gives a mostly opaque dark backdrop behind the dialog content.
			llMain.setBackgroundColor(Color.parseColor("#cc000000"));

			cal = Calendar.getInstance();
			title = getIntent().getStringExtra("description");
			interval = getIntent().getStringExtra("interval");
			// The "type" extra must be present, since it is compared below without a null check.
			type = getIntent().getStringExtra("type");
			millis = getIntent().getLongExtra("millis", 0);
			tvTime.setText(interval);
			tvTimeisUp.setText("Time is up");

			tvTitle.setText(title);
			tvTitle.setTextSize(35f);
			tvTitle.setTypeFace(5);

			Date date = cal.getTime();
			// Produces the abbreviated month, two-digit day and full year for today's date, not
			// for the alarm's time.
			DateFormat dateFormat = new SimpleDateFormat("MMM dd yyy");
			fDate = dateFormat.format(date);
			tvDate.setText(""+fDate);
			// Timers hide the date row and switch to the timer icon; any other type keeps the date
			// visible.
			if(type.equalsIgnoreCase("timer")){
				tvDate.setVisibility(View.GONE);
				ibView.setImageDrawable(getResources().getDrawable(R.drawable.timer_w_));
				Utils.Logv("imageview", "imageview_timer");
			}else{
				tvDate.setVisibility(View.VISIBLE);
			}
			stopAlarm = (PTextView) findViewById(R.id.btnStopAlarm);
			tvTime.setTextSize(60f);
			tvTime.setTypeFace(12);

			tvTimeisUp.setTextSize(25f);
			tvTimeisUp.setTypeFace(7);

			tvDate.setTextSize(25f);
			tvDate.setTypeFace(13);

			stopAlarm.setTextSize(35f);
			stopAlarm.setTypeFace(7);

			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			mp = new MediaPlayer();

			// Fades from 0 to 1 in 300 ms and then back, repeating forever, so each blink takes
			// 600 ms after the 20 ms start delay.
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(300);
			animation.setStartOffset(20);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(AlphaAnimation.INFINITE);
			tvTimeisUp.startAnimation(animation);

			// The audible alarm comes from the service started here, not from the local
			// MediaPlayer.
			playAudio();

			stopAlarm.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View arg0) {
							mp.stop();
							// Stopping the service ends the sound before the dialog closes.
							stopAudio();
							Ma10StopAlarmDialog.this.finish();
						}
					});			
		}			

	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		title = intent.getStringExtra("description");
		interval = intent.getStringExtra("interval");
		type = intent.getStringExtra("type");
		// The text is refreshed from the new intent, while the date keeps the value computed at
		// creation.
		millis = getIntent().getLongExtra("millis", 0);
		tvTime.setText(interval);
		tvTimeisUp.setText("Time is up");
		tvTitle.setText(title);
		tvDate.setText(""+fDate);
		if(type.equalsIgnoreCase("timer")){
			tvDate.setVisibility(View.GONE);
			ibView.setImageDrawable(getResources().getDrawable(R.drawable.timer_w_));
			Utils.Logv("imageview", "imageview_timer");
		}else{
			tvDate.setVisibility(View.VISIBLE);
		}		
	}
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mp.stop();
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The base class already finishes the activity here; the later calls also stop the alarm
		// sound.
		super.onBackPressed();
		mp.stop();
		stopAudio();
		this.finish();

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground for any reason stops the sound and closes the dialog, so the
		// alarm cannot keep ringing unseen.
		mp.stop();
		stopAudio();
		this.finish();

	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mp!=null){
			mp.release();
		}
		// Called again on destroy so the service is stopped even on paths that skipped onPause.
		stopAudio();
	}
	/**
	 * @param title - The Title of the timer or reminder
	 * @param interval - The timer interval
	 * @param type - Alarm type either timer or reminder
	 * */ 
	public void resetData(String title, String interval, String type){
		this.title = title;
		this.interval = interval;
		this.type = type;
		Utils.Logv("queue", "queue_resetData_description : "+title+"interval :" +interval +"timerRemindertype :" +type);
		tvTitle.setText(title);
		tvTime.setText(interval);
		// Only the timer icon is set; the date row visibility stays as it was.
		if(type.equalsIgnoreCase("timer")){
			ibView.setImageDrawable(getResources().getDrawable(R.drawable.timer_w_));
		}
	}

	/** * Starts the alarmPlayer Service*/
	public void playAudio() {
		// Start and stop build the same explicit intent, so stopAudio targets the service that
		// playAudio started.
		Intent objIntent = new Intent(this, AlarmPlayerService.class);
		startService(objIntent);
	}
	/** * Stops the alarmPlayer Service*/
	public void stopAudio() {
		Intent objIntent = new Intent(this, AlarmPlayerService.class);
		stopService(objIntent);
	}
	public void audioPlayer(Context context, Uri soundUri){
		try {
			// Plays through the stored activity context, not the context parameter; any failure is
			// printed and leaves the player silent.
			mp.setDataSource(mContext, soundUri);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
