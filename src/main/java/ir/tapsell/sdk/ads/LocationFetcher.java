/*
 * Gets the device's last known location through the Google Play services location classes, which
 * are looked up by name and driven by reflection at run time. getLocation checks location
 * permission, builds a client with two proxy listeners, and connects. Those proxies route
 * connection events back to onConnected, onConnectionSuspended or onConnectionFailed. Only
 * onConnected reads the location and reports to the stored callback; every one of the three then
 * detaches the listeners and disconnects. The client, proxies and callback are instance fields set
 * by getLocation and read by the later calls, so getLocation must run first, and a second call
 * replaces them.
 */
package ir.tapsell.sdk.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LocationFetcher
{
    private static String TAG = "FusedLocationProvider";
    /**
     * Built by getLocation and null until then; unregisterCallbacks and onConnected both call into
     * it.
     */
    private Object googleApiClient;
    /**
     * Stored by getLocation before the permission check; onConnected is the only method that calls
     * it.
     */
    private LocationCallback callback;
    /**
     * Created in getLocation; the same instances are handed back on unregister.
     */
    private Object connectionCallbacksProxy;
    private Object failedListenerProxy;
    private Location location;


    private void resetState()
    {
    }

    /**
     * Does three steps in order: remove the connection callbacks, remove the failure listener,
     * then disconnect. Each step scans getMethods and uses only the first method with the matching
     * name.
     */
    private void unregisterCallbacks()
    {
        // Methods are matched by name only. A failed unregister is ignored so that the second
        // removal and the disconnect still run.
        Method []methods = googleApiClient.getClass().getMethods();
        for (Method method : methods)
        {
            if ("unregisterConnectionCallbacks".equals(method.getName()))
            {
                try
                {
                    method.invoke(googleApiClient, connectionCallbacksProxy);
                }
                catch (Exception ignored)
                {}
                // Stops at the first name match, so no overload with the same name is tried.
                break;
            }
        }
        methods = googleApiClient.getClass().getMethods();
        for (Method method : methods)
        {
            if ("unregisterConnectionFailedListener".equals(method.getName()))
            {
                try
                {
                    method.invoke(googleApiClient, failedListenerProxy);
                }
                catch (Exception ignored)
                {}
                break;
            }
        }
        methods = googleApiClient.getClass().getMethods();
        for (Method method : methods)
        {
            if ("disconnect".equals(method.getName()))
            {
                try
                {
                    method.invoke(googleApiClient);
                }
                catch (Exception ignored)
                {}
                break;
            }
        }
    }

    /**
     * Backs the OnConnectionFailedListener proxy and routes its failure event to the outer
     * onConnectionFailed.
     */
    private class ConnectionFailedHandler implements InvocationHandler {
        /**
         * equals and toString answer as for any object; every other call is answered with 0, and
         * only onConnectionFailed is forwarded.
         */
        public Object invoke(Object proxy, Method m, Object[] args) {
            try {
                // Identity comparison, so a proxy equals only itself.
                if (m.getName().equals("equals"))
                    return proxy == args[0];
                // Returns the handler's own toString, not a description of the proxy.
                if (m.getName().equals("toString"))
                    return toString();
                if (m.getName().equals("onConnectionFailed")) {
                    onConnectionFailed();
                }
            }
            catch (Exception e) {
                // invoke here declares no checked exceptions, so any failure leaves as a
                // RuntimeException carrying only the message.
                throw new RuntimeException("unexpected invocation exception: " +
                        e.getMessage());
            }

            return 0;
        }
    }
    /**
     * Backs the ConnectionCallbacks proxy and routes its two events to the outer onConnected and
     * onConnectionSuspended.
     */
    private class ConnectedHandler implements InvocationHandler
    {
        public Object invoke(Object proxy, Method m, Object[] args)
        {
            try
            {
                // equals and toString answer as for any object. Both forwarded methods take one
                // argument, so other calls without arguments are answered with 0 and not forwarded.
                if (m.getName().equals("equals"))
                    return proxy == args[0];
                if (m.getName().equals("toString"))
                    return toString();
                if (args == null)
                    return 0;
                if (m.getName().equals("onConnected"))
                {
                    // An IOException thrown by the user callback inside onConnected is caught
                    // below and rethrown as a RuntimeException to whoever invoked the proxy.
                    onConnected();
                }
                else
                {
                    if (m.getName().equals("onConnectionSuspended"))
                    {
                        onConnectionSuspended();
                    }
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
            }

            // Both forwarded methods return void, so null is returned for them.
            return null;
        }
    }

    /**
     * Reports exactly one of onLocationReceived or onLocationUnavailable, then detaches both
     * listeners and disconnects. Any reflection failure counts as unavailable. An IOException from
     * the callback propagates before the listeners are removed.
     */
    public void onConnected() throws IOException
    {
        // Stays null if a class, field or method is missing or the invoke throws, which leads to
        // onLocationUnavailable below.
        Location result = null;
        try
        {
            Class<?> locationServiceClass = Class.forName("com.google.android.gms.location.LocationServices");
            Class<?> fusedLocationProviderApiClass = Class.forName("com.google.android.gms.location.FusedLocationProviderApi");
            Method method = null;
            Method []methods = fusedLocationProviderApiClass.getMethods();
            // Takes the first method named getLastLocation; later overloads are never considered.
            for (Method m : methods)
            {
                if ("getLastLocation".equals(m.getName()))
                {
                    method = m;
                    break;
                }
            }
            if (method != null)
            {
                // FusedLocationApi is a static field, hence get(null).
                Field fusedLocationApiField = locationServiceClass.getField("FusedLocationApi");
                Object fusedLocationApiObj = fusedLocationApiField.get(null);
                // Passes the built client as the only argument; an overload with a different
                // parameter count would throw here and be logged.
                result = (Location) method.invoke(fusedLocationApiObj, googleApiClient);
            }
        }
        catch (Exception e)
        {
            Log.v(TAG, "Exception on invoke onConnected for getLastLocation" + Log.getStackTraceString(e));
        }

        if(result != null)
        {
            location = result;
            Log.d(TAG,"Location received : " + location);
            callback.onLocationReceived(location);
        }
        else
        {
            location = null;
            callback.onLocationUnavailable();
        }
        resetState();
        unregisterCallbacks();
    }

    /**
     * Returns right away. The outcome arrives later through the proxies, which end in onConnected,
     * onConnectionSuspended or onConnectionFailed.
     */
    public void getLocation(Context context, LocationCallback callback)
    {
        Log.d(TAG,"getLocation");
        this.callback = callback;

        // The client is skipped only when both permissions are denied. For example, with coarse
        // granted and fine denied, the first check is true but the second is false, so the client
        // is built.
        if ( context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName())
                != PackageManager.PERMISSION_GRANTED && context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName())
                != PackageManager.PERMISSION_GRANTED) {
            // No client is built on this path, so none of the connection methods runs for this
            // call.
            location = null;
        }
        else
        {
            try {
                Class<?> googleApiClientBuilderClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$Builder");
                Class<?> connectionCallbacksClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks");
                Class<?> connectionFailedListenerClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener");
                Class<?> locationServiceClass = Class.forName("com.google.android.gms.location.LocationServices");
                Constructor builderConstructor = googleApiClientBuilderClass.getConstructor(Context.class);
                Object apiClientBuilder = builderConstructor.newInstance(context);
                // A failure here is only logged. The field keeps its prior value, which is null on
                // the first call, and that value is still passed to addConnectionCallbacks.
                try {
                    connectionCallbacksProxy = Proxy.newProxyInstance(connectionCallbacksClass.getClassLoader(),
                                     new Class[]{connectionCallbacksClass}, new ConnectedHandler());
                } catch (Exception e) {
                    Log.e(TAG,e.getMessage());
                }

                // Looked up by exact parameter type, unlike the name-only scans used elsewhere.
                Method addConnectionCallback = googleApiClientBuilderClass.getMethod("addConnectionCallbacks", connectionCallbacksClass);
                addConnectionCallback.invoke(apiClientBuilder, connectionCallbacksProxy);
                failedListenerProxy = Proxy.newProxyInstance(connectionFailedListenerClass.getClassLoader(),
                                                                      new Class[]{connectionFailedListenerClass}, new ConnectionFailedHandler());
                Method addConnectionFailed = googleApiClientBuilderClass.getMethod("addOnConnectionFailedListener", connectionFailedListenerClass);
                addConnectionFailed.invoke(apiClientBuilder, failedListenerProxy);
                // Adds the LocationServices API, whose FusedLocationApi onConnected later queries.
                Class<?> apiClass = Class.forName("com.google.android.gms.common.api.Api");
                Field api = locationServiceClass.getField("API");
                Method addApi = googleApiClientBuilderClass.getMethod("addApi", apiClass);
                addApi.invoke(apiClientBuilder, api.get(null));
                Method build = googleApiClientBuilderClass.getMethod("build");
                // Stored so that onConnected and unregisterCallbacks can reach the same client.
                googleApiClient = build.invoke(apiClientBuilder);
                Method []methods = googleApiClient.getClass().getMethods();
                // Invokes the first method named connect with no arguments; the result comes back
                // through the proxies and is not returned here.
                for (Method m : methods)
                {
                    if ("connect".equals(m.getName()))
                    {
                        m.invoke(googleApiClient);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure from class lookup through connect ends here and is only logged.
                Log.v(TAG, "Exception on getLocation " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Clears the location, detaches the listeners and disconnects without notifying the callback.
     */
    public void onConnectionSuspended()
    {
        location = null;
        resetState();
        unregisterCallbacks();
    }

    /**
     * Reached from ConnectionFailedHandler; does the same cleanup as onConnectionSuspended without
     * notifying the callback.
     */
    public void onConnectionFailed()
    {
        location = null;
        resetState();
        unregisterCallbacks();
    }

}
