/*
 * A compound control that inflates a media-controls layout into itself and keeps references to its
 * time labels, seek bar slot and navigation, skip and play buttons. The XML-inflation constructor
 * runs init once, which looks up every child view and then creates a MediaPlayer owned by this
 * view.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.dravafen.papertrell.customviews.PTextView;

public class AudioControls extends RelativeLayout{
	private Context mContext;
	private RelativeLayout media_control_layout;
	private SeekBar seekbar;
	private PTextView tvStartTime, tvEndTime, tvDurationRamaining;
	private TextView tvNext, tvPrev;
	private ImageButton imgBtnBackward, imgBtnForward, imgBtnPlay;
	private String fontColor;
	private int fontSize;
	/**
	 * Skip steps are in milliseconds, so 30000 moves the position by thirty seconds either way.
	 */
	private int forwardTime = 30000; // 30 seconds
	private int backwardTime = 30000; // 30 seconds
	private boolean isTablet;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the view, normally
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	private MediaPlayer mediaPlayer;
	private boolean isPlaying;
	
	
	/**
	 * Used when the control is declared in an XML layout; the context is kept for the inflater
	 * lookup in init.
	 */
	public AudioControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	private void init() {

		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout under this view and returns the root,
		// so media_control_layout is this control itself and the cast to RelativeLayout holds.
		media_control_layout = (RelativeLayout) mInflater.inflate(R.layout.media_controls, this);

		tvStartTime = (PTextView) media_control_layout.findViewById(R.id.tvStartTime);
		tvEndTime = (PTextView) media_control_layout.findViewById(R.id.tvEndTime);
		tvDurationRamaining = (PTextView) media_control_layout.findViewById(R.id.tvtotalDuration);


		tvNext = (TextView) media_control_layout.findViewById(R.id.btnNext);
		tvPrev = (TextView) media_control_layout.findViewById(R.id.btnPrevious);
		imgBtnBackward = (ImageButton) media_control_layout.findViewById(R.id.btnBackward);
		imgBtnForward = (ImageButton) media_control_layout.findViewById(R.id.btnForward);
		imgBtnPlay = (ImageButton) media_control_layout.findViewById(R.id.btnPlay);
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.start();

	}

}
