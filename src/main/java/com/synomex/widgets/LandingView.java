/*
 * Shows a rotating landing carousel. The constructors inflate three switchers, and startSwitcher
 * gives them view factories and fade or slide animations. It then starts a countdown timer that
 * shows the next heading and description every two seconds, wrapping to the first. The timer is
 * held in a static field, so starting a carousel cancels the one most recently started by any
 * instance. Attaching to a window restarts this instance's run only while it still owns that
 * shared timer, and detaching cancels it.
 */
package com.synomex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.synomex.R;
import com.synomex.utils.TypefaceUtils;

/**
 * LandingView.java - Landing view that cycles through headings and
 * descriptions
 */
public class LandingView extends LinearLayout {
	TextSwitcher headinTextSwitcher;
	TextSwitcher lblDescription;
	ImageSwitcher imgSwitcher;
	/**
	 * Shared by all instances; it always refers to the timer created by the most recent
	 * startSwitcher call.
	 */
	private static CountDownTimer countDownTimer;
	/**
	 * This instance's own timer. Comparing it with the static one tells whether another instance
	 * has since taken over.
	 */
	private CountDownTimer timer;

	/**
	 * Field initialisers run after the superclass constructor and before init, so resources are
	 * already available here.
	 */
	String[] textToShow = getResources().getStringArray(R.array.text_to_show);
	/**
	 * Indexed with the same counter as the headings, so this array needs at least as many entries
	 * as textToShow.
	 */
	String[] descriptionToShow = getResources().getStringArray(R.array.landing_view_description_to_show);

	int messageCount = textToShow.length;
	int currentIndex = -1;
	int textColor = Color.WHITE;
	private final long TICK_TIME = 2000L;
	/**
	 * Length of one timer run in milliseconds; for example, with 5 headings it is 2000 * 5 * 1000
	 * = 10,000,000.
	 */
	private final long WAIT_TIME = TICK_TIME * messageCount * 1000;

	public LandingView(Context context) {
		super(context);
		init();
	}

	public LandingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LandingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		View view = LayoutInflater.from(getContext()).inflate(R.layout.landing_view, this);

		headinTextSwitcher = (TextSwitcher) view.findViewById(R.id.txtSwitcher);
		lblDescription = (TextSwitcher) view.findViewById(R.id.lblDescription);
		imgSwitcher = (ImageSwitcher) view.findViewById(R.id.iconImgViewSwitcher);
	}

	public void startSwitcher() {

		headinTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public android.view.View makeView() {
				TextView textView = new TextView(getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(24);
				textView.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getContext()));
				textView.setAlpha(1.0f);
				// textColor is read when setFactory builds the switcher's views, so setTextColor
				// has to be called before startSwitcher to take effect.
				textView.setTextColor(textColor);
				return textView;
			}
		});

		lblDescription.setFactory(new ViewSwitcher.ViewFactory() {
			public android.view.View makeView() {
				TextView textView = new TextView(getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(16);
				textView.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getContext()));
				textView.setAlpha(0.54f);
				textView.setTypeface(Typeface.DEFAULT);
				textView.setTextColor(textColor);
				return textView;
			}
		});

		imgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public android.view.View makeView() {
				return new ImageView(getContext());
			}
		});

		Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

		Animation inImg = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
		Animation outImg = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);

		headinTextSwitcher.setInAnimation(in);
		headinTextSwitcher.setOutAnimation(out);

		lblDescription.setInAnimation(in);
		lblDescription.setOutAnimation(out);

		imgSwitcher.setInAnimation(inImg);
		imgSwitcher.setOutAnimation(outImg);

		// Cancels the previous run, which may belong to another instance, before the static field
		// is overwritten and the old timer can no longer be reached.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(WAIT_TIME, TICK_TIME) {
			public void onTick(long millisUntilFinished) {
				// Wraps after the last heading: with 3 headings the index runs 0, 1, 2, 0 and so
				// on.
				currentIndex++;
				if (currentIndex >= messageCount) {
					currentIndex = 0;
				}
				headinTextSwitcher.setText(textToShow[currentIndex]);
				lblDescription.setText(descriptionToShow[currentIndex]);
			}

			public void onFinish() {
				// Restarts the same static timer, so once started the rotation does not stop on
				// its own; only cancel ends it.
				countDownTimer.start();
			}
		};
		// Resetting to -1 makes the first tick show index 0 together with its description. The
		// heading set next fills the view until that tick.
		currentIndex = -1;
		headinTextSwitcher.setText(textToShow[0]);

		timer = countDownTimer;
		countDownTimer.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// start() does not drop a pending tick, so the run begun by startSwitcher is cancelled
		// first; two runs would each advance the index.
		if (timer != null && countDownTimer == timer) {
			timer.cancel();
			timer.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDetachedFromWindow();
	}

	public void setTextColor(int color) {
		textColor = color;
	}
}
