/*
 * Builds the view for one slide of an about carousel, picking the layout from an index in the
 * fragment's arguments. Slides 1 and 5 insert the partner name from the current user session, and
 * fall back to a fixed default when that name is empty. Every slide then gets its background color
 * from the branding singleton.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.util.ColorUtils;

/**
 * Fragment that displays one of the about slides.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is absent, so a missing index shows the first
        // slide.
        int position = getArguments().getInt("com.zentavo.ingo.android.extraabout_slide_index");
        View rootView = null;

        // Only indexes 0 to 5 inflate a layout; any other value leaves rootView null when the
        // background is set below.
        switch(position) {
            case 0:
                rootView = inflater.inflate(R.layout.fragment_about_slide_one, container, false);
                break;
            case 1:
                rootView = inflater.inflate(R.layout.fragment_about_slide_two, container, false);
                String partnerName = "ExamplePay";
                // TextUtils.isEmpty treats both null and "" as empty, so either one keeps the
                // default name.
                if(!TextUtils.isEmpty(InstanceManager.getUserSession().getPartnerName())) {
                    partnerName = InstanceManager.getUserSession().getPartnerName();
                }
                // The layout text holds a literal %1$s token that is swapped by plain
                // substitution, so "Hi %1$s" with the name "Sam" becomes "Hi Sam".
                String updatedName = ((TextView) rootView.findViewById(R.id.fragment_about_name_needed_1)).getText().toString().replace("%1$s", partnerName);
                ((TextView)rootView.findViewById(R.id.fragment_about_name_needed_1)).setText(updatedName);
                updatedName = ((TextView) rootView.findViewById(R.id.fragment_about_name_needed_2)).getText().toString().replace("%1$s", partnerName);
                ((TextView)rootView.findViewById(R.id.fragment_about_name_needed_2)).setText(updatedName);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.fragment_about_slide_four, container, false);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.fragment_about_slide_three, container, false);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.fragment_about_slide_five, container, false);
                break;
            case 5:
                rootView = inflater.inflate(R.layout.fragment_about_slide_six, container, false);
                // Here the name goes through String.format on a string resource rather than into
                // the inflated layout text.
                String partnerNameForHelp = "ExamplePay";
                if(!TextUtils.isEmpty(InstanceManager.getUserSession().getPartnerName())) {
                    partnerNameForHelp = InstanceManager.getUserSession().getPartnerName();
                }
                ((TextView)rootView.findViewById(R.id.fragment_about_name_needed_3)).setText(String.format(getString(R.string
                    .fragment_about_6_subheader), partnerNameForHelp));

                ((TextView) rootView.findViewById(R.id.fragment_about_partner_phone)).setText(getString(R.string.ingo_customer_service_number));
                ((TextView) rootView.findViewById(R.id.fragment_about_partner_email)).setText(getString(R.string.ingo_customer_service_email));
                break;
        }

        // Each chosen layout must contain a fragment_about_root view, which takes the branding
        // color after it is converted from a string to an int.
        rootView.findViewById(R.id.fragment_about_root).setBackgroundColor(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getContentBackgroundColor()));

        return rootView;
    }
}
