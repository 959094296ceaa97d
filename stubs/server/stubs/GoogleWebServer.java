// Stand-in for Google's Directions and Geocoding web services: HTTPS on 127.0.0.1:443 as maps.googleapis.com, places from stubs/places.json.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Start it per test (in @Before, after Robolectric's own setup) and shut it down after. The root
 * certificate is made once per JVM and trusted through javax.net.ssl.trustStore and
 * HttpsURLConnection's default socket factory; the hosts file maps maps.googleapis.com here.
 */
public class GoogleWebServer {

    public static final int PORT = 443;
    private static final String STORE_PASSWORD = "changeit";
    private static HeldCertificate root;
    private static HeldCertificate leaf;
    private static File trustStore;

    private final MockWebServer server = new MockWebServer();
    private JsonArray places;

    public void start() throws Exception {
        makeCertificates();
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HandshakeCertificates clientCertificates = new HandshakeCertificates.Builder()
                .addTrustedCertificate(root.certificate())
                .build();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(leaf, root.certificate())
                .build();
        places = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "places.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
    }

    public void shutdown() throws Exception {
        server.shutdown();
    }

    private static synchronized void makeCertificates() throws Exception {
        if (root != null) return;
        root = new HeldCertificate.Builder()
                .certificateAuthority(0)
                .commonName("Local test root")
                .build();
        leaf = new HeldCertificate.Builder()
                .commonName("maps.googleapis.com")
                .addSubjectAlternativeName("maps.googleapis.com")
                .addSubjectAlternativeName("google.com")
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1")
                .signedBy(root)
                .build();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("root", root.certificate());
        trustStore = File.createTempFile("google-stand-in", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, STORE_PASSWORD.toCharArray());
        }
    }

    private MockResponse handle(RecordedRequest request) {
        System.out.println("[google] " + request.getRequestLine());
        HttpUrl url = request.getRequestUrl();
        JsonObject body;
        switch (url.encodedPath()) {
            case "/maps/api/directions/json":
                // Origin and destination are read only as "lat,lng" pairs, so an address gives
                // INVALID_REQUEST here, whereas Google's Directions service also accepts
                // addresses. Any key parameter is ignored rather than checked.
                body = directions(latLng(url.queryParameter("origin")), latLng(url.queryParameter("destination")));
                break;
            case "/maps/api/geocode/json":
                body = url.queryParameter("latlng") != null
                        ? reverseGeocode(latLng(url.queryParameter("latlng")))
                        : search(url.queryParameter("address"));
                break;
            default:
                return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(body.toString());
    }

    /** Three steps: along the origin's latitude, across to the destination's, then on to it. */
    private JsonObject directions(double[] origin, double[] destination) {
        JsonObject body = new JsonObject();
        body.add("routes", new JsonArray());
        if (origin == null || destination == null) {
            body.addProperty("status", "INVALID_REQUEST");
            return body;
        }
        // The route is three straight lines through corners at the midpoint longitude, each cut
        // into four equal parts, not roads as Google returns. No distance, duration or
        // overview_polyline is given.
        double midLng = (origin[1] + destination[1]) / 2;
        double[][] corners = {origin, {origin[0], midLng}, {destination[0], midLng}, destination};
        JsonArray steps = new JsonArray();
        for (int i = 0; i < 3; i++) {
            StringBuilder points = new StringBuilder();
            long lastLat = 0, lastLng = 0;
            for (int k = 0; k <= 4; k++) {
                long lat = Math.round((corners[i][0] + (corners[i + 1][0] - corners[i][0]) * k / 4) * 1e5);
                long lng = Math.round((corners[i][1] + (corners[i + 1][1] - corners[i][1]) * k / 4) * 1e5);
                encode(lat - lastLat, points);
                encode(lng - lastLng, points);
                lastLat = lat;
                lastLng = lng;
            }
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", points.toString());
            JsonObject step = new JsonObject();
            step.add("start_location", location(corners[i][0], corners[i][1]));
            step.add("end_location", location(corners[i + 1][0], corners[i + 1][1]));
            step.add("polyline", polyline);
            steps.add(step);
        }
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        body.getAsJsonArray("routes").add(route);
        body.addProperty("status", "OK");
        return body;
    }

    /** Google's encoded polyline format for one value in 1e-5 degrees. */
    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /** The nearest named place within 2 km, or no result. */
    private JsonObject reverseGeocode(double[] point) {
        // Unlike Google's reverse geocoding, which can return several address results, this
        // returns at most one.
        JsonArray results = new JsonArray();
        if (point != null) {
            JsonObject nearest = null;
            double best = 2.0;
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                double distance = ApiServer.distanceKm(point[0], point[1],
                        place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
                if (distance <= best) {
                    best = distance;
                    nearest = place;
                }
            }
            if (nearest != null) results.add(result(nearest));
        }
        return results(results);
    }

    /** The places whose name contains the text, ignoring case. */
    private JsonObject search(String address) {
        JsonArray results = new JsonArray();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (address != null && !address.trim().isEmpty()
                    && place.get("name").getAsString().toLowerCase().contains(address.trim().toLowerCase())) {
                results.add(result(place));
            }
        }
        return results(results);
    }

    private static JsonObject results(JsonArray results) {
        JsonObject body = new JsonObject();
        body.add("results", results);
        body.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return body;
    }

    /**
     * Results carry only formatted_address, name and geometry.location. Google's results also have
     * place_id, types and address_components.
     */
    private static JsonObject result(JsonObject place) {
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(place.get("lat").getAsDouble(), place.get("lng").getAsDouble()));
        JsonObject result = new JsonObject();
        result.add("formatted_address", place.get("formatted_address"));
        result.add("name", place.get("name"));
        result.add("geometry", geometry);
        return result;
    }

    private static JsonObject location(double lat, double lng) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        return location;
    }

    /** "lat,lng" as two numbers, or null. */
    private static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }
}
