/*
 * Shows a playback control panel and forwards each tap to the static `SongServiceManager` calls.
 * It reads and writes the shared static playback state in `PlayerConstants`. `onCreateView`
 * inflates the layout, caches the views, syncs the play/pause icon with `updateView` and then
 * attaches the listeners, so the listeners assume those fields are set. The `fromSection` argument
 * decides whether the chapters label opens another screen. The static `topContainer` points at
 * whichever instance last created its view or resumed.
 */
package net.dravafen.papertrell.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.MG03;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.service.SongService;
import net.dravafen.papertrell.components.mediagallery.service.SongServiceManager;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.customviews.PlayPauseButton;


/**
 * A simple {@link Fragment} subclass.
 */
public class QuickControlsFragment extends Fragment {

	/**
	 * Kept after `onCreateView` so that `onResume` can look up `topContainer` again.
	 */
	private View rootView;
	private Context mContext;
	private TextView mSpeed,  mChapters;
	private PlayPauseButton mPlayPauseExpanded;
	private ImageButton ibPrevious, ibNext, ibBackward,ibForward;
	/**
	 * Static and public, so it is shared by every instance; each `onCreateView` and `onResume`
	 * overwrites it with that fragment's own view.
	 */
	public static View topContainer;

	/**
	 * Starts as an empty string, so the chapters click does nothing unless a section is supplied.
	 */
	private String fromSection = "";
	private View playPauseExpandedWrapper;

	public QuickControlsFragment() {
		// Required empty public constructor
	}

	/**
	 * This argument is also saved in the arguments bundle, so an instance that the framework
	 * recreates through the empty constructor reads it back in onCreate.
	 */
	public QuickControlsFragment(String fromSection) {
		// Also set on the field directly, so the value is usable before `onCreate` reads the
		// arguments back.
		this.fromSection = fromSection;
		Bundle args = new Bundle();
		args.putString("fromSection", fromSection);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `getString` with a default turns a missing or null entry into "", so `fromSection` is
		// not null after this line.
		if (getArguments() != null)
			fromSection = getArguments().getString("fromSection", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-points the shared static view at this fragment's layout, since another instance may
		// have replaced it. This relies on `onCreateView` having run first.
		topContainer = (View) rootView
				.findViewById(R.id.topContainer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Kept for string lookups, starting an activity and the cast to `Activity` in the chapters
		// listener.
		mContext = container.getContext();

		rootView = inflater.inflate(R.layout.fragment_quick_controls, container, false);

		topContainer = (View) rootView
				.findViewById(R.id.topContainer);
		mSpeed = (TextView) rootView.findViewById(R.id.setSpeed);
		mChapters = (TextView) rootView.findViewById(R.id.chapters);
		mPlayPauseExpanded = (PlayPauseButton) rootView
				.findViewById(R.id.playpause);
		playPauseExpandedWrapper = (View) rootView
				.findViewById(R.id.playpausewrapper);

		ibPrevious = (ImageButton) rootView
				.findViewById(R.id.previous);
		ibNext = (ImageButton) rootView.findViewById(R.id.next);
		ibBackward = (ImageButton) rootView.findViewById(R.id.seekBack);
		ibForward = (ImageButton) rootView.findViewById(R.id.seekForward);

		mPlayPauseExpanded.setColor(Color.WHITE);

		// `Float.toString` keeps one decimal at least, so a speed of 1 shows as "1.0x" after the
		// label.
		mSpeed.setText(mContext.getString(R.string.playback_speed) + " " + Float.toString(PlayerConstants.CURRENT_PLAYBACK_SPEED)+"x");

		updateView();

		setClickListeners();

		return rootView;
	}

	/**
	 * Sets the button to match the global `SONG_PLAYING` flag and runs its animation in both
	 * branches. It is public so a host can resync the icon when playback changes.
	 */
	public void updateView() {
		if(PlayerConstants.SONG_PLAYING)
		{
			mPlayPauseExpanded.setPlayed(true);
			mPlayPauseExpanded.startAnimation();
		}
		else
		{
			mPlayPauseExpanded.setPlayed(false);
			mPlayPauseExpanded.startAnimation();

		}
	}

	public String getPageType() {
		return fromSection;
	}

	private void setClickListeners() {
		playPauseExpandedWrapper
				.setOnClickListener(mPlayPauseExpandedListener);
		ibPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SongServiceManager.playPrev();


			}
		});

		ibNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SongServiceManager.playNext();

			}
		});

		ibBackward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SongServiceManager.forwardBackward(mContext.getResources().getString(R.string.rewind));
			}
		});

		ibForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SongServiceManager.forwardBackward(mContext.getResources().getString(R.string.forward));

			}
		});

		mSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Speed cycling runs only when the API level is above 22; otherwise a tap leaves
				// speed and label unchanged.
				if (PapyrusConst.DEVICE_API_LEVEL > 22) {
					if (PapyrusConst.arrPlayBackSpeed.size() > 0) {
						// `indexOf` yields -1 when the current speed is not in the list, so the
						// next index is 0 and the first entry is chosen. With [1.0, 1.5, 2.0], 1.0
						// moves to 1.5, and 2.0 gives idx 2, 3 >= 3, so it wraps to 1.0.
						int idx = PapyrusConst.arrPlayBackSpeed.indexOf(PlayerConstants.CURRENT_PLAYBACK_SPEED);
						if (idx + 1 >= (PapyrusConst.arrPlayBackSpeed.size()))
							PlayerConstants.CURRENT_PLAYBACK_SPEED = PapyrusConst.arrPlayBackSpeed.get(0);
						else
							PlayerConstants.CURRENT_PLAYBACK_SPEED = PapyrusConst.arrPlayBackSpeed.get(idx + 1);
					}

					mSpeed.setText(mContext.getString(R.string.playback_speed) + " " + Float.toString(PlayerConstants.CURRENT_PLAYBACK_SPEED)+"x");
				}


			}
		});

		mChapters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// Only a section equal to "Detail", ignoring case, starts `MG03`; "List" and
					// any other value do nothing. Any exception thrown here is swallowed by the
					// empty catch.
					if(!TextUtils.isEmpty(fromSection))
					{
						if(fromSection.equalsIgnoreCase("Detail")) {
							Intent list_intent = new Intent(mContext, MG03.class);
							list_intent.putExtra("SongState", true);
							list_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							list_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The transition override is applied to the host activity right after
							// the start, replacing its default animation with `no_change` /
							// `slide_out_to_bottom`.
							startActivity(list_intent);

							((Activity) mContext).overridePendingTransition(R.animator.no_change, R.animator.slide_out_to_bottom);
						}
						else if(fromSection.equalsIgnoreCase("List"))
						{

						}

					}
				} catch (Exception e) {
				}

			}
		});



	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * The service call runs 200 ms after the tap on this thread's looper, and `SONG_PLAYING` is
	 * read when the runnable runs, not at tap time. When playing, the call passes -1; when paused,
	 * it passes `SongService.getCurrPos()`.
	 */
	private final View.OnClickListener mPlayPauseExpandedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (PlayerConstants.SONG_PLAYING)
						SongServiceManager.playPauseEvent(false, true, false, -1);

					else
						SongServiceManager.playPauseEvent(false, false, false, SongService.getCurrPos());

				}
			}, 200);
		}
	};
}
