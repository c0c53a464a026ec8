/*
 * Drives a JavaScript map inside a WebView from Java: each call builds a script string and hands
 * it to executeJavascript, which posts it to the WebView's UI thread in call order. The
 * constructor reads an API key from the app manifest and queues the script that creates the global
 * map object first, and every later setter and getter script refers to it. Getters are
 * asynchronous: the WebView returns the JSON text of the result, and each wrapper parses that text
 * into a Java type before calling the supplied callback. Overlay adders build a Java object, queue
 * its toJS() script and return the object. Helpers turn drawables, bitmaps and color resources
 * into strings the scripts accept.
 */
package com.ixnevio.barsun_driver.mapSdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.ixnevio.barsun_driver.mapSdk.Enums.Label;

import java.io.ByteArrayOutputStream;

public class GooyaMap {
    private OnMarkerClickListener onMarkerClickListener;
    WebView webView;
    Context context;

    /**
     * Throws a plain Exception when the manifest meta-data has no string under API_KEY. This
     * includes a failed package lookup, which leaves ai null. The map script is queued only after
     * a key is found.
     */
    public GooyaMap(WebView webView , Context context) throws Exception {
        this.webView = webView;
        this.context = context;
        String apiKey = null;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ai != null && ai.metaData != null)
            apiKey = ai.metaData.getString(API_KEY , null);
        if(apiKey==null)
            throw new Exception("ApiKey Not Found");

        // map is declared as a top-level const, so scripts evaluated later in the same page can
        // reference it; the key is spliced between single quotes and the center is a two-element
        // array literal.
        executeJavascript("const map = new gooyamap.Map('map', {" +
                "center: [51.4044, 35.7141]," +
                "apiKey: '" + apiKey + "', " +
                "fullscreenControl: false, " +
                "zoom: 5, " +
                "projection: 'EPSG:4326', " +
                "extent: false," +
                "terrain: true});" , null);
    }

    public void setCenter(LatLng latLng) {
        executeJavascript("map.setCenter(" + latLng.toString() + ");", null);
    }

    /**
     * LatLng.parseFrom receives the raw JSON text of map.getCenter()'s result, and the callback
     * runs on the WebView's UI thread.
     */
    public void getCenter(final ValueCallback<LatLng> valueCallback) {
        executeJavascript("map.getCenter();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(LatLng.parseFrom(value));
            }
        });
    }

    public void setZoom(double zoom) {
        executeJavascript("map.setZoom(" + zoom + ");", null);
    }

    /**
     * Double.parseDouble accepts JSON number text, e.g. "5" gives 5.0; a JavaScript null or
     * undefined arrives as "null" and throws NumberFormatException inside the callback.
     */
    public void getZoom(final ValueCallback<Double> valueCallback) {
        executeJavascript("map.getZoom();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(Double.parseDouble(value));
            }
        });
    }

    public void setMinZoom(double minZoom) {
        executeJavascript("map.setMinZoom(" + minZoom + ");", null);
    }

    public void getMinZoom(final ValueCallback<Double> valueCallback) {
        executeJavascript("map.getMinZoom();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(Double.parseDouble(value));
            }
        });
    }

    public void setMaxZoom(Double maxZoom) {
        executeJavascript("map.setMaxZoom(" + maxZoom + ");", null);
    }

    public void getMaxZoom(final ValueCallback<Double> valueCallback) {
        executeJavascript("map.getMaxZoom();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(Double.parseDouble(value));
            }
        });
    }

    public void setNight(Boolean night) {
        executeJavascript("map.setNight(" + night + ");", null);
    }

    /**
     * Boolean.parseBoolean yields true only for the text "true" in any case, so "null" or any
     * other result reads as false; the other boolean getters behave the same way.
     */
    public void getNight(final ValueCallback<Boolean> valueCallback) {
        executeJavascript("map.getNight();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(Boolean.parseBoolean(value));
            }
        });
    }

    public void setLabel(Label language) {
        executeJavascript("map.setLabel('" + language.getValue() + "');", null);
    }

    /**
     * A JavaScript string comes back wrapped in double quotes, so they are stripped before
     * Label.valueOf. That call needs the bare text to match a constant name exactly or it throws
     * IllegalArgumentException.
     */
    public void getLabel(final ValueCallback<Label> valueCallback) {
        executeJavascript("map.getLabel();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.e("xx" , value.replaceAll("\"" , ""));
                valueCallback.onReceiveValue(Label.valueOf(value.replaceAll("\"" , "")));
            }
        });
    }

    public void setTerrain(Boolean terrain) {
        executeJavascript("map.setTerrain(" + terrain + ");", null);
    }

    public void getTerrain(final ValueCallback<Boolean> valueCallback) {
        executeJavascript("map.getTerrain();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(Boolean.parseBoolean(value));
            }
        });
    }

    public void setPoint(Boolean point) {
        executeJavascript("map.setPoint(" + point + ");", null);
    }

    public void getPoint(final ValueCallback<Boolean> valueCallback) {
        executeJavascript("map.getPoint();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(Boolean.parseBoolean(value));
            }
        });
    }

    public void setRotation(double degree) {
        executeJavascript("map.setRotation(" + degree + ");", null);
    }

    public void getRotation(final ValueCallback<Double> valueCallback) {
        executeJavascript("map.getRotation();", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(Double.parseDouble(value));
            }
        });
    }

    public void setBounds(Bound bound){
        // Both corners are written with toString(false) into a two-element array passed to
        // map.fitBounds, with 1000 as its second argument.
        executeJavascript("map.fitBounds(" + "[" + bound.StartPoint.toString(false) + "," + bound.EndPoint.toString(false) + "]" + ",1000);", null);
    }

    public void getBounds(final ValueCallback<Bound> valueCallback) {
        executeJavascript("map.getBounds();", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                // Brackets and spaces are removed and the text is split on commas, e.g. "[[1, 2],
                // [3, 4]]" becomes 1,2,3,4. The first pair builds the start point and the second
                // the end point; fewer than four tokens throws ArrayIndexOutOfBoundsException.
                String[] latLngs = value.replace("[" , "").replace("]" , "").replace(" " , "").split(",");
                valueCallback.onReceiveValue(new Bound(new LatLng(latLngs[0] , latLngs[1]) , new LatLng(latLngs[2],latLngs[3])));
            }
        });
    }

    public void panTo(LatLng latLng) {
        executeJavascript("map.panTo(" + latLng.toString() + ");", null);
    }

    public void setMeasure(Boolean measure) {
        executeJavascript("map.setMeasure(" + measure + ");", null);
    }

    public void getMeasure(final ValueCallback<Boolean> valueCallback) {
        executeJavascript("map.getMeasure();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(Boolean.parseBoolean(value));
            }
        });
    }

    public void setGoToUserLocation(Boolean goToUserLocation) {
        executeJavascript("map.setGoToUserLocation(" + goToUserLocation + ");", null);
    }

    public void getGoToUserLocation(final ValueCallback<Boolean> valueCallback) {
        executeJavascript("map.getGoToUserLocation();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(Boolean.parseBoolean(value));
            }
        });
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = new Marker(this, markerOptions);
        // Only the exact point (0, 0) is rejected, so a marker at latitude 0 and longitude 51
        // passes; the check runs before any script is queued.
        if (marker.getCoordinate().getLatitude() == 0 && marker.getCoordinate().getLongitude() == 0)
            throw new IllegalArgumentException("Coordinate is not set - a position is required.");

        Log.e("map" ,"AddMarker");
        Log.e(TAG, marker.toJS());
        executeJavascript(marker.toJS(),null);

        return marker;
    }

    /**
     * Every overlay adder follows the same order: construct the object bound to this map, queue
     * its toJS() script with no callback, then return that same object.
     */
    public InfoWindow addInfoWindow(InfoWindowOptions infoWindowOptions) {
        InfoWindow infoWindow = new InfoWindow(this, infoWindowOptions);
        executeJavascript(infoWindow.toJS(), null);
        return infoWindow;
    }

    public DrawingBox addDrawingBox(DrawingBoxOptions drawingBoxOptions){
        DrawingBox drawingBox = new DrawingBox(this, drawingBoxOptions);
        executeJavascript(drawingBox.toJS(), null);
        return drawingBox;
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        Polyline polyline = new Polyline(this, polylineOptions);
        executeJavascript(polyline.toJS(),null);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions polygonOptions){
        Polygon polygon = new Polygon(this, polygonOptions);
        executeJavascript(polygon.toJS(), null);
        return polygon;
    }

    public Circle addCircle(CircleOptions circleOptions) {
        Circle circle = new Circle(this, circleOptions);
        executeJavascript(circle.toJS(), null);
        Log.e(TAG, circle.toJS());
        return circle;

    }

    /**
     * Meta-data name the constructor looks up in the application's manifest entry.
     */
    public static final String API_KEY = "com.dramelia.gooyamap.API_KEY";
    private static final String TAG = "GooyaMap";

    /**
     * evaluateJavascript has to run on the WebView's UI thread, so the call is posted rather than
     * made directly. callback may be null when no result is needed.
     */
    protected void executeJavascript(final String script, final ValueCallback<String> callback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, callback);
            }
        });
    }

    /**
     * A BitmapDrawable hands back its own bitmap rather than a copy. Any other drawable is drawn
     * into a new ARGB_8888 bitmap at its intrinsic size, and createBitmap throws if that size is
     * not positive, e.g. -1 for drawables without one.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public String resourceToBase64(int resourceId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 has no effect.
        drawableToBitmap(context.getResources().getDrawable(resourceId)).compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Base64.DEFAULT wraps lines, and stripping carriage returns and line feeds keeps the data
        // URI on one line inside a single-quoted script literal; the prefix keeps a space after
        // its comma.
        return "data:image/png;base64, " + android.util.Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replaceAll("\r" , "").replaceAll("\n" , "");
    }

    public String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return "data:image/png;base64, " + android.util.Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replaceAll("\r" , "").replaceAll("\n" , "");
    }

    public String resourceColorToString(int id){
        // Resource id 0 short-circuits to opaque black without a resource lookup.
        if(id == 0){
            return "#000000";
        }

        // CSS reads eight hex digits as RRGGBBAA, so the alpha moves from the front to the end.
        int color = ContextCompat.getColor(context , id);
        // Example: color 0x80FF0000 gives ff0000 from the mask and 80 from the unsigned shift, so
        // the result is #ff000080; >>> keeps alpha in 0 to 255 even when its top bit is set.
        return String.format("#%06x%02x", color & 0xFFFFFF, color >>> 24);
    }

    /** Escapes text for a single-quoted JavaScript string literal. */
    static String escapeJS(String text) {
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again, e.g. it's becomes it\'s; String.valueOf turns a null input into the text
        // null.
        return String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
