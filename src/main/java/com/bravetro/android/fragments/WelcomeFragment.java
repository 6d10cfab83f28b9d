/*
 * Shows the onboarding pager with login and sign-up buttons. onCreate fills three parallel arrays
 * of image, title and description resources. Each onResume builds a new WelcomePagerAdapter from
 * these arrays and links the page indicator to the pager. The login button starts the login flow
 * through ActivityLauncher, and the sign-up button opens SignUpActivity.
 */
package com.bravetro.android.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.ViewPager;

import com.bravetro.android.R;
import com.bravetro.android.activities.SignUpActivity;
import com.bravetro.android.adapters.WelcomePagerAdapter;
import com.bravetro.android.utils.ActivityLauncher;
import com.bravetro.android.utils.CirclePageIndicator;

public class WelcomeFragment extends Fragment {
	private ViewPager		viewPager;
	private CirclePageIndicator 	indicator;
	/**
	 * The three arrays are parallel: index i of each one describes page i, so they must keep the
	 * same length.
	 */
	private int[] 	 		imageIds;
	private int[]		 	titleIds;
	private int[]		 	descIds;
	
	public WelcomeFragment() {
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The arrays are filled before any view exists, so setupAdapter can use them as soon as
		// the fragment resumes.
		initPages();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_welcome, container, false);
		
		viewPager = v.findViewById(R.id.view_pager);
		indicator = v.findViewById(R.id.indicator);
		
		AppCompatButton loginButton = v.findViewById(R.id.login_button);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.startLogin(getActivity(), true, false);
			}
		});

		AppCompatButton signUpButton = v.findViewById(R.id.sign_up_button);

		signUpButton.setOnClickListener(btnView -> onSignUpClick(btnView));

		return v;
	}

	private void onSignUpClick(View v) {
		Intent i = new Intent(getActivity(), SignUpActivity.class);

		startActivity(i);
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the pager gets a fresh adapter each time the screen returns.
		setupAdapter();
		indicator.setViewPager(viewPager);
		
		super.onResume();
	}
	
	public void initPages() {
		// Four onboarding pages; adding a page means adding one entry to each of the three arrays
		// at the same index.
		imageIds = new int[] { R.drawable.onboarding_1, R.drawable.onboarding_2, R.drawable.onboarding_3, R.drawable.onboarding_4 };
		titleIds = new int[] { R.string.welcome_title_01, R.string.welcome_title_02, R.string.welcome_title_03, R.string.welcome_title_04 };
		descIds = new int[] { R.string.welcome_desc_01, R.string.welcome_desc_02, R.string.welcome_desc_03, R.string.welcome_desc_04 };
	}
	
	protected void setupAdapter() {
		viewPager.setAdapter(new WelcomePagerAdapter(getActivity(), imageIds, titleIds, descIds));
	}
}
