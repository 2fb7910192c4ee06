package com.priravan.writeometer.timer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;
import com.priravan.writeometer.alarm.BreaktimeService;
import com.priravan.writeometer.data.NovelUris;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.toolbox.MiniToolboxFragment;
import com.priravan.writeometer.typography.Logger;
import com.priravan.writeometer.typography.Utils;

/** activity controlling the timer
 * 
 *
 */
public class TimerActivity extends TrackedActivity implements CounterFragment.CounterCallback, SecondCancelDialog.AbortListener {

	// time view holder (circle arc) 
	@Bind(R.id.timer_holder) View mTimerFrame;
	// timer view 
	@Bind(R.id.timer) TextView mTimerV;
	// toolbox icon 
	@Bind(R.id.toolbox_icon) View mToolboxButton;
	// checkbox for keep screen on 
	@Bind(R.id.timerScreenOn) CheckBox mCheckboxScreenOn;
	// checkbox for sound 
	@Bind(R.id.timerSound) CheckBox mCheckboxSound;
	// checkbox for vibrate 
	@Bind(R.id.timerVibrate) CheckBox mCheckboxVibrate;

	// half of the timer duration (in milliseconds)
	private long halfDuration;
	
	// the timer's color
	private int timerColor = Color.GREEN;

	// controlling the animation for the toolbox
	private TimerActivityAnimator animator;

	/** Creates a PendingIntent that starts the timer for the given novel.
	 * 
	 * @param context
	 * @param novelId
	 * @return a PendingIntent to launch the timer
	 */
	public static PendingIntent createStartPendingIntent(Context context, long novelId) {
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Builds the parent back stack, so Back after launching from the PendingIntent leads to
		// the parent screen.
		stackBuilder.addParentStack(TimerActivity.class);

		Intent intent = new Intent(context, TimerActivity.class);
		// The novel URI as data keeps PendingIntents for different novels distinct, because intent
		// matching ignores extras. FLAG_UPDATE_CURRENT then refreshes the extras of the same
		// novel's intent. CLEAR_TOP with SINGLE_TOP hands the intent to a running timer through
		// onNewIntent.
		intent.setAction("com.valrotix.writeometer.action.START_TIMER")
				.setData(NovelUris.novelUri(novelId))
				.putExtra("com.valrotix.writeometer.novelId", novelId)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		stackBuilder.addNextIntent(intent);
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** Launch timer for a given novelId.
	 * 
	 * @param context
	 * @param novelId
	 * @param giftId
	 */
	public static void startTimer(Context context, long novelId, long giftId) {
		startTimerWithExtras(context, novelId, giftId, new Bundle());
	}

	/** Launch timer for a given novelId with customizable extras.
	 * 
	 * @param context
	 * @param novelId
	 * @param giftId
	 * @param timerExtras
	 */
	public static void startTimerWithExtras(Context context, long novelId, long giftId, Bundle timerExtras) {
		// A negative id starts nothing, silently.
		if (novelId < 0) {
			return;
		}

		Intent intent = new Intent(context, TimerActivity.class);
		// Order matters: timerExtras can overwrite the novel id but not the gift id, which is put
		// last.
		intent.putExtra("com.valrotix.writeometer.novelId", novelId)
				.putExtras(timerExtras)
				.putExtra("Timer.giftId", giftId)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs before setContentView, so an invalid intent closes without inflating anything.
		// The return is needed because finish() does not end onCreate.
		if (!isValidIntent(getIntent())) {
			// if intent's values are not correct, don't initialize anything, just close
			finish();
			return;
		}
		
		// hide the status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// set layout
		setContentView(R.layout.timer_activity);
		ButterKnife.bind(this);

		// get timer duration and compute half
		SharedPreferences prefs = getSharedPreferences("Userdata", MODE_PRIVATE);
		// The product is computed as an int and widened to long afterwards; the default 25 gives
		// 1,500,000 ms. It must be positive, because onTimerTick divides by halfDuration.
		final long duration = prefs.getInt("pomodoroDuration", 25) * 60 * 1000;
		this.halfDuration = duration/2;
		
		animator = new TimerActivityAnimator(this);

		// toolbox button listener
		this.mToolboxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps are ignored until isStarted() is true.
				if (isStarted()) {
					showToolbox();
					animator.toggleExpanded();
				}
			}
		});

		mTimerV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (animator.isExpanded()) animator.toggleExpanded();
			}
		});

		// START
		if (savedInstanceState == null) {

			// set timer text
			mTimerV.setText(Utils.formatDuration(duration));

			// start CounterFragment
			CounterFragment counterFragment = CounterFragment.newInstance(duration);
			// This happens only on first creation, so the counter fragment is added once.
			getSupportFragmentManager().beginTransaction().add(counterFragment, "counterFrag").commit();
		}
		// ROTATE
		else {
			// The key must match the one written in onSaveInstanceState.
			timerColor = savedInstanceState.getInt("mTimerColor");
			mTimerV.setTextColor(timerColor);
			animator.restoreState(savedInstanceState);
		}

		// Apply initial layout changes posted into queue
		mTimerFrame.post(new Runnable() {
			@Override
			public void run() {
				// Deferred until the frame is attached and onCreate has returned.
				animator.layoutViews();
			}
		});

		setupCheckboxes();
	}

	/** open toolbox */
	protected void showToolbox() {
		// avoid showing the toolbox twice
		if (getSupportFragmentManager().findFragmentByTag("ToolboxFrag") == null) {
			// The id is -1 when the intent has no novel id extra.
			MiniToolboxFragment toolbox = MiniToolboxFragment.newInstance(getIntent().getLongExtra("com.valrotix.writeometer.novelId", -1));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.toolbox_fragment_container, toolbox, "ToolboxFrag")
					.commit();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An invalid intent leaves the current one in place, but isValidIntent has still cancelled
		// alarms and shown its toast.
		if (isValidIntent(intent)) {
			setIntent(intent);
		}
	}

	/** Check whether the intent's data is correct and cancel any timer alarms 
	 * 
	 * @param intent
	 * @return true if the intent refers to an existing, non-archived novel
	 */
	private boolean isValidIntent(Intent intent) {
		long novelId = intent.getLongExtra("com.valrotix.writeometer.novelId", -1);

		if (novelId >= 0) {
			Novel novel = new NovelDao(this).getNovel(novelId);

			if (novel != null) {
				// cancel alarms as soon as the timer is started
				BreaktimeService.cancelTimer(this, novelId);
				// cancel timer notification
				if ("com.valrotix.writeometer.action.START_TIMER".equals(intent.getAction())) {
					NotificationManager notManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// The notification id is the novel's row id.
					notManager.cancel(novel.getRowId()); 
				}
				
				if (!novel.isArchived()) {
					// Novel is valid, timer can continue normally
					return true;
				} else {
					// Novel is archived, show appropriate error and pass
					Toast.makeText(this, R.string.timer_error_archived, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Novel is null, it must've been deleted, show appropriate error and pass
				Toast.makeText(this, R.string.timer_error_deleted, Toast.LENGTH_SHORT).show();
			}
		}

		// Intent is not valid
		return false;
	}

	/** {@inheritDoc} */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mTimerColor", timerColor);
		animator.saveState(outState);
	}

	/** {@inheritDoc} */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		if (animator.isExpanded()) {
			animator.toggleExpanded();
		} else {
			// confirmation
			new ConfirmCancelDialog().show(getSupportFragmentManager(), "pagafantasDialog");
			// Tracked when the confirmation is shown, not when the timer is actually cancelled.
			trackEvent(new HitBuilders.EventBuilder("timer", "cancel"));
		}
	}

	/** init checkboxes with last choices and restore them */
	private void setupCheckboxes() {
		final SharedPreferences prefs = getSharedPreferences("Userdata", Context.MODE_PRIVATE);
		// keep screen on
		mCheckboxScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				prefs.edit().putBoolean("keepScreenOn", isChecked).apply();
			}
		});
		// check it if option is active
		boolean keepScreenOn = prefs.getBoolean("keepScreenOn", true);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// The listener is already set, so this call also fires it and saves the preference
			// again. Screen-on defaults to true, while sound and vibration default to false.
			mCheckboxScreenOn.setChecked(true);
		}

		// play sound at timer end
		mCheckboxSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// save preference
				prefs.edit().putBoolean("soundTimerEnd", isChecked).apply();
			}
		});
		// check it if option is active
		if (prefs.getBoolean("soundTimerEnd", false)) {
			mCheckboxSound.setChecked(true);
		}

		// vibrate at timer end
		mCheckboxVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// save preference
				prefs.edit().putBoolean("vibrateTimerEnd", isChecked).apply();
			}
		});
		// check it if option is active
		if (prefs.getBoolean("vibrateTimerEnd", false)) {
			mCheckboxVibrate.setChecked(true);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onTimerFinished() {
		if (mTimerV != null) {
			mTimerV.setText(R.string.done);
		}
		notifyTimerEnd();
		openWordcount();
		trackEvent(new HitBuilders.EventBuilder("timer", "finish"));
	}

	/** {@inheritDoc} */
	@Override
	public void onTimerAborted() {
		Intent intent = getIntent();
		int completedSessions = intent.getIntExtra("Timer.completedSessions", 0);

		if (completedSessions > 0) {
			// Set on this intent before openWordcount, which copies its extras into the wordcount
			// screen.
			intent.putExtra("Timer.abortedTimer", true);
			openWordcount();
		}
		else {
			finish();
		}
	}
	
	/** Trigger sounds/vibration at the end of the timer */
	private void notifyTimerEnd() {
		SharedPreferences prefs = getSharedPreferences("Userdata", Context.MODE_PRIVATE);
		// The preferences are read at finish time, so checkbox changes made during the session
		// apply.
		if (prefs.getBoolean("vibrateTimerEnd", false)) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		}
		if (prefs.getBoolean("soundTimerEnd", false)) {
			String soundUriText = prefs.getString("timerSoundType", null);
			Uri soundUri = soundUriText != null ? Uri.parse(soundUriText) : null;
			playAlarm(soundUri);
		}
	}

	/** Play the given sound, or the default notification sound. If no sound is available, don't complain.
	 */
	private void playAlarm(Uri alarmSound) {
		Ringtone ringtone = null;
		
		// Try the given sound; use it if available
		if (alarmSound != null) {
			// getRingtone can return null for an unusable URI; the default notification sound is
			// tried next.
			ringtone = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
		}
		// Else, use default notification sound if available
		if (ringtone == null) {
			alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			ringtone = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
		} 
		
		if (ringtone != null) {
			ringtone.play();
		} else {
			// No default tone, so nothing to do but grumble
			Logger.warn("TimerActivity", "No notification sound to play");
		}
	}

	/** open wordcount Activity after timer finished */
	private void openWordcount() {
		Intent intent = new Intent(this, TimerWordcount.class);
		// Everything the timer was launched with, including "Timer.giftId" and
		// "Timer.abortedTimer", is passed on. finish() then drops the timer from the back stack.
		intent.putExtras(getIntent().getExtras());
		startActivity(intent);
		finish();
	}

	/** {@inheritDoc} */
	@Override
	public void onTimerTick(long timeLeft) {
		// mTimerV is null after the view binder's unbind.
		if (mTimerV != null) {
			mTimerV.setText(Utils.formatDuration(timeLeft));

			if (timeLeft > halfDuration) {
				// The first half fades from green to white: red and blue rise from 0 to 255 while
				// green stays at 255. With 1,500,000 ms in total and 1,125,000 left, alpha = 255 -
				// 95,625,000/750,000 = 255 - 127 = 128. Multiplying before dividing keeps the long
				// arithmetic precise.
				int alpha = (int)(255 - 255 * (timeLeft - halfDuration) / halfDuration);
				timerColor = alpha | 0xFF000000 | (alpha<<16) | 0xFF00;
			}
			else {
				// The second half fades from white to red: green and blue fall from 255 to 0. At
				// 375,000 ms left, alpha = 95,625,000/750,000 = 127.
				int alpha = (int)(255 * timeLeft / halfDuration);
				timerColor = alpha | 0xFFFF0000 | (alpha<<8);
			}
			mTimerV.setTextColor(timerColor);
		}

		// The remaining fraction of the full duration times 360; e.g. 375,000 of 1,500,000 gives
		// 90.
		float degrees = (float)timeLeft / (2 * halfDuration) * 360;

		animator.setArcColorAndDegrees(timerColor, degrees);
	}

	@Override
	protected String getScreenName() {
		return "Timer";
	}
}
