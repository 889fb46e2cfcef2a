package calterex.JobMoApp;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

/**
 * Names the city of the device's last known location.
 */
public class GetLocation {

	/**
	 * Returns the locality of the last known GPS location, else of the network one, or "" when
	 * no location is known or no address is found for it.
	 */
	public String getLastKnownLocation(LocationManager mlocManager, Context context) {
		Location loc = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null)
			loc = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (loc == null)
			return "";
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(loc.getLatitude(),
					loc.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty())
				return addresses.get(0).getLocality();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
