/*
 * Footer that either offers a load-more button or shows a progress bar while data loads. A button
 * click is passed to the registered LoadMoreEventListener. The caller then switches to the loading
 * state with startLoading and back with loadCompleted. No separate flag is kept; the loading state
 * is read back from the progress bar's visibility.
 */
package com.synomex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.synomex.R;

public class LoadMoreView extends LinearLayout implements View.OnClickListener {

	/* LoadMoreEventListener */
	public interface LoadMoreEventListener {
		abstract public void loadMore();
	}

	Context context;
	private LinearLayout parentLayout;
	private ProgressBar loadingProgress;
	private Button loadMoreButton;

	private LoadMoreEventListener loadMoreEventListener;

	public LoadMoreView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		// Passes the text view style attribute as this layout's default style.
		super(context, attrs, android.R.attr.textViewStyle);
		this.context = context;
		initView();
	}

	public void setLoadMoreEventListener(LoadMoreEventListener loadMoreEventListener) {
		this.loadMoreEventListener = loadMoreEventListener;
	}

	private void initView() {
		// With this view as root and attaching on, inflate returns this view itself, so
		// parentLayout refers to this LoadMoreView.
		View itemView = LayoutInflater.from(context).inflate(R.layout.load_more_haeder_view, this);

		parentLayout = (LinearLayout) itemView;
		loadingProgress = (ProgressBar) itemView.findViewById(R.id.loadingProgress);
		loadMoreButton = (Button) itemView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped until a listener is set.
		if (loadMoreEventListener == null) {
			return;
		}

		if (v.getId() == R.id.loadMoreButton) {
			loadMoreEventListener.loadMore();
		}
	}

	public void loadCompleted() {
		loadingProgress.setVisibility(View.GONE);
		loadMoreButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The progress bar and the button are shown in turn, so the button cannot be clicked again
	 * while loading.
	 */
	public void startLoading() {
		loadingProgress.setVisibility(View.VISIBLE);
		loadMoreButton.setVisibility(View.GONE);
	}

	public void setMoreButtonVisibility(boolean isShow) {
		loadMoreButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * True from startLoading until loadCompleted. setMoreButtonVisibility does not affect it,
	 * because it touches only the button.
	 */
	public boolean isLoadingFromServer() {
		return loadingProgress.getVisibility() == View.VISIBLE;
	}
}
