/*
 * Shows the home list of novels with a quote banner that changes every 30 seconds, and turns taps
 * on novels into selection and navigation calls on the host DrawerActivity. The quote cycle starts
 * in onStart, which picks or restores a quote and works out the remaining wait.
 * scheduleQuoteRefresh then runs a background task that hops to the UI thread to call pickNewQuote
 * and animateQuoteChange, and onStop shuts that executor down. pickNewQuote, showQuote and the
 * animation listeners share savedQuote, currentFont and their previous copies, and the refresh
 * time and current quote survive recreation through saved instance state.
 */
package com.priravan.writeometer.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.DrawerScreen;
import com.priravan.writeometer.R;
import com.priravan.writeometer.entry.AddEntryActivity;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.typography.FontManager;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends NovelListFragment implements NovelsAdapter.NovelClickListener {

	/**
	 * Gap in milliseconds between quote changes: 30 * 1000 = 30000, that is 30 seconds, used both
	 * as the default first wait and as the fixed delay between later runs.
	 */
	private static final long REFRESH_RATE = 30 * 1000;

	/**
	 * Request codes that let onActivityResult tell the add-novel result apart from a return from
	 * the archive screen.
	 */
	private static final int RC_ADD_NOVEL = 10;
	private static final int RC_ARCHIVE = 11;

	@Bind(R.id.quotes_text) TextView mQuotesTv;
	@Bind(R.id.quotes_source) TextView mAuthorTv;
	@Bind(R.id.quotes_container) View mQuotesContainer;

	@Bind(R.id.quotes_text_duplicate) TextView mQuotesTvDuplicate;
	@Bind(R.id.quotes_source_duplicate) TextView mAuthorTvDuplicate;
	@Bind(R.id.quotes_container_duplicate) View mQuotesContainerDuplicate;

	private String[] quotes;
	private final Random random = new Random();

	/**
	 * Rebuilt in each onStart and shut down in each onStop; refreshTask holds the single repeating
	 * job on it so that a new schedule can cancel the old one.
	 */
	private ScheduledExecutorService refreshExecutor;
	private ScheduledFuture refreshTask;

	// Base text size, scaled by the font style of each quote.
	private float quoteTextSize;

	// Info of the quote being shown.
	private String[] savedQuote;
	private FontManager.FontStyle currentFont;

	// Info of the previously shown quote.
	private String[] previousQuote;
	private FontManager.FontStyle previousFont;

	/**
	 * Wall-clock milliseconds of the last pickNewQuote; 0 means no quote was picked yet, which
	 * onStart treats the same as a missing quote.
	 */
	private long lastQuoteRefresh;
	/**
	 * This is the wait before the first refresh after scheduling. It is reduced by the difference
	 * computed in onStart() and reset to REFRESH_RATE once a schedule is set.
	 */
	private long refreshDelay = REFRESH_RATE;

	private DrawerActivity drawerActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a DrawerActivity or this cast throws; onDetach drops the reference so
		// the fragment does not keep the activity after detaching.
		drawerActivity = (DrawerActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		drawerActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		quotes = getResources().getStringArray(R.array.quotesArray);

		// These three keys must match the ones written in onSaveInstanceState(Bundle).
		if (savedInstanceState != null) {
			lastQuoteRefresh = savedInstanceState.getLong("lastQuoteRefresh");
			savedQuote = savedInstanceState.getStringArray("savedQuote");
			currentFont = FontManager.FontStyle.valueOf(savedInstanceState.getString("savedFontId"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		ButterKnife.bind(this, v);

		// Read once from the freshly inflated layout, before showQuote applies any font scaling,
		// so each style scales the layout's base size and the scaling never compounds.
		quoteTextSize = mQuotesTv.getTextSize();

		Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		getHostActivity().setSupportActionBar(toolbar);

		setupViews();

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("lastQuoteRefresh", lastQuoteRefresh);
		outState.putStringArray("savedQuote", savedQuote);
		// currentFont is set by pickNewQuote during onStart or restored in onCreate; the name
		// written here is what valueOf in onCreate reads back.
		outState.putString("savedFontId", currentFont.name());
	}

	@Override
	public void onStart() {
		super.onStart();

		if (savedQuote == null || lastQuoteRefresh == 0) {
			savedQuote = new String[2]; // [quote, source]
			pickNewQuote();
		} else {
			// Shortens the first wait by the time since the last change, so the 30-second rhythm
			// carries over a stop and start. For example, a quote picked 12000 ms ago leaves 30000
			// - 12000 = 18000 ms, and one picked 45000 ms ago gives -15000, which is clamped to 0.
			refreshDelay -= (new org.joda.time.DateTime().getMillis() - lastQuoteRefresh);
			if (refreshDelay < 0) {
				refreshDelay = 0;
			}
		}

		// With a zero delay the scheduled job runs at once and animates in a new quote, so showing
		// the old quote first is skipped.
		if (refreshDelay != 0) {
			showQuote();
		}

		// A new executor is made each time because onStop() shuts the previous one down, and a
		// shut-down executor cannot take new tasks.
		refreshExecutor = Executors.newSingleThreadScheduledExecutor();
		scheduleQuoteRefresh(refreshDelay);
	}

	private void scheduleQuoteRefresh(long delay) {
		if (refreshTask != null) {
			// Passing false lets a run already in progress finish instead of being interrupted.
			refreshTask.cancel(false);
		}

		// With a fixed delay, each later run starts REFRESH_RATE after the previous one finishes.
		// The outer runnable runs on the executor thread, so it posts the view work to the UI
		// thread, where a new quote is picked and animated only while isReadyForData() holds.
		refreshTask = refreshExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isReadyForData()) {
							pickNewQuote();
							animateQuoteChange();
						}
					}
				});
			}
		}, delay, REFRESH_RATE, TimeUnit.MILLISECONDS);
		// The shortened delay applies to one schedule only; the next onStart starts again from the
		// full 30 seconds before subtracting the elapsed time.
		refreshDelay = REFRESH_RATE;
	}

	@Override
	public void onStop() {
		super.onStop();
		// shutdownNow stops pending runs so no refresh is posted after this. The fields are
		// cleared for onStart() to rebuild.
		refreshExecutor.shutdownNow();
		refreshExecutor = null;
		refreshTask = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_ADD_NOVEL && resultCode == Activity.RESULT_OK) {
			// -1 is the fallback when the result carries no novel id, and then nothing is
			// selected.
			long novelId = data.getLongExtra("com.valrotix.writeometer.novelId", -1);
			if (novelId != -1) {
				drawerActivity.selectNovel(novelId);
			}
		} else if (requestCode == RC_ARCHIVE) {
			// Any return from the archive screen rebuilds the options menu, whatever result code
			// it reports.
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.home, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuAddNovel:
			onAddNovelClicked();
			return true;
		case R.id.menuArchived:
			startActivityForResult(new Intent(getActivity(), ArchivedNovelsActivity.class), RC_ARCHIVE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected NovelsAdapter createAdapter() {
		final NovelsAdapter adapter = new NovelsAdapter(getActivity(), this, 0);
		adapter.setActionListener(this);
		return adapter;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.home_fragment;
	}

	@Override
	public void onItemClick(View view, int position, long id) {
		drawerActivity.selectNovel(id);
		drawerActivity.navigate(DrawerScreen.NOVEL_INFO);
	}

	@Override
	public void onOverflowClick(final View view, final int position, final long id) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), view, Gravity.END);
		popupMenu.inflate(R.menu.home_context);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				handleContextAction(item, position, id);
				return true;
			}
		});
		popupMenu.show();
	}

	private void handleContextAction(MenuItem item, final int position, final long novelId) {
		// Every action except archiving first makes the novel the drawer's selection; archiving
		// instead clears the selection in archiveNovel when it hits the selected novel.
		if (item.getItemId() != R.id.menuArchive) {
			drawerActivity.selectNovel(novelId);
		}
		switch (item.getItemId()) {
		case R.id.menuAddEntry:
			openAddEntry(novelId);
			break;
		case R.id.menuArchive:
			archiveNovel(position, novelId);
			break;
		case R.id.menuNovelPref:
			AddNovelActivity.start(getActivity(), novelId);
			break;
		}
	}

	@Override
	public void onTimerClick(long novelId) {
		drawerActivity.selectNovel(novelId);
		drawerActivity.navigate(DrawerScreen.TIMER);
	}

	@Override
	public void onLogClick(long novelId) {
		drawerActivity.selectNovel(novelId);
		drawerActivity.navigate(DrawerScreen.STATS);
	}

	@Override
	public void onAlarmsClick(long novelId) {
        Context ctx = getContext();
        // Acts only when the context is a DrawerActivity; otherwise the click does nothing.
        if (ctx instanceof DrawerActivity) {
            DrawerActivity activity = ((DrawerActivity) ctx);
            activity.selectNovel(novelId);
            AddNovelActivity.start(ctx, novelId);
        }
	}

	@OnClick(R.id.add_novel_fab) void onAddNovelClicked() {
		startActivityForResult(new Intent(getActivity(), AddNovelActivity.class), RC_ADD_NOVEL);
	}

	private void openAddEntry(long novelId) {
		Intent intent = new Intent(getActivity(), AddEntryActivity.class);
		intent.putExtra("com.valrotix.writeometer.novelId", novelId);
		startActivity(intent);
	}

	private void archiveNovel(final int position, final long novelId) {
		getNovels().setArchived(novelId, true);
		// -1 clears the selection so the drawer is not left on a novel that is now archived.
		if (novelId == drawerActivity.getSelectedNovelId()) {
			drawerActivity.selectNovel(-1);
		}
		// The novel is read from the adapter by position for the undo message. When that returns
		// null no undo is offered, but the menu refresh and the tracking still happen.
		final Novel novel = getAdapter().getNovel(position);
		if (novel != null) {
			final String message = getString(R.string.homeUndoArchived, novel.getTitle());
			Snackbar.make(mQuotesTv, message, Snackbar.LENGTH_LONG)
					.setAction(R.string.undo, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Undo reuses the position and Novel captured at archive time, so the
							// novel goes back into the same slot.
							restoreNovel(novel, position);
							trackEvent(new HitBuilders.EventBuilder("novels", "undo archive"));
						}
					}).show();
		}
		getActivity().invalidateOptionsMenu();
		trackEvent(new HitBuilders.EventBuilder("novels", "archive"));
	}

	public void restoreNovel(Novel novel, int position) {
		final NovelsAdapter adapter = getAdapter();
		adapter.insertNovel(novel, position);
		getNovels().setArchived(novel.getId(), false);
		drawerActivity.selectNovel(novel.getId());

		getActivity().invalidateOptionsMenu();

		final String message = getString(R.string.homeUndoRestored, novel.getTitle());
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	private void pickNewQuote() {
		// savedQuote is overwritten in place below, so its values are cloned first; without the
		// clone, previousQuote would be the same array and would hold the new quote. The array
		// must be non-null here, and onStart ensures this before its first call.
		previousQuote = savedQuote.clone();
		previousFont = currentFont;

		String quote = quotes[random.nextInt(quotes.length)];
		// Splits on a tilde with any spaces around it, so "A ~ B" gives quote A and source B with
		// an em dash and a space in front; with no tilde the source is a single space.
		String[] parts = quote.split("\\s*~\\s*");
		savedQuote[0] = parts[0];
		if (parts.length > 1) {
			savedQuote[1] = "\u2014 " + parts[1];
		} else {
			savedQuote[1] = " ";
		}

		currentFont = FontManager.randomStyle(getActivity());
		lastQuoteRefresh = new org.joda.time.DateTime().getMillis();
	}

	private void animateQuoteChange() {
		if (mQuotesTv == null || mQuotesTvDuplicate == null) {
			return;
		}
		// Skipped while previousFont is still null, which holds after the first pick of a fresh
		// fragment; the duplicate then gets no outgoing quote copied in.
		if (previousQuote != null && previousFont != null) {
			// The duplicate takes the outgoing quote in its old font, size and spacing, and stays
			// invisible until the leave animation starts.
			mQuotesContainerDuplicate.setVisibility(View.INVISIBLE);
			mQuotesTvDuplicate.setTypeface(FontManager.typefaceFor(getActivity(), previousFont));
			mQuotesTvDuplicate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			                               previousFont.scaleSize(quoteTextSize));
			mQuotesTvDuplicate.setLineSpacing(0, previousFont.getLineSpacing());

			mQuotesTvDuplicate.setText(previousQuote[0]);
			mAuthorTvDuplicate.setText(previousQuote[1]);
		}

		Animation quoteLeaveAnim =
				AnimationUtils.loadAnimation(getContext(), R.anim.home_quote_leave);
		Animation quoteEnterAnim =
				AnimationUtils.loadAnimation(getContext(), R.anim.home_quote_enter);

		quoteEnterAnim.setAnimationListener(createQuoteShownListener());
		quoteLeaveAnim.setAnimationListener(createQuoteHiddenListener());

		// Both animations start together. The leave listener's start callback swaps visibility and
		// calls showQuote, so the new quote reaches the main container only when the leave
		// animation begins.
		mQuotesContainer.startAnimation(quoteEnterAnim);
		mQuotesContainerDuplicate.startAnimation(quoteLeaveAnim);
	}

	private AnimationListener createQuoteShownListener() {
		return new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clicks and focus return only when the enter animation ends, after the leave
				// listener turned them off.
				mQuotesContainer.setClickable(true);
				mQuotesContainer.setFocusable(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
	}

	private AnimationListener createQuoteHiddenListener() {
		return new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mQuotesContainerDuplicate.setVisibility(View.VISIBLE);
				mQuotesContainer.setVisibility(View.INVISIBLE);

				mQuotesContainer.setClickable(false);
				mQuotesContainer.setFocusable(false);

				showQuote();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end the duplicate is removed from layout with GONE and the main container
				// is shown again.
				mQuotesContainerDuplicate.setVisibility(View.GONE);
				mQuotesContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};
	}

	private void showQuote() {
		// ButterKnife.unbind in onDestroyView() nulls the view fields, so a late call changes nothing.
		if (mQuotesTv == null) {
			return;
		}

		// Apply style.
		mQuotesTv.setTypeface(FontManager.typefaceFor(getActivity(), currentFont));
		// getTextSize returned pixels, so the size is set in pixels too; any other unit would
		// scale it a second time.
		mQuotesTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFont.scaleSize(quoteTextSize));
		mQuotesTv.setLineSpacing(0, currentFont.getLineSpacing());

		if (savedQuote == null) {
			pickNewQuote();
		}
		mQuotesTv.setText(savedQuote[0]);
		mAuthorTv.setText(savedQuote[1]);
	}

	@OnClick(R.id.quotes_share) void shareQuote() {
		// Nothing is shared until a [quote, source] pair exists.
		if (savedQuote == null || savedQuote.length != 2) {
			return;
		}

		// The source already carries its dash prefix, so the text reads quote, dash, source and
		// then the hashtag; the quote also becomes the analytics label.
		String text = savedQuote[0] + " " + savedQuote[1] + " #Writeometer";
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(sendIntent, getText(R.string.home_share_quote)));

		trackEvent(new HitBuilders.EventBuilder("quotes", "share").setLabel(savedQuote[0]));
	}

	private void setupViews() {
	}

	@Override
	protected String getScreenName() {
		return "Home";
	}
}
