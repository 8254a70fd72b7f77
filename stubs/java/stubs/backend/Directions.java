/*
 * Part of the stand-in for the app's REST backend (see BackendServer): stands in for the map
 * provider's directions web service (GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng).
 * It computes a route from origin to destination (interpolated points on a gentle curve, cut into
 * steps) and answers in the directions JSON that ui/helpers/DirectionsJSONParser reads:
 * routes[].legs[].steps[].polyline.points, encoded polylines of 1e-5 degree units.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers every readable pair of coordinates with status OK and exactly one route of one leg and
 * three steps, and takes durations from a fixed speed per travel mode. The real service follows
 * roads and answers ZERO_RESULTS where no route joins the two points.
 */
final class Directions {

    private static final double EARTH_RADIUS_M = 6371008.8;
    /** Points of the whole route, origin and destination included. */
    private static final int POINTS = 10;
    /** Steps the route is cut into; consecutive steps share their end/start point. */
    private static final int STEPS = 3;

    private Directions() {
    }

    /**
     * The answer for the given query values. A missing or unreadable origin or destination gives
     * status INVALID_REQUEST with no routes, as the real service does.
     */
    static JsonObject route(String origin, String destination, String mode) {
        // Only "lat,lng" text is read here. The real service also geocodes an address or place ID
        // given as origin or destination, which this stub answers with INVALID_REQUEST.
        double[] from = parseLatLng(origin);
        double[] to = parseLatLng(destination);
        JsonObject answer = new JsonObject();
        if (from == null || to == null) {
            answer.add("geocoded_waypoints", new JsonArray());
            answer.add("routes", new JsonArray());
            answer.addProperty("status", "INVALID_REQUEST");
            answer.addProperty("error_message", "origin and destination must be given as lat,lng");
            return answer;
        }
        String travelMode = travelMode(mode);
        double speed = speedMetersPerSecond(travelMode);

        // Points on a curve that bulges to one side by 8% of the straight length, rounded to the
        // polyline precision so that the distances agree with what the app decodes.
        List<long[]> points = new ArrayList<>();
        double dLat = to[0] - from[0];
        double dLng = to[1] - from[1];
        for (int i = 0; i < POINTS; i++) {
            double t = (double) i / (POINTS - 1);
            double bulge = Math.sin(Math.PI * t) * 0.08;
            double lat = from[0] + dLat * t - dLng * bulge;
            double lng = from[1] + dLng * t + dLat * bulge;
            if (i == 0) {
                lat = from[0];
                lng = from[1];
            } else if (i == POINTS - 1) {
                lat = to[0];
                lng = to[1];
            }
            points.add(new long[]{Math.round(lat * 1e5), Math.round(lng * 1e5)});
        }

        JsonArray steps = new JsonArray();
        long legDistance = 0;
        long legDuration = 0;
        int perStep = (POINTS - 1) / STEPS;
        for (int s = 0; s < STEPS; s++) {
            int first = s * perStep;
            int last = s == STEPS - 1 ? POINTS - 1 : first + perStep;
            List<long[]> part = points.subList(first, last + 1);
            long distance = Math.round(length(part));
            long duration = Math.round(distance / speed);
            legDistance += distance;
            legDuration += duration;

            JsonObject step = new JsonObject();
            step.add("distance", valueText(distance, distanceText(distance)));
            step.add("duration", valueText(duration, durationText(duration)));
            step.add("start_location", latLng(part.get(0)));
            step.add("end_location", latLng(part.get(part.size() - 1)));
            String heading = compass(part.get(0), part.get(part.size() - 1));
            // Instructions name only a compass heading, with no street names or turns such as the
            // real service gives.
            step.addProperty("html_instructions", (s == 0 ? "Head <b>" : "Continue <b>") + heading + "</b>");
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encode(part));
            step.add("polyline", polyline);
            step.addProperty("travel_mode", travelMode);
            steps.add(step);
        }

        JsonObject leg = new JsonObject();
        leg.add("distance", valueText(legDistance, distanceText(legDistance)));
        leg.add("duration", valueText(legDuration, durationText(legDuration)));
        // The addresses are only the rounded coordinates, where the real service gives a geocoded
        // street address.
        leg.addProperty("start_address", formatLatLng(points.get(0)));
        leg.addProperty("end_address", formatLatLng(points.get(POINTS - 1)));
        leg.add("start_location", latLng(points.get(0)));
        leg.add("end_location", latLng(points.get(POINTS - 1)));
        leg.add("steps", steps);
        leg.add("via_waypoint", new JsonArray());
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(points));

        JsonObject route = new JsonObject();
        route.add("bounds", bounds(points));
        route.addProperty("copyrights", "Computed route (local stand-in)");
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        route.addProperty("summary", distanceText(legDistance) + ", " + durationText(legDuration));
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        JsonArray routes = new JsonArray();
        routes.add(route);

        JsonArray waypoints = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject waypoint = new JsonObject();
            // Each geocoded waypoint carries only geocoder_status, without the place_id and types
            // the real service adds.
            waypoint.addProperty("geocoder_status", "OK");
            waypoints.add(waypoint);
        }
        answer.add("geocoded_waypoints", waypoints);
        answer.add("routes", routes);
        answer.addProperty("status", "OK");
        return answer;
    }

    /** "41.6875,44.8086" (spaces allowed) to {lat, lng}; null when unreadable or out of range. */
    static double[] parseLatLng(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Encoded polyline of the points (1e-5 degree units), each value as a delta of the previous. */
    static String encode(List<long[]> points) {
        StringBuilder out = new StringBuilder();
        long previousLat = 0;
        long previousLng = 0;
        for (long[] point : points) {
            encodeValue(point[0] - previousLat, out);
            encodeValue(point[1] - previousLng, out);
            previousLat = point[0];
            previousLng = point[1];
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : (value << 1);
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String travelMode(String mode) {
        if (mode == null) {
            return "DRIVING";
        }
        String m = mode.trim().toLowerCase(Locale.ROOT);
        if (m.equals("walking") || m.equals("bicycling") || m.equals("transit")) {
            return m.toUpperCase(Locale.ROOT);
        }
        return "DRIVING";
    }

    private static double speedMetersPerSecond(String travelMode) {
        if (travelMode.equals("WALKING")) {
            return 1.35;
        }
        if (travelMode.equals("BICYCLING")) {
            return 4.2;
        }
        if (travelMode.equals("TRANSIT")) {
            return 7.0;
        }
        return 9.7;
    }

    private static double length(List<long[]> points) {
        double sum = 0;
        for (int i = 1; i < points.size(); i++) {
            sum += haversine(points.get(i - 1), points.get(i));
        }
        return sum;
    }

    private static double haversine(long[] a, long[] b) {
        double lat1 = Math.toRadians(a[0] / 1e5);
        double lat2 = Math.toRadians(b[0] / 1e5);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians((b[1] - a[1]) / 1e5);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static String compass(long[] a, long[] b) {
        double dLat = b[0] - a[0];
        double dLng = (b[1] - a[1]) * Math.cos(Math.toRadians(a[0] / 1e5));
        if (dLat == 0 && dLng == 0) {
            return "north";
        }
        double bearing = (Math.toDegrees(Math.atan2(dLng, dLat)) + 360.0) % 360.0;
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return names[(int) Math.round(bearing / 45.0) % 8];
    }

    static String distanceText(long meters) {
        if (meters < 1000) {
            return meters + " m";
        }
        return String.format(Locale.US, "%.1f km", meters / 1000.0);
    }

    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " min" : " mins");
        }
        long hours = minutes / 60;
        long rest = minutes % 60;
        String text = hours + (hours == 1 ? " hour" : " hours");
        if (rest > 0) {
            text += " " + rest + (rest == 1 ? " min" : " mins");
        }
        return text;
    }

    private static JsonObject valueText(long value, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("text", text);
        object.addProperty("value", value);
        return object;
    }

    private static JsonObject latLng(long[] point) {
        JsonObject object = new JsonObject();
        object.addProperty("lat", point[0] / 1e5);
        object.addProperty("lng", point[1] / 1e5);
        return object;
    }

    private static String formatLatLng(long[] point) {
        return String.format(Locale.US, "%.5f,%.5f", point[0] / 1e5, point[1] / 1e5);
    }

    private static JsonObject bounds(List<long[]> points) {
        long minLat = Long.MAX_VALUE;
        long minLng = Long.MAX_VALUE;
        long maxLat = Long.MIN_VALUE;
        long maxLng = Long.MIN_VALUE;
        for (long[] p : points) {
            minLat = Math.min(minLat, p[0]);
            minLng = Math.min(minLng, p[1]);
            maxLat = Math.max(maxLat, p[0]);
            maxLng = Math.max(maxLng, p[1]);
        }
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", latLng(new long[]{maxLat, maxLng}));
        bounds.add("southwest", latLng(new long[]{minLat, minLng}));
        return bounds;
    }
}
