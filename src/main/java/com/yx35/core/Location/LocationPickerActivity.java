/*
 * Sends the device's last known position back to the caller. onCreate styles the bar from the
 * intent and reads the position once. LocationActivity.showLocation then fills in the screen and
 * gives back the address. The right button draws the map view into a JPEG in the cache directory
 * and returns that path with the coordinates and address. The fields location and address are set
 * in onCreate and read only by finishWithLocation.
 */
package com.yx35.core.Location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yx35.core.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picks the device's current position: the bar takes the extras barBgColor and barTintColor and
 * the right button rightBarButtonTitle. The position comes from LocationManager and its address
 * from Geocoder; the map stand-in shows the pin and the coordinates (no map SDK). The right button
 * returns address, lat, lng and path (the map area as a JPEG); back cancels; no known position
 * finishes with 753245.
 */
public class LocationPickerActivity extends Activity {
    /**
     * Set once in onCreate. The activity finishes there when this is null, so finishWithLocation
     * reads it without a null check.
     */
    private Location location;
    /**
     * The text showLocation returned; it is an empty string when Geocoder found no address.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);

        Intent intent = getIntent();
        // Colours are ARGB ints. With no extras the tint is white and the bar is dark grey.
        int barTintColor = intent.getIntExtra("barTintColor", 0xFFFFFFFF);
        findViewById(R.id.location_bar).setBackgroundColor(intent.getIntExtra("barBgColor", 0xFF333333));
        TextView backButton = (TextView) findViewById(R.id.location_back);
        backButton.setTextColor(barTintColor);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button rightButton = (Button) findViewById(R.id.location_right_button);
        rightButton.setTextColor(barTintColor);
        // A missing title extra leaves the button showing no text.
        rightButton.setText(intent.getStringExtra("rightBarButtonTitle"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLocation();
            }
        });

        // The position is read only here; it is not updated while the screen stays open.
        location = getCurrentLocation();
        if (location == null) {
            // Result code 753245 is also the code finishWithLocation uses when the snapshot can't
            // be written.
            setResult(753245);
            finish();
            return;
        }
        address = LocationActivity.showLocation(this, location.getLatitude(), location.getLongitude());
    }

    /** The newest last-known position among the enabled providers, or null. */
    private Location getCurrentLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers. A missing location permission
            // raises SecurityException, and the method then returns whatever best had been found
            // up to that point.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // The newest fix by timestamp wins. For example, a gps fix at time 1000 and a
                // network fix at time 1500 give the network fix.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    private void finishWithLocation() {
        View mapView = findViewById(R.id.location_map);
        // Draws the map view, at its current on-screen size, into an offscreen bitmap.
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        // The millisecond timestamp gives each pick its own file name.
        File shot = new File(getCacheDir(), "location_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(shot);
            // JPEG quality is 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            setResult(753245);
            finish();
            return;
        }

        // address may be an empty string when Geocoder gave no address.
        Intent result = new Intent();
        result.putExtra("address", address);
        result.putExtra("lat", location.getLatitude());
        result.putExtra("lng", location.getLongitude());
        result.putExtra("path", shot.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
