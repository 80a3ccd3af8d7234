/*
 * Builds a vertical list in code with one grey TextView per rule in onCreateView. validatePassword
 * then recolors each view by whether its rule is met and returns whether all rules are met. Both
 * methods rely on ruleViews, RULES and the checks in validatePassword sharing one index order.
 */
package com.obmeza.custom_views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obmeza.R;

/**
 * Lists the password rules and marks each one the typed password meets.
 */
public class FragmentValidatePass extends Fragment {

    private static final String[] RULES = {
            "At least 6 characters",
            "At least one letter",
            "At least one number",
            "At least one symbol"
    };

    /**
     * Filled only in onCreateView. Until then every entry is null, so validatePassword can run
     * before the view exists and just returns the result.
     */
    private final TextView[] ruleViews = new TextView[RULES.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < RULES.length; i++) {
            ruleViews[i] = new TextView(requireContext());
            ruleViews[i].setText(RULES[i]);
            ruleViews[i].setTextColor(requireContext().getColor(R.color.buttonTextDisabled));
            list.addView(ruleViews[i]);
        }
        return list;
    }

    /**
     * True when the password has at least 6 characters with a letter, a digit and a symbol, so
     * "abc123!" passes and "abc123" does not.
     */
    public boolean validatePassword(String password) {
        // Entry i colors ruleViews[i], so this order must match RULES. The last check counts any
        // character that is not an ASCII letter or digit, including a space, as a symbol.
        boolean[] met = {
                password.length() >= 6,
                password.matches("(?s).*[A-Za-z].*"),
                password.matches("(?s).*[0-9].*"),
                password.matches("(?s).*[^A-Za-z0-9].*")
        };
        boolean valid = true;
        for (int i = 0; i < met.length; i++) {
            // The loop does not stop at a failed rule, so every view is still recolored.
            valid &= met[i];
            if (ruleViews[i] != null) {
                ruleViews[i].setTextColor(ruleViews[i].getContext().getColor(
                        met[i] ? R.color.ruleMet : R.color.buttonTextDisabled));
            }
        }
        return valid;
    }
}
