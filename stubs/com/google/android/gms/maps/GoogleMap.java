// Stand-in for Google Play services (not the real library): a map drawn as a plain list of views.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's view is a vertical LinearLayout: first the info-window slot (hidden while no window
 * is shown), then one clickable TextView row per marker, showing its title.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinearLayout view;
    private final FrameLayout infoWindowSlot;
    private final List<TextView> markerRows = new ArrayList<>();
    private final Runnable cameraChangeCall = this::callCameraChangeListener;

    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker infoWindowMarker;
    private LatLngBounds cameraBounds;

    GoogleMap(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        infoWindowSlot = new FrameLayout(context);
        infoWindowSlot.setTag("info_window");
        infoWindowSlot.setVisibility(View.GONE);
        infoWindowSlot.setOnClickListener(v -> {
            if (infoWindowMarker != null && infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
        });
        view.addView(infoWindowSlot);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerRows.size(), options, this::showInfoWindow);
        TextView row = new TextView(view.getContext());
        row.setText(marker.getTitle());
        setIcon(row, options.getIcon());
        row.setOnClickListener(v -> {
            boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
            if (!consumed) {
                marker.showInfoWindow();
            }
        });
        markerRows.add(row);
        view.addView(row);
        return marker;
    }

    /** The stand-in has no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** A non-null listener is called once, after the current main-thread work, unless replaced. */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
        mainHandler.removeCallbacks(cameraChangeCall);
        if (listener != null) {
            mainHandler.post(cameraChangeCall);
        }
    }

    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** The bounds of the last moveCamera, or null before any. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    /** The map's view (the one SupportMapFragment shows). */
    public View getView() {
        return view;
    }

    /** One clickable row per marker, in the order the markers were added. */
    public List<TextView> getMarkerRows() {
        return new ArrayList<>(markerRows);
    }

    /** The clickable slot holding the shown info window (its only child), or null if none. */
    public View getShownInfoWindow() {
        return infoWindowMarker == null ? null : infoWindowSlot;
    }

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        infoWindowSlot.removeAllViews();
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindowSlot.addView(window);
        infoWindowSlot.setVisibility(View.VISIBLE);
        infoWindowMarker = marker;
    }

    private void callCameraChangeListener() {
        if (cameraChangeListener != null) {
            LatLngBounds b = cameraBounds;
            LatLng target = b == null ? null : new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            cameraChangeListener.onCameraChange(new CameraPosition(target));
        }
    }

    private void setIcon(TextView row, BitmapDescriptor icon) {
        if (icon == null || icon.getResourceId() == 0) {
            return;
        }
        try {
            row.setCompoundDrawablesWithIntrinsicBounds(icon.getResourceId(), 0, 0, 0);
        } catch (Resources.NotFoundException e) {
            // No such drawable: the row shows the title alone.
        }
    }
}
