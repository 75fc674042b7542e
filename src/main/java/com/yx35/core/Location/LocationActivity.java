package com.yx35.core.Location;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yx35.core.R;

import java.util.List;
import java.util.Locale;

/**
 * Shows the extras lat and lng on the map stand-in (the pin and the coordinates; no map SDK), with
 * their address from Geocoder.
 */
public class LocationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        findViewById(R.id.location_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        double lat = getIntent().getDoubleExtra("lat", 0);
        double lng = getIntent().getDoubleExtra("lng", 0);
        showLocation(this, lat, lng);
    }

    /**
     * Writes the coordinates into the map stand-in and the address below it; returns the address,
     * or "" when Geocoder knows none.
     */
    static String showLocation(Activity activity, double lat, double lng) {
        ((TextView) activity.findViewById(R.id.location_coordinates))
                .setText(String.format(Locale.US, "%.6f, %.6f", lat, lng));
        String address = "";
        try {
            List<Address> addresses = new Geocoder(activity).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) activity.findViewById(R.id.location_address)).setText(address);
        return address;
    }
}
