/*
 * Turns a directions JSON response into lists of points. parse walks routes, legs and steps,
 * decodes each step's encoded polyline with decodePoly, and flattens all points of one route into
 * maps holding "lat" and "lng" as strings. decodePoly follows the well-known encoded polyline
 * format and rebuilds absolute coordinates from running deltas.
 */
package ge.lemondo.guideu.ui.helpers;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsJSONParser {
    /**
     * Returns lists of maps holding "lat" and "lng" as strings, one list per route with the points
     * of all its legs.
     */
    public List<List<HashMap>> parse(JSONObject jObject) {
        List<List<HashMap>> routes = new ArrayList<>() ;
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;
        // A JSONException prints its stack trace, and any other exception is swallowed. In both
        // cases the routes finished so far are returned, and the route in progress is dropped
        // because it is added only after its loops end.
        try {
            jRoutes = jObject.getJSONArray("routes");
            /** Traversing all routes */
            for(int i=0;i<jRoutes.length();i++){
                jLegs = ( (JSONObject)jRoutes.get(i)).getJSONArray("legs");
                List path = new ArrayList<>();
                /** Traversing all legs */
                for(int j=0;j<jLegs.length();j++){
                    jSteps = ( (JSONObject)jLegs.get(j)).getJSONArray("steps");
                    /** Traversing all steps */
                    for(int k=0;k<jSteps.length();k++){
                        // Each step must hold polyline.points as a string; a missing key throws a
                        // JSONException and stops parsing.
                        String polyline = (String)((JSONObject)((JSONObject)jSteps.get(k)).get("polyline")).get("points");
                        List list = decodePoly(polyline);
                        /** Traversing all points */
                        for(int l=0;l<list.size();l++){
                            HashMap hm = new HashMap();
                            hm.put("lat", Double.toString(((LatLng)list.get(l)).latitude) );
                            hm.put("lng", Double.toString(((LatLng)list.get(l)).longitude) );
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
        }


        return routes;
    }


    /**
     * Method to decode polyline points
     * */
    private List decodePoly(String encoded) {

        List poly = new ArrayList();
        // An empty string skips the loop and yields an empty list.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 gives a 5-bit chunk plus a continuation bit 0x20, and
                // chunks are stacked low bits first. For example, '`' gives 33 (chunk 1,
                // continue), then 'A' gives 2 (stop), so result = 1 | 2<<5 = 65.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            // An odd result means a negative value: 65 becomes ~(32) = -33, while 2 becomes 1. The
            // value is a delta added to the running latitude.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Coordinates are kept as integers times 100000, so a running value of 123456 becomes
            // 1.23456 degrees.
            LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
            poly.add(p);
        }

        return poly;
    }
}
