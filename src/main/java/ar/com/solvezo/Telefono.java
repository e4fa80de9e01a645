/*
 * Wraps device and connectivity queries for one activity. Build supplies the manufacturer, model
 * and OS data. The TelephonyManager fetched in the constructor supplies the identifiers, the
 * package manager supplies the app version, and ConnectivityManager supplies network availability.
 */
package ar.com.solvezo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;

public class Telefono {

    private TelephonyManager tm;
    private ActionBarActivity activity;

    public Telefono(ActionBarActivity m) {
        activity = m;
        tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
    }

    public String getMarca() {
        return Build.MANUFACTURER;
    }

    public String getModelo() {
        return Build.MODEL;
    }

    public String getVersionOS() {
        return "Android_" + Build.VERSION.RELEASE;
    }

    public String getIMEI() {
        return tm.getDeviceId();
    }

    public String getICCID() {
        return tm.getSimSerialNumber();
    }

    /**
     * Returns "-1" when the package lookup fails.
     */
    public String getVersionApp() {

        String currentVersion = "-1";

        try {

            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            currentVersion = pInfo.versionName;

        } catch (Exception e) {
        }

        return currentVersion;

    }

    /**
     * True when an active network exists and is connected or still connecting. No active network
     * gives false.
     */
    public boolean hayConexionInternet() {

        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

}
