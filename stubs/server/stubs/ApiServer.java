// Stand-in for the app's REST API (NorveRexApi): a MockWebServer on localhost:8089 working on its own state from stubs/seed.json.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One instance per run: start() loads a fresh state from stubs/seed.json (relative to the working
 * directory) and listens on localhost:8089; shutdown() closes it. Every answer is
 * {status, message, data} except updateJobStatus (a plain object); invalid requests get a non-2xx
 * {status: false, message, errors: {field: [text]}}.
 */
public class ApiServer {

    public static final int PORT = 8089;
    private static final Pattern RELATIVE_DATE = Pattern.compile("^([+-]?\\d+)d( \\d\\d:\\d\\d:\\d\\d)?(Z?)$");

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JsonObject state;

    public void start() throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8);
        state = JsonParser.parseString(seed).getAsJsonObject();
        resolveDates(state);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("localhost"), PORT);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The last code requestOTP made for this phone and verifyOTP has not used yet. */
    public synchronized String getLastOtp(String phone) {
        return otps.get(phone);
    }

    private static class Req {
        String method;
        String[] path;
        HttpUrl url;
        HttpUrl form;
        String body;
        String userNumber;

        String param(String name) {
            String value = form.queryParameter(name);
            return value != null ? value : url.queryParameter(name);
        }
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        System.out.println("[api] " + request.getRequestLine());
        Req r = new Req();
        r.method = request.getMethod();
        r.url = request.getRequestUrl();
        r.body = request.getBody().readUtf8();
        r.form = HttpUrl.parse("http://localhost/?" + r.body);
        List<String> segments = new ArrayList<>(r.url.pathSegments());
        if (!segments.isEmpty() && segments.get(0).equals("api")) segments.remove(0);
        r.path = segments.toArray(new String[0]);
        String route = r.method + " " + String.join("/", segments);

        if (blank(request.getHeader("X-Api-Key"))) return error(401, "api_key", "A valid API key is required.");
        switch (route) {
            case "POST auth/otp/request": return requestOtp(r);
            case "POST auth/otp/verify": return verifyOtp(r);
            case "POST auth/login": return login(r);
            case "POST auth/password/reset": return resetPassword(r);
        }

        String authorization = request.getHeader("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
        r.userNumber = token == null ? null : tokens.get(token);
        if (r.userNumber == null) return error(401, "token", "Unauthenticated.");

        switch (route) {
            case "POST auth/refresh":
                tokens.remove(token);
                JsonObject data = new JsonObject();
                data.addProperty("access_token", issueToken(r.userNumber));
                return ok("Token refreshed", data);
            case "POST jobs/status": return updateJobStatus(r);
            case "POST jobs/waste-data": return wasteData(r);
            case "POST users": return createUser(r);
            case "POST subscriptions": return saveSubscription(r);
            case "GET companies/available": return availableCompanies(r);
            case "GET requests": return requests(r);
        }
        if (r.method.equals("POST") && r.path.length == 2 && r.path[0].equals("users")) return updateUser(r, r.path[1]);
        if (r.path.length >= 3 && r.path[0].equals("companies")) {
            JsonObject company = find(arr("companies"), "company_number", r.path[1]);
            if (company == null) return error(404, "company_number", "The selected company is invalid.");
            String companyNumber = r.path[1];
            switch (r.method + " " + String.join("/", segments.subList(2, segments.size()))) {
                case "GET vehicles":
                    JsonArray vehicles = new JsonArray();
                    for (JsonElement vehicle : arr("vehicles")) {
                        if (companyNumber.equals(str(vehicle.getAsJsonObject(), "company_number"))) vehicles.add(vehicle);
                    }
                    return ok("Vehicles", vehicles);
                case "GET transactions":
                case "GET transactions/search": return transactions(companyNumber, r.param("search"));
                case "POST payments": return cashPayment(r, companyNumber);
                case "GET customers": return customers(companyNumber, r.param("query"));
            }
        }
        return error(404, "path", "Not found: " + route);
    }

    // --- sign-in ---

    private MockResponse requestOtp(Req r) {
        String phone = r.param("phone");
        if (blank(phone)) return error(422, "phone", "The phone field is required.");
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(phone, code);
        // Nothing is sent to the phone; the code is only printed to standard output and kept for
        // getLastOtp.
        System.out.println("OTP for " + phone + ": " + code);
        return ok("Verification code sent", null);
    }

    private MockResponse verifyOtp(Req r) {
        JsonObject errors = required(r, "phone", "otp");
        if (errors.size() > 0) return invalid(errors);
        String phone = r.param("phone");
        if (!r.param("otp").equals(otps.get(phone))) return error(422, "otp", "The verification code is invalid.");
        otps.remove(phone);
        return signIn(find(arr("users"), "phone", phone));
    }

    private MockResponse login(Req r) {
        JsonObject errors = required(r, "email", "password");
        if (errors.size() > 0) return invalid(errors);
        JsonObject user = findIgnoreCase(arr("users"), "email", r.param("email"));
        if (user == null || !r.param("password").equals(str(user, "password"))) {
            return error(401, "email", "These credentials do not match our records.");
        }
        return signIn(user);
    }

    /**
     * data {user, company, access_token}, sent as JSON text in a string (the sign-in screens parse
     * it a second time), so that a null user for an unknown phone reaches them as JSON null.
     */
    private MockResponse signIn(JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("user", JsonNull.INSTANCE);
        data.add("company", JsonNull.INSTANCE);
        data.add("access_token", JsonNull.INSTANCE);
        if (user != null) {
            String userNumber = str(user, "up_number");
            data.add("user", publicUser(userNumber));
            JsonObject link = find(arr("company_users"), "chu_up_number", userNumber);
            if (link != null) {
                JsonObject company = flat(find(arr("companies"), "company_number", str(link, "chu_company_number")));
                for (Map.Entry<String, JsonElement> entry : link.entrySet()) company.add(entry.getKey(), entry.getValue());
                data.add("company", company);
            }
            data.addProperty("access_token", issueToken(userNumber));
        }
        return ok(user == null ? "User not registered" : "Signed in", new JsonPrimitive(data.toString()));
    }

    private MockResponse resetPassword(Req r) {
        String email = r.param("email");
        if (blank(email)) return error(422, "email", "The email field is required.");
        if (findIgnoreCase(arr("users"), "email", email) == null) {
            return error(422, "email", "We can't find a user with that e-mail address.");
        }
        // No e-mail is sent here; the reply only reports one.
        return ok("We have e-mailed your password reset link to " + email, null);
    }

    private String issueToken(String userNumber) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), userNumber);
        return token.toString();
    }

    // --- jobs ---

    /** currentRequests and filterRequests: the jobs of the company the chu number belongs to. */
    private MockResponse requests(Req r) {
        JsonObject link = find(arr("company_users"), "chu_number", r.param("chu_number"));
        if (link == null) return error(422, "chu_number", "The selected chu number is invalid.");
        String companyNumber = str(link, "chu_company_number");
        String status = r.param("status");
        String wasteType = r.param("waste_type");
        String jobType = r.param("job_type");
        String exactDate = r.param("exact_date");
        String dateBetween = r.param("date_between");
        String[] between = blank(dateBetween) ? null : dateBetween.split(",");
        JsonArray jobs = new JsonArray();
        for (JsonElement element : arr("jobs")) {
            JsonObject job = element.getAsJsonObject();
            String date = str(job, "mDate").substring(0, 10);
            if (find(job.getAsJsonArray("to_company_assigned"), "company_number", companyNumber) == null) continue;
            if (!blank(status) && !status.equalsIgnoreCase(str(job, "jobStatus"))) continue;
            if (!blank(wasteType) && !wasteType.equalsIgnoreCase(str(job, "serviceType"))) continue;
            if (!blank(jobType) && !jobType.equalsIgnoreCase(str(job, "job_type"))) continue;
            if (!blank(exactDate) && !date.equals(exactDate.trim())) continue;
            if (between != null && (date.compareTo(between[0].trim()) < 0
                    || date.compareTo(between[between.length - 1].trim()) > 0)) continue;
            JsonObject out = job.deepCopy();
            out.add("customer", publicUser(str(job, "user_up_number")));
            jobs.add(out);
        }
        return ok("Requests", jobs);
    }

    /** Body {job_id: [ids], vehicle_id, status, user_id}; answers a plain JSON object. */
    private MockResponse updateJobStatus(Req r) {
        JsonObject body;
        try {
            body = JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(422, "job_id", "The job id field is required.");
        }
        JsonObject errors = new JsonObject();
        List<JsonObject> jobs = new ArrayList<>();
        JsonElement ids = body.get("job_id");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            addError(errors, "job_id", "The job id field is required.");
        } else {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject job = id.isJsonNull() ? null : find(arr("jobs"), "jobId", id.getAsString());
                if (job == null) addError(errors, "job_id", "The selected job id is invalid.");
                jobs.add(job);
            }
        }
        String vehicle = str(body, "vehicle_id");
        if (blank(vehicle)) addError(errors, "vehicle_id", "The vehicle id field is required.");
        else if (find(arr("vehicles"), "cv_number", vehicle) == null) addError(errors, "vehicle_id", "The selected vehicle id is invalid.");
        if (blank(str(body, "status"))) addError(errors, "status", "The status field is required.");
        if (errors.size() > 0) return invalid(errors);
        for (JsonObject job : jobs) {
            job.addProperty("jobStatus", str(body, "status"));
            job.addProperty("vehicle_id", vehicle);
            job.addProperty("completed_by", str(body, "user_id") != null ? str(body, "user_id") : r.userNumber);
            job.addProperty("updated_at", now());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.addProperty("message", "Job status updated");
        answer.add("job_id", ids);
        return json(200, answer);
    }

    private MockResponse wasteData(Req r) {
        JsonObject job = find(arr("jobs"), "jobId", r.param("job_id"));
        if (job == null) return error(422, "job_id", "The selected job id is invalid.");
        JsonObject data = new JsonObject();
        for (String name : new String[]{"job_id", "quantity", "storage_facility", "destination_facility",
                "waste_contents", "number_of_bags", "rating"}) {
            data.addProperty(name, r.param(name));
        }
        data.addProperty("created_at", now());
        job.add("waste_data", data);
        return ok("Waste data saved", data);
    }

    // --- users, customers and subscriptions ---

    private MockResponse createUser(Req r) {
        JsonObject errors = required(r, "up_first_name", "up_last_name", "password", "up_user_type", "phone");
        String phone = r.param("phone");
        String email = r.param("email");
        if (!blank(phone) && find(arr("users"), "phone", phone) != null) addError(errors, "phone", "The phone has already been taken.");
        if (!blank(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) addError(errors, "email", "The email must be a valid email address.");
        else if (!blank(email) && findIgnoreCase(arr("users"), "email", email) != null) addError(errors, "email", "The email has already been taken.");
        if (errors.size() > 0) return invalid(errors);
        int id = arr("users").size() + 1;
        JsonObject user = new JsonObject();
        user.addProperty("up_id", String.valueOf(id));
        user.addProperty("up_number", "UP-" + (1000 + id));
        user.addProperty("up_first_name", r.param("up_first_name"));
        user.addProperty("up_last_name", r.param("up_last_name"));
        user.addProperty("up_user_type", r.param("up_user_type"));
        user.addProperty("phone", phone);
        if (!blank(email)) user.addProperty("email", email);
        user.addProperty("password", r.param("password"));
        user.addProperty("client_code", "CL-" + (1000 + id));
        user.addProperty("account_number", "ACC-" + (1000 + id));
        user.addProperty("up_status", "Active");
        user.addProperty("source_system", r.param("source_system"));
        user.addProperty("created_at", now());
        user.addProperty("updated_at", now());
        arr("users").add(user);
        JsonObject data = new JsonObject();
        data.add("user", publicUser(str(user, "up_number")));
        return ok("User created", data);
    }

    private MockResponse updateUser(Req r, String userNumber) {
        JsonObject user = find(arr("users"), "up_number", userNumber);
        if (user == null) return error(404, "up_number", "The selected user is invalid.");
        JsonObject errors = new JsonObject();
        for (String name : new String[]{"up_first_name", "up_last_name", "phone", "email", "password"}) {
            String value = r.param(name);
            if (value != null && blank(value)) addError(errors, name, "The " + name.replace('_', ' ') + " field is required.");
        }
        String phone = r.param("phone");
        String email = r.param("email");
        JsonObject samePhone = blank(phone) ? null : find(arr("users"), "phone", phone);
        JsonObject sameEmail = blank(email) ? null : findIgnoreCase(arr("users"), "email", email);
        if (samePhone != null && samePhone != user) addError(errors, "phone", "The phone has already been taken.");
        if (sameEmail != null && sameEmail != user) addError(errors, "email", "The email has already been taken.");
        if (errors.size() > 0) return invalid(errors);
        for (String name : new String[]{"up_first_name", "up_last_name", "profileImageUrl", "password", "phone", "email"}) {
            if (r.param(name) != null) user.addProperty(name, r.param(name));
        }
        user.addProperty("updated_at", now());
        return ok("Profile updated", publicUser(userNumber));
    }

    private MockResponse saveSubscription(Req r) {
        JsonObject errors = required(r, "location", "start_date", "lat", "lng", "number_of_bags", "payment_method",
                "service_type", "user_up_number", "cp_number");
        JsonObject user = find(arr("users"), "up_number", r.param("user_up_number"));
        JsonObject pricing = null;
        for (JsonElement company : arr("companies")) {
            JsonObject found = find(company.getAsJsonObject().getAsJsonArray("prices"), "cp_number", r.param("cp_number"));
            if (found != null) pricing = found;
        }
        if (!blank(r.param("user_up_number")) && user == null) addError(errors, "user_up_number", "The selected user up number is invalid.");
        if (!blank(r.param("cp_number")) && pricing == null) addError(errors, "cp_number", "The selected cp number is invalid.");
        if (errors.size() > 0) return invalid(errors);
        int id = arr("subscriptions").size() + 1;
        JsonObject subscription = new JsonObject();
        subscription.addProperty("us_number", "US-" + (1000 + id));
        subscription.addProperty("us_status", "Active");
        subscription.addProperty("us_price", str(pricing, "cp_price"));
        subscription.addProperty("us_start_date", r.param("start_date"));
        subscription.addProperty("user_up_number", r.param("user_up_number"));
        subscription.addProperty("weeks", "4");
        subscription.addProperty("customer_type", r.param("customer_type"));
        subscription.addProperty("commercial_type", r.param("business_nature"));
        subscription.addProperty("business_name", r.param("business_name"));
        subscription.addProperty("location", r.param("location"));
        subscription.addProperty("mLat", r.param("lat"));
        subscription.addProperty("mLong", r.param("lng"));
        subscription.addProperty("paymentMethod", r.param("payment_method"));
        subscription.addProperty("serviceType", r.param("service_type"));
        subscription.addProperty("numberOfBags", r.param("number_of_bags"));
        subscription.addProperty("userNotes", r.param("user_notes"));
        subscription.addProperty("company_number", str(pricing, "cp_company_number"));
        subscription.addProperty("cp_number", r.param("cp_number"));
        JsonArray days = new JsonArray();
        for (String day : r.form.queryParameterValues("day_numbers[]")) days.add(day);
        subscription.add("day_numbers", days);
        subscription.addProperty("created_at", now());
        subscription.addProperty("updated_at", now());
        arr("subscriptions").add(subscription);
        JsonObject data = new JsonObject();
        data.add("subscription", withUser(subscription));
        return ok("Subscription saved", data);
    }

    private MockResponse customers(String companyNumber, String query) {
        JsonArray customers = new JsonArray();
        for (JsonElement element : arr("subscriptions")) {
            JsonObject subscription = element.getAsJsonObject();
            if (!companyNumber.equals(str(subscription, "company_number"))) continue;
            JsonObject user = publicUser(str(subscription, "user_up_number"));
            if (!matches(query, str(user, "up_first_name") + " " + str(user, "up_last_name"), str(user, "phone"),
                    str(user, "account_number"), str(user, "up_number"))) continue;
            customers.add(withUser(subscription));
        }
        return ok("Customers", customers);
    }

    // --- companies and payments ---

    private MockResponse availableCompanies(Req r) {
        JsonObject errors = required(r, "lat", "lng", "service_type");
        if (errors.size() > 0) return invalid(errors);
        double lat, lng;
        try {
            lat = Double.parseDouble(r.param("lat"));
            lng = Double.parseDouble(r.param("lng"));
        } catch (NumberFormatException e) {
            return error(422, "lat", "The lat and lng must be numbers.");
        }
        JsonArray available = new JsonArray();
        for (JsonElement element : arr("companies")) {
            JsonObject company = element.getAsJsonObject();
            JsonObject area = company.getAsJsonObject("service_area");
            String[] centre = str(area, "csa_centre").split(",");
            double distance = distanceKm(lat, lng, Double.parseDouble(centre[0]), Double.parseDouble(centre[1]));
            if (distance > Double.parseDouble(str(area, "csa_radius_km"))) continue;
            JsonArray prices = new JsonArray();
            for (JsonElement pricing : company.getAsJsonArray("prices")) {
                if (r.param("service_type").equalsIgnoreCase(str(pricing.getAsJsonObject(), "cp_waste_type"))) prices.add(pricing);
            }
            if (prices.size() == 0) continue;
            JsonObject out = flat(company);
            if (company.has("on_demand")) out.add("on_demand", company.get("on_demand"));
            out.add("prices", prices);
            out.add("working_days", company.get("working_days"));
            available.add(out);
        }
        return ok("Available companies", available);
    }

    private MockResponse transactions(String companyNumber, String search) {
        JsonArray payments = new JsonArray();
        JsonArray all = arr("payments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject payment = all.get(i).getAsJsonObject();
            if (!companyNumber.equals(str(payment, "company_number"))) continue;
            JsonObject user = publicUser(str(payment, "user_up_number"));
            if (!matches(search, str(payment, "description"), str(payment, "amount"), str(payment, "payment_method"),
                    user == null ? null : str(user, "up_first_name") + " " + str(user, "up_last_name"),
                    user == null ? null : str(user, "phone"), user == null ? null : str(user, "account_number"))) continue;
            payments.add(payment);
        }
        return ok("Transactions", payments);
    }

    private MockResponse cashPayment(Req r, String companyNumber) {
        JsonObject errors = required(r, "user_up_number", "amount");
        JsonObject user = find(arr("users"), "up_number", r.param("user_up_number"));
        if (!blank(r.param("user_up_number")) && user == null) addError(errors, "user_up_number", "The selected user up number is invalid.");
        if (!blank(r.param("amount")) && !r.param("amount").matches("\\d+(\\.\\d+)?")) addError(errors, "amount", "The amount must be a number.");
        else if (!blank(r.param("amount")) && Double.parseDouble(r.param("amount")) <= 0) addError(errors, "amount", "The amount must be greater than 0.");
        if (errors.size() > 0) return invalid(errors);
        JsonObject payment = new JsonObject();
        payment.addProperty("id", String.valueOf(arr("payments").size() + 1));
        payment.addProperty("description", "Cash payment - " + str(user, "up_first_name") + " " + str(user, "up_last_name"));
        payment.addProperty("amount", r.param("amount"));
        payment.addProperty("payment_method", "Cash");
        payment.addProperty("company_number", companyNumber);
        payment.addProperty("user_up_number", str(user, "up_number"));
        payment.addProperty("created_at", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000Z'")));
        arr("payments").add(payment);
        return ok("Payment saved", payment);
    }

    // --- helpers ---

    private JsonArray arr(String name) {
        return state.getAsJsonArray(name);
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        if (array == null || value == null) return null;
        for (JsonElement element : array) {
            if (value.equals(str(element.getAsJsonObject(), key))) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject findIgnoreCase(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (value != null && value.trim().equalsIgnoreCase(str(element.getAsJsonObject(), key))) return element.getAsJsonObject();
        }
        return null;
    }

    /** True when the query is empty or one of the values contains it (ignoring case). */
    private static boolean matches(String query, String... values) {
        if (blank(query)) return true;
        for (String value : values) {
            if (value != null && value.toLowerCase().contains(query.trim().toLowerCase())) return true;
        }
        return false;
    }

    /** The object's plain values, without nested objects or lists. */
    private static JsonObject flat(JsonObject object) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) out.add(entry.getKey(), entry.getValue());
        }
        return out;
    }

    private JsonObject publicUser(String userNumber) {
        JsonObject user = find(arr("users"), "up_number", userNumber);
        if (user == null) return null;
        JsonObject out = user.deepCopy();
        out.remove("password");
        return out;
    }

    private JsonObject withUser(JsonObject subscription) {
        JsonObject out = subscription.deepCopy();
        out.add("user", publicUser(str(subscription, "user_up_number")));
        return out;
    }

    private static JsonObject required(Req r, String... names) {
        JsonObject errors = new JsonObject();
        for (String name : names) {
            if (blank(r.param(name))) addError(errors, name, "The " + name.replace('_', ' ') + " field is required.");
        }
        return errors;
    }

    private static void addError(JsonObject errors, String field, String text) {
        if (!errors.has(field)) errors.add(field, new JsonArray());
        errors.getAsJsonArray(field).add(text);
    }

    private static MockResponse ok(String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        body.addProperty("message", message);
        body.add("data", data == null ? JsonNull.INSTANCE : data);
        return json(200, body);
    }

    private static MockResponse error(int code, String field, String text) {
        JsonObject errors = new JsonObject();
        addError(errors, field, text);
        return error(code, errors);
    }

    private static MockResponse invalid(JsonObject errors) {
        return error(422, errors);
    }

    private static MockResponse error(int code, JsonObject errors) {
        JsonObject body = new JsonObject();
        body.addProperty("status", false);
        body.addProperty("message", errors.entrySet().iterator().next().getValue().getAsJsonArray().get(0).getAsString());
        body.add("errors", errors);
        return json(code, body);
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Turns the seed's relative dates ("-2d 09:00:00", "-2d", "-2d 09:00:00Z") into dates. */
    private static void resolveDates(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) resolveDates(child);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                Matcher m = value.isJsonPrimitive() ? RELATIVE_DATE.matcher(value.getAsString()) : null;
                if (m != null && m.matches()) {
                    String date = LocalDate.now().plusDays(Long.parseLong(m.group(1))).toString();
                    String time = m.group(2) == null ? "" : m.group(2).trim();
                    String text = m.group(3).isEmpty() ? (date + " " + time).trim() : date + "T" + time + ".000000Z";
                    entry.setValue(new JsonPrimitive(text));
                } else {
                    resolveDates(value);
                }
            }
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
