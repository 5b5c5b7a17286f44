/*
 * Shows a three-page swipeable slideshow about the MoneyGram feature, with a navigation drawer and
 * a dot indicator under the pager. Opening the screen records in IngoPrefs that the feature has
 * been seen, and the feature button simply finishes the activity. ScreenSlidePagerAdapter creates
 * one ScreenSlidePageFragment per position, passing the position as an argument and handing over
 * the host activity directly. The fragment picks its layout from that position and, on the first
 * page, fills the disclaimer footer from the MoneyGramGiftCode feature configuration or from a
 * fallback string.
 */
package com.zentavo.ingo.android.ui.activity;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.persistent.IngoPrefs;
import com.zentavo.ingo.android.ui.adapter.NavigationAdapter;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Activity that shows the MoneyGram feature presentation.
 * 
 */
public class MoneyGramFeatureActivity extends AbstractIngoActivity
{
	/**
	 * Must match the pages handled in ScreenSlidePageFragment's switch, positions 0, 1 and 2.
	 */
	final static
	private int NUM_PAGES = 3;


	final static
	private String PAGE = "page";


	public static int pagerIndicatorHeight;

	/**
	 * The adapter supplying the slideshow pages.
	 */
	private ScreenSlidePagerAdapter adapter;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Set before the layout is even shown, so the screen counts as seen even if the user
		// leaves at once.
		IngoPrefs.setHasSeenMoneygramFeature( true );
		setContentView( R.layout.activity_moneygram_feature );

		findViewById( R.id.activity_feature_button ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				finish();
			}
		} );


		initDrawer();


		setActionBarTitle(getString( R.string.automatic_camera_feature_activity_title ));
		getSupportActionBar().setBackgroundDrawable( new ColorDrawable( getResources().getColor( R.color.reward_color ) ) );

		ViewPager viewPager = (ViewPager)findViewById( R.id.activity_feature_slideshow_pager );
		adapter = new ScreenSlidePagerAdapter( getSupportFragmentManager(), this );
		viewPager.setAdapter( adapter );
		CirclePageIndicator circlePageIndicator = (CirclePageIndicator)findViewById( R.id.activity_feature_slideshow_pager_indicator );
		circlePageIndicator.setViewPager( viewPager );
		// Indicator sizes are given in dp and scaled to pixels: at density 2.0 the dot radius is
		// 12 px and the stroke 2 px.
		final float density = getResources().getDisplayMetrics().density;
		circlePageIndicator.setRadius( 6 * density );
		circlePageIndicator.setFillColor( getResources().getColor( android.R.color.darker_gray ) );
		circlePageIndicator.setPageColor( getResources().getColor( android.R.color.white ) );
		circlePageIndicator.setStrokeColor( getResources().getColor( android.R.color.darker_gray ) );
		circlePageIndicator.setStrokeWidth( 1 * density );
		circlePageIndicator.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected( int position )
			{
			}


			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
			{
			}


			@Override
			public void onPageScrollStateChanged( int state )
			{
			}
		} );
		viewPager.setCurrentItem( 0 );

	}


	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	protected void gatherViews()
	{
		// Fills the inherited drawer fields that initListView then uses.
		navigationListView = (ListView)findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout)findViewById( R.id.drawerLayout );
	}


	@Override
	protected void initListView()
	{
		navigationDrawerAdapter = new NavigationAdapter( this, 2 );
		navigationListView.setAdapter(navigationDrawerAdapter);
		navigationListView.setOnItemClickListener(new NavigationAdapter.NavigationItemClickListener(this, drawerLayout, navigationDrawerAdapter, MoneyGramFeatureActivity.class));

	}
	/**
	 * The adapter for the page wizard; uses a Fragment to show each step of the page wizard.
	 * 
	 */
	public static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		private AbstractIngoActivity	activity;


		public ScreenSlidePagerAdapter( FragmentManager fm, AbstractIngoActivity activity )
		{
			super( fm );
			this.activity = activity;
		}


		@Override
		public Fragment getItem( int position )
		{
			ScreenSlidePageFragment screenSlidePageFragment = new ScreenSlidePageFragment();
			// Set directly instead of through arguments, so it is lost when the fragment is
			// restored after process death. The fragment then falls back to its host activity.
			screenSlidePageFragment.activity = activity;
			Bundle args = new Bundle();

			// The position travels in the arguments bundle, which survives fragment recreation,
			// unlike the activity field set above.
			args.putInt( PAGE, position );
			screenSlidePageFragment.setArguments( args );
			return screenSlidePageFragment;
		}


		@Override
		public int getCount()
		{
			return NUM_PAGES;
		}
	}


	/**
	 * Fragment for individual steps in the wizard for showing the MoneyGram feature.
	 * 
	 */
	public static class ScreenSlidePageFragment extends Fragment
	{
		public AbstractIngoActivity	activity;


		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState )
		{
			// Positions outside 0 to 2 fall to the default case and show the first slide.
			int page = getArguments().getInt( PAGE );
			// Takes the host only when it is an AbstractIngoActivity; otherwise activity stays
			// null and the first slide skips the disclaimer, keeping the layout's own footer text.
			if( activity == null && getActivity() instanceof AbstractIngoActivity )
			{
				activity = (AbstractIngoActivity)getActivity();
			}

			ViewGroup rootView = null;
			switch(page)
			{
				case 1:
					rootView = (ViewGroup)inflater.inflate( R.layout.fragment_moneygram_2, container, false );
					break;
				case 2:
					rootView = (ViewGroup)inflater.inflate( R.layout.fragment_moneygram_3, container, false );
					break;
				case 0:
				default:
					rootView = (ViewGroup)inflater.inflate( R.layout.fragment_moneygram_1, container, false );
					if(activity != null && activity.getApplicationFeature("MoneyGramGiftCode") != null)
					{
						// Configured disclaimer HTML wins over the bundled moneygram_disclaimer
						// string; a missing configuration or an empty disclaimer falls back to
						// that string.
						TextView mainText = (TextView) rootView.findViewById(R.id.fragment_feature_slide_two_footer);
						// Checks and displays moneyGramTutorialDisclaimer.
						if( activity.getApplicationFeature("MoneyGramGiftCode").featureConfigurations != null &&
								!TextUtils.isEmpty( activity.getApplicationFeature("MoneyGramGiftCode").featureConfigurations.moneyGramTutorialDisclaimer ) )
						{
							mainText.setText(Html.fromHtml(activity.getApplicationFeature("MoneyGramGiftCode").featureConfigurations.moneyGramTutorialDisclaimer));
						}
						else
						{
							mainText.setText(Html.fromHtml(getString(R.string.moneygram_disclaimer)));
						}
						// Lets links inside the HTML disclaimer respond to taps.
						mainText.setMovementMethod(LinkMovementMethod.getInstance());
					}
					break;
			}
			// Only direct children are checked, so TextViews nested in inner layouts keep their
			// default font; a new Typeface is loaded from assets for each matching TextView.
			for(int i = 0; i < rootView.getChildCount(); i++)
			{
				View v = rootView.getChildAt( i );
				if(v instanceof TextView)
				{
					((TextView)v).setTypeface( Typeface.createFromAsset( getActivity().getAssets(), "fonts/Oxygen-Regular.ttf" ) );
				}
			}
			return rootView;
		}
	}
}
