package com.zaltelor.statusdownloader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import databinding.FragmentFirstBinding;

/**
 * binding is set in x0 and cleared in A0. S0 dereferences it, so S0 has to run after x0 and before
 * A0.
 */
public class FirstFragment extends Fragment {

    private FragmentFirstBinding binding;

    @Override
    public void A0() {
        super.A0();
        binding = null;
    }

    @Override
    public void S0(View view, Bundle savedInstanceState) {
        super.S0(view, savedInstanceState);
        binding.buttonFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHostFragment.Q1(FirstFragment.this)
                        .J(R.id.action_FirstFragment_to_SecondFragment);
            }
        });
    }

    @Override
    public View x0(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = FragmentFirstBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

}
