package com.bravetro.android.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravetro.android.R;
import com.bravetro.android.activities.ChoosePlanActivity;

/**
 * Shown after a free-trial sign-up: the way on to the plans.
 */
public class PlansFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_plans, container, false);
        v.findViewById(R.id.see_plans_button).setOnClickListener(
                button -> startActivity(new Intent(getActivity(), ChoosePlanActivity.class)));
        return v;
    }
}
