/*
 * Runs the navigation drawer: it lists six tinted menu entries, tracks the selected one, and
 * forwards each selection to the host activity through IntCallback. The host must call setUp after
 * the view exists to link the DrawerLayout and toolbar. On the first non-restored launch, setUp
 * opens the drawer and records a preference so this happens only once. Taps arrive through the
 * adapter's onResult, and selectItem then closes the drawer, notifies the activity and highlights
 * the row.
 */
package com.video.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.wallpaper.IntCallback;
import com.share.shareapp.wallpaper.NamedDrawable;
import com.share.shareapp.wallpaper.NavigationDrawerAdapter;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragmentWallpaper extends Fragment implements IntCallback {
	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Tracks whether the user has already seen the drawer.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
	/**
	 * True when the fragment was re-created from saved state; it stops setUp from opening the
	 * drawer automatically.
	 */
	private boolean restored;
	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private RecyclerView recyclerView;
	private View drawerContainer;
	private boolean drawerLearned;
	/**
	 * The initial 1 is overwritten with 0 in onCreate.
	 */
	private int selectedPosition = 1;
	private IntCallback callbacks;

	public NavigationDrawerFragmentWallpaper() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to false, so the first-time automatic opening happens until the preference
		// has been stored as true.
		drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
		selectedPosition = 0;
		restored = false;
		if (savedInstanceState != null) {
			// Restores the saved selection; getInt falls back to 0 when the key is absent.
			selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			restored = true;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_navigation_drawer_for_edge_lighting, container, false);
		recyclerView = v.findViewById(R.id.drawerList);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		final List<NamedDrawable> drawerItems = getDrawerItems();
		final NavigationDrawerAdapter drawerAdapter = new NavigationDrawerAdapter(drawerItems);
		// The adapter reports taps back to onResult on this fragment.
		drawerAdapter.setCallbacks(this);
		recyclerView.setAdapter(drawerAdapter);

		return v;
	}

	public boolean isDrawerOpen() {
		boolean ret = false;
		try {
			// Returns false until setUp has supplied a DrawerLayout.
			ret = drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		return ret;
	}

	@Override
	public void onResult(final int val) {
		selectItem(val);
	}

	public List<NamedDrawable> getDrawerItems() {
		// The order here fixes the positions passed to onResult, starting with wallpaper at 0.
		final List<NamedDrawable> list = new ArrayList<NamedDrawable>();
		list.add(new NamedDrawable(getString(
				R.string.wallpaper), loadTintedIcon(R.drawable.account_item_wallpaper)));
		list.add(new NamedDrawable(getString(
				R.string.theme_settings), loadTintedIcon(R.drawable.launcher_menu_theme_wallpaper)));
		list.add(new NamedDrawable(getString(
				R.string.ringtone_title), loadTintedIcon(R.drawable.ic_ringtone)));
		list.add(new NamedDrawable(getString(
				R.string.quick_settings_notifications_label), loadTintedIcon(R.drawable.ic_notification_sound)));

		list.add(new NamedDrawable(getString(
				R.string.allshare_category_advanced), loadTintedIcon(R.drawable.setting_score_icon)));
		list.add(new NamedDrawable(getString(R.string.a4f),
				loadTintedIcon(R.drawable.launcher_menu_add_widget)));

		return list;
	}

	public Drawable loadTintedIcon(int resid) {
		final Drawable d = getResources().getDrawable(resid);
		try {
			// Multiplies the icon by the colour AppConfig assigns to this resource id; on failure
			// the untinted icon is returned. The drawable comes from getDrawable and is tinted in
			// place.
			d.setColorFilter(AppConfig.getIconColor(resid), PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		return d;
	}

	public void setUp(final int fragmentId, final DrawerLayout drawerLayout, final Toolbar toolbar) {
		try {
			// The drawer view is the parent of the view with this fragment's id, and that parent
			// is what openDrawer and closeDrawer act on.
			drawerContainer = (View) getActivity().findViewById(fragmentId).getParent();
			this.drawerLayout = drawerLayout;

			this.drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.myPrimaryDarkColor));
			// ActionBarDrawerToggle ties together the the proper interactions
			// between the navigation drawer and the action bar app icon.
			drawerToggle = new ActionBarDrawerToggle(
					getActivity(),
					/* host Activity */
					this.drawerLayout,
					/* DrawerLayout object */
					toolbar,
					/* nav drawer icon to replace 'Up' caret */
					R.string.drawer_open,
					/* "open drawer" description */
					R.string.drawer_close
			/*
			 * "close drawer" description
			 */
			) {
				@Override
				public void onDrawerClosed(final View drawerView) {
					try {
						super.onDrawerClosed(drawerView);
						// Skips the activity call once the fragment has been removed, because
						// getActivity would then be null.
						if (!isAdded()) {
							return;
						}
						getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
				}

				@Override
				public void onDrawerOpened(final View drawerView) {
					super.onDrawerOpened(drawerView);
					if (!isAdded()) {
						return;
					}
					// The first time the drawer is opened by hand also counts as learned, so it
					// will not be opened automatically again.
					if (!drawerLearned) {
						drawerLearned = true;
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
								.putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
					}
					getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				}
			};

			// The drawer is opened automatically only when it is neither learned nor restored, and
			// is marked learned at once, so this happens on a single launch.
			if (!drawerLearned && !restored) {
				try {
					this.drawerLayout.openDrawer(drawerContainer);
					if (!drawerLearned) {
						drawerLearned = true;
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
								.putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
					}
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
			// Defer code dependent on restoration of previous instance state.
			this.drawerLayout.post(new Runnable() {
				@Override
				public void run() {
					try {
						drawerToggle.syncState();
					} catch (Exception e) {
						EventReporter.reportError(e);
					}
				}
			});

			this.drawerLayout.setDrawerListener(drawerToggle);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}

	}

	/**
	 * Steps run in this order: record the position, close the drawer, tell the activity, then
	 * highlight the row in the adapter.
	 */
	private void selectItem(final int position) {
		this.selectedPosition = position;
		try {
			if (drawerLayout != null) {
				drawerLayout.closeDrawer(drawerContainer);
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
		if (callbacks != null) {
			callbacks.onResult(position);
		}
		((NavigationDrawerAdapter) recyclerView.getAdapter()).setSelectedPosition(position);
	}

	/**
	 * Throws if setUp has not run; the exception is reported rather than thrown.
	 */
	public void closeDrawer() {
		try {
			drawerLayout.closeDrawer(drawerContainer);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement IntCallback, or attaching fails with a
			// ClassCastException.
			callbacks = (IntCallback) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, selectItem still highlights the row but no longer notifies an activity.
		callbacks = null;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the selection and set restored.
		outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		drawerToggle.onConfigurationChanged(newConfig);
	}

}
