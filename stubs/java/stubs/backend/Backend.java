/*
 * Part of the stand-in for the app's REST backend (see BackendServer): the data read from
 * /backend/data.json and the state the server keeps (sessions with access and refresh tokens,
 * passwords, cards activated and deleted), with one method per operation of the REST contract.
 * Every answer is built here from the request's values and the current state. JSON field names
 * are those of the client's models (io.swagger.client.model), without depending on them.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Backend {

    static final String DATA_RESOURCE = "/backend/data.json";
    static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /** An answer: HTTP status and JSON body. */
    static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Account {
        String userId;
        String email;
        String password;
        String userName;
        String photo;
        String resetCode;
    }

    private static final class Card {
        int cardId;
        String cardNo;
        String ownerUserId;
        double limit;
        double spent;
        Date expDate;
        int validDays;
        String image;
    }

    private static final class Session {
        String userId;
        String accessToken;
        String refreshToken;
        long accessExpiresAt;
    }

    private final String origin;
    private final MediaFiles files = new MediaFiles();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Integer> languageIds = new LinkedHashMap<>();
    private final String defaultLanguage;
    private final int countryId;
    private final long accessTokenLifetimeMs;
    private final int minPasswordLength;
    private final JsonObject messages;

    private final List<JsonObject> regions = new ArrayList<>();
    private final List<JsonObject> topCategories = new ArrayList<>();
    private final Map<Integer, JsonObject> categoriesById = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> locationsById = new TreeMap<>();
    private final Map<Integer, JsonObject> toursById = new TreeMap<>();
    private final Map<String, Account> accountsById = new LinkedHashMap<>();
    private final Map<Integer, Card> cardsById = new TreeMap<>();
    private final Map<String, Session> sessionsByAccess = new HashMap<>();
    private final Map<String, Session> sessionsByRefresh = new HashMap<>();

    /** @param origin "http://127.0.0.1:port", the prefix of every file URL handed out */
    Backend(String origin) throws IOException {
        this.origin = origin;
        JsonObject data = load();

        for (JsonElement e : data.getAsJsonArray("languages")) {
            JsonObject language = e.getAsJsonObject();
            languageIds.put(language.get("code").getAsString(), language.get("id").getAsInt());
        }
        defaultLanguage = data.get("defaultLanguage").getAsString();
        countryId = data.get("countryId").getAsInt();
        accessTokenLifetimeMs = data.get("accessTokenLifetimeSeconds").getAsLong() * 1000L;
        minPasswordLength = data.get("minPasswordLength").getAsInt();
        messages = data.getAsJsonObject("messages");

        for (JsonElement e : data.getAsJsonArray("regions")) {
            regions.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            topCategories.add(category);
            indexCategory(category);
        }
        for (JsonElement e : data.getAsJsonArray("locations")) {
            JsonObject location = e.getAsJsonObject();
            locationsById.put(location.get("locationId").getAsInt(), location);
            for (JsonElement image : location.getAsJsonArray("images")) {
                files.addImage(image.getAsJsonObject().get("file").getAsString());
            }
            int seconds = intOr(location, "audioSeconds", 0);
            if (seconds > 0) {
                int n = 0;
                for (String code : languageIds.keySet()) {
                    files.addAudio(audioPath(location, code), seconds, 440.0 * Math.pow(2.0, n / 12.0 * 4));
                    n++;
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("tours")) {
            JsonObject tour = e.getAsJsonObject();
            toursById.put(tour.get("tourId").getAsInt(), tour);
            addImageIfAny(tour, "image");
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account account = new Account();
            account.userId = a.get("userId").getAsString();
            account.email = a.get("email").getAsString();
            account.password = a.get("password").getAsString();
            account.userName = stringOrNull(a, "userName");
            account.photo = stringOrNull(a, "photo");
            account.resetCode = stringOrNull(a, "resetCode");
            accountsById.put(account.userId, account);
            addImageIfAny(a, "photo");
        }
        for (JsonElement e : data.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            Card card = new Card();
            card.cardId = c.get("cardId").getAsInt();
            card.cardNo = c.get("cardNo").getAsString();
            card.ownerUserId = stringOrNull(c, "ownerUserId");
            card.limit = c.get("limit").getAsDouble();
            card.spent = c.get("spent").getAsDouble();
            String exp = stringOrNull(c, "expDate");
            card.expDate = exp == null ? null : parseDate(exp);
            card.validDays = intOr(c, "validDays", 365);
            card.image = stringOrNull(c, "image");
            cardsById.put(card.cardId, card);
            addImageIfAny(c, "image");
        }
    }

    MediaFiles files() {
        return files;
    }

    // ================================================================ Location

    /**
     * Regions with the names in every language (the app picks by languageId) and their cities
     * (shaped like CityRegionModel: id, isCity, translations of languageId and name).
     */
    synchronized Reply regions(String lang) {
        JsonArray list = new JsonArray();
        for (JsonObject region : regions) {
            JsonObject model = new JsonObject();
            int regionId = region.get("regionId").getAsInt();
            model.addProperty("regionId", regionId);
            model.addProperty("regionName", text(region.getAsJsonObject("name"), lang));
            model.add("translations", translations(region.getAsJsonObject("name"), "regionName"));
            JsonArray cities = new JsonArray();
            for (JsonElement e : region.getAsJsonArray("cities")) {
                JsonObject city = e.getAsJsonObject();
                JsonObject cityModel = new JsonObject();
                cityModel.addProperty("id", city.get("cityId").getAsInt());
                cityModel.addProperty("isCity", true);
                cityModel.addProperty("regionId", regionId);
                cityModel.addProperty("name", text(city.getAsJsonObject("name"), lang));
                cityModel.add("translations", translations(city.getAsJsonObject("name"), "name"));
                cities.add(cityModel);
            }
            model.add("cities", cities);
            list.add(model);
        }
        JsonObject body = ok();
        body.add("regions", list);
        return new Reply(200, body);
    }

    /** The category tree, names in the asked language. */
    synchronized Reply categories(String lang) {
        JsonArray list = new JsonArray();
        for (JsonObject category : topCategories) {
            list.add(categoryModel(category, null, lang));
        }
        JsonObject body = ok();
        body.add("categories", list);
        return new Reply(200, body);
    }

    /** Every location in its short form, names in the asked language. */
    synchronized Reply locationsAll(String lang) {
        JsonArray list = new JsonArray();
        for (JsonObject location : locationsById.values()) {
            list.add(locationListModel(location, lang));
        }
        JsonObject body = ok();
        body.add("locations", list);
        return new Reply(200, body);
    }

    /**
     * The locations of a region and/or city (null or 0: any) in a category or one of its
     * descendants (null or 0: any), in full, with fileSizeSum = bytes of their pictures and audio
     * in the asked language.
     */
    synchronized Reply download(String lang, Integer regionId, Integer cityId, Integer categoryId) {
        Set<Integer> categories = null;
        if (categoryId != null && categoryId != 0) {
            categories = new HashSet<>();
            JsonObject category = categoriesById.get(categoryId);
            if (category != null) {
                collectCategoryIds(category, categories);
            } else {
                categories.add(categoryId);
            }
        }
        JsonArray list = new JsonArray();
        long fileSizeSum = 0;
        for (JsonObject location : locationsById.values()) {
            if (regionId != null && regionId != 0 && location.get("regionId").getAsInt() != regionId) {
                continue;
            }
            if (cityId != null && cityId != 0 && location.get("cityId").getAsInt() != cityId) {
                continue;
            }
            if (categories != null && !inCategories(location, categories)) {
                continue;
            }
            list.add(locationDetailsModel(location, lang, null));
            fileSizeSum += filesSize(location, lang);
        }
        JsonObject body = ok();
        body.addProperty("fileSizeSum", fileSizeSum);
        body.add("locations", list);
        return new Reply(200, body);
    }

    /** One location in full; 404 for an unknown id. */
    synchronized Reply locationDetails(String lang, Integer locationId) {
        JsonObject location = locationId == null ? null : locationsById.get(locationId);
        if (location == null) {
            return new Reply(404, failure(lang, "locationNotFound"));
        }
        JsonObject body = ok();
        body.add("location", locationDetailsModel(location, lang, null));
        return new Reply(200, body);
    }

    // ================================================================ Account

    synchronized Reply login(String lang, String email, String password) {
        if (isEmpty(email) || isEmpty(password)) {
            return new Reply(200, loginFailure(lang, "missingCredentials"));
        }
        Account account = accountByEmail(email.trim());
        if (account == null || !account.password.equals(password)) {
            return new Reply(200, loginFailure(lang, "invalidCredentials"));
        }
        return new Reply(200, loginSuccess(newSession(account.userId)));
    }

    /** Rotates the pair: the old refresh token and its access token stop working. */
    synchronized Reply refreshToken(String lang, String refreshToken) {
        Session old = refreshToken == null ? null : sessionsByRefresh.get(refreshToken);
        if (old == null || !accountsById.containsKey(old.userId)) {
            return new Reply(200, loginFailure(lang, "invalidRefreshToken"));
        }
        endSession(old);
        return new Reply(200, loginSuccess(newSession(old.userId)));
    }

    /**
     * Sets a new password when the code equals the one stored for the user; the user's sessions
     * end (they sign in again with the new password).
     */
    synchronized Reply resetPassword(String lang, String userId, String code, String password) {
        Account account = userId == null ? null : accountsById.get(userId.trim());
        if (account == null || account.resetCode == null || code == null || !account.resetCode.equals(code.trim())) {
            return new Reply(200, failure(lang, "resetInvalid"));
        }
        if (password == null || password.length() < minPasswordLength) {
            return new Reply(200, failure(lang, "passwordTooShort"));
        }
        account.password = password;
        List<Session> ended = new ArrayList<>();
        for (Session session : sessionsByRefresh.values()) {
            if (session.userId.equals(account.userId)) {
                ended.add(session);
            }
        }
        for (Session session : ended) {
            endSession(session);
        }
        return new Reply(200, ok());
    }

    // ================================================================ Card

    /** The cards on the token's account; 401 without a valid token. */
    synchronized Reply cards(String lang, String authorization) {
        Account account = authorize(authorization);
        if (account == null) {
            return unauthorized();
        }
        JsonArray list = new JsonArray();
        for (Card card : cardsById.values()) {
            if (account.userId.equals(card.ownerUserId)) {
                list.add(cardModel(card));
            }
        }
        JsonObject body = ok();
        body.add("cards", list);
        return new Reply(200, body);
    }

    /** Puts a not yet activated card number on the token's account; its validity starts now. */
    synchronized Reply activate(String lang, String authorization, String cardNumber) {
        Account account = authorize(authorization);
        if (account == null) {
            return unauthorized();
        }
        String number = cardNumber == null ? "" : cardNumber.replaceAll("[\\s-]", "");
        if (number.isEmpty()) {
            return new Reply(200, failure(lang, "cardNumberRequired"));
        }
        Card card = cardByNumber(number);
        if (card == null) {
            return new Reply(200, failure(lang, "cardNotFound"));
        }
        if (card.ownerUserId != null) {
            return new Reply(200, failure(lang, "cardAlreadyActivated"));
        }
        card.ownerUserId = account.userId;
        if (card.expDate == null) {
            card.expDate = new Date(System.currentTimeMillis() + card.validDays * 24L * 60L * 60L * 1000L);
        }
        JsonObject body = ok();
        body.add("card", cardModel(card));
        return new Reply(200, body);
    }

    /** Removes a card of the token's account. */
    synchronized Reply deleteCard(String lang, String authorization, Integer cardId) {
        Account account = authorize(authorization);
        if (account == null) {
            return unauthorized();
        }
        Card card = cardId == null ? null : cardsById.get(cardId);
        if (card == null || !account.userId.equals(card.ownerUserId)) {
            return new Reply(200, failure(lang, "cardNotOwned"));
        }
        cardsById.remove(card.cardId);
        return new Reply(200, ok());
    }

    // ================================================================ Tour

    /**
     * Tours with a stop in the region and/or city (null or 0: any). A tour's regionId/cityId are
     * those of its first stop.
     */
    synchronized Reply tours(String lang, Integer regionId, Integer cityId) {
        JsonArray list = new JsonArray();
        for (JsonObject tour : toursById.values()) {
            boolean regionMatches = regionId == null || regionId == 0;
            boolean cityMatches = cityId == null || cityId == 0;
            for (JsonObject stop : stops(tour)) {
                if (!regionMatches && stop.get("regionId").getAsInt() == regionId) {
                    regionMatches = true;
                }
                if (!cityMatches && stop.get("cityId").getAsInt() == cityId) {
                    cityMatches = true;
                }
            }
            if (regionMatches && cityMatches) {
                list.add(tourModel(tour, lang));
            }
        }
        JsonObject body = ok();
        body.add("tours", list);
        return new Reply(200, body);
    }

    /** A tour with its stops in full (orderNo = position on the tour) and, if hiking, its trail. */
    synchronized Reply tourDetails(String lang, Integer tourId) {
        JsonObject tour = tourId == null ? null : toursById.get(tourId);
        if (tour == null) {
            return new Reply(404, failure(lang, "tourNotFound"));
        }
        JsonObject body = ok();
        JsonObject model = tourModel(tour, lang);
        for (Map.Entry<String, JsonElement> entry : model.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        JsonArray locations = new JsonArray();
        int orderNo = 1;
        for (JsonObject stop : stops(tour)) {
            locations.add(locationDetailsModel(stop, lang, orderNo++));
        }
        body.add("locations", locations);
        JsonArray trail = new JsonArray();
        int pointNo = 1;
        for (JsonElement e : tour.getAsJsonArray("trail")) {
            JsonArray point = e.getAsJsonArray();
            JsonObject trailModel = new JsonObject();
            trailModel.addProperty("orderNo", pointNo++);
            trailModel.addProperty("latitude", point.get(0).getAsDouble());
            trailModel.addProperty("longitude", point.get(1).getAsDouble());
            trail.add(trailModel);
        }
        body.add("trails", trail);
        return new Reply(200, body);
    }

    // ================================================================ sessions

    /** Makes every access token outdated (their refresh tokens still work). */
    synchronized void expireAccessTokens() {
        for (Session session : sessionsByAccess.values()) {
            session.accessExpiresAt = 0;
        }
    }

    /** The account of "Bearer <token>" when the token is known and not outdated, else null. */
    private Account authorize(String authorization) {
        if (authorization == null) {
            return null;
        }
        String value = authorization.trim();
        if (value.length() < 7 || !value.substring(0, 7).equalsIgnoreCase("Bearer ")) {
            return null;
        }
        Session session = sessionsByAccess.get(value.substring(7).trim());
        if (session == null || session.accessExpiresAt < System.currentTimeMillis()) {
            return null;
        }
        return accountsById.get(session.userId);
    }

    private Session newSession(String userId) {
        Session session = new Session();
        session.userId = userId;
        session.accessToken = newToken();
        session.refreshToken = newToken();
        session.accessExpiresAt = System.currentTimeMillis() + accessTokenLifetimeMs;
        sessionsByAccess.put(session.accessToken, session);
        sessionsByRefresh.put(session.refreshToken, session);
        return session;
    }

    private void endSession(Session session) {
        sessionsByAccess.remove(session.accessToken);
        sessionsByRefresh.remove(session.refreshToken);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return token.toString();
    }

    private JsonObject loginSuccess(Session session) {
        Account account = accountsById.get(session.userId);
        JsonObject body = ok();
        body.addProperty("accessToken", session.accessToken);
        body.addProperty("refreshToken", session.refreshToken);
        body.addProperty("tokenType", "Bearer");
        body.addProperty("expiresIn", accessTokenLifetimeMs / 1000L);
        body.addProperty("userId", account.userId);
        body.addProperty("userName", account.userName);
        body.addProperty("email", account.email);
        body.addProperty("userPhoto", fileUrl(account.photo));
        return body;
    }

    private JsonObject loginFailure(String lang, String messageKey) {
        JsonObject body = failure(lang, messageKey);
        body.add("accessToken", JsonNull.INSTANCE);
        body.add("refreshToken", JsonNull.INSTANCE);
        return body;
    }

    private Account accountByEmail(String email) {
        for (Account account : accountsById.values()) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private Card cardByNumber(String number) {
        for (Card card : cardsById.values()) {
            if (card.cardNo.equals(number)) {
                return card;
            }
        }
        return null;
    }

    private static Reply unauthorized() {
        return new Reply(401, new JsonObject());
    }

    // ================================================================ models

    private JsonObject categoryModel(JsonObject category, Integer parentId, String lang) {
        JsonObject model = new JsonObject();
        int id = category.get("id").getAsInt();
        model.addProperty("id", id);
        model.addProperty("parentId", parentId);
        model.addProperty("name", text(category.getAsJsonObject("name"), lang));
        model.addProperty("iconUrl", fileUrl(stringOrNull(category, "icon")));
        model.addProperty("posterUrl", fileUrl(stringOrNull(category, "poster")));
        model.addProperty("isTourCategory", category.get("isTourCategory").getAsBoolean());
        JsonArray children = new JsonArray();
        for (JsonElement e : category.getAsJsonArray("children")) {
            children.add(categoryModel(e.getAsJsonObject(), id, lang));
        }
        model.add("childCategories", children);
        return model;
    }

    /** The short form (GetLocationsAllListModel). */
    private JsonObject locationListModel(JsonObject location, String lang) {
        JsonObject model = new JsonObject();
        int id = location.get("locationId").getAsInt();
        model.addProperty("locationId", id);
        model.addProperty("locationName", text(location.getAsJsonObject("name"), lang));
        model.addProperty("address", text(location.getAsJsonObject("address"), lang));
        model.addProperty("latitude", location.get("latitude").getAsDouble());
        model.addProperty("longitude", location.get("longitude").getAsDouble());
        model.addProperty("regionId", location.get("regionId").getAsInt());
        model.addProperty("cityId", location.get("cityId").getAsInt());
        model.addProperty("countryId", countryId);
        model.add("categoryIds", location.getAsJsonArray("categoryIds").deepCopy());
        model.addProperty("hasAudio", hasAudio(location));
        model.addProperty("hotSale", location.get("hotSale").getAsBoolean());
        model.addProperty("salePercent", integerOrNull(location, "salePercent"));
        model.addProperty("orderNo", integerOrNull(location, "orderNo"));
        model.addProperty("imageUrl", fileUrl(defaultImage(location)));
        model.addProperty("shareUrl", shareUrl(id));
        return model;
    }

    /** The full form (LocationDetailsModel); orderNo replaced when given (position on a tour). */
    private JsonObject locationDetailsModel(JsonObject location, String lang, Integer orderNo) {
        JsonObject model = new JsonObject();
        int id = location.get("locationId").getAsInt();
        JsonObject contacts = location.getAsJsonObject("contacts");
        model.addProperty("locationId", id);
        model.addProperty("name", text(location.getAsJsonObject("name"), lang));
        model.addProperty("address", text(location.getAsJsonObject("address"), lang));
        model.addProperty("descr", text(location.getAsJsonObject("descr"), lang));
        model.addProperty("latitude", location.get("latitude").getAsDouble());
        model.addProperty("longitude", location.get("longitude").getAsDouble());
        model.addProperty("regionId", location.get("regionId").getAsInt());
        model.addProperty("cityId", location.get("cityId").getAsInt());
        model.addProperty("countryId", countryId);
        model.add("categoryIds", location.getAsJsonArray("categoryIds").deepCopy());
        model.addProperty("hasAudio", hasAudio(location));
        model.addProperty("hotSale", location.get("hotSale").getAsBoolean());
        model.addProperty("salePercent", integerOrNull(location, "salePercent"));
        model.addProperty("orderNo", orderNo != null ? orderNo : integerOrNull(location, "orderNo"));
        model.addProperty("imageUrl", fileUrl(defaultImage(location)));
        model.add("imageGallery", imageGallery(location));
        model.add("workingHours", workingHours(location));
        model.addProperty("audioUrl", hasAudio(location) ? fileUrl(audioPath(location, languageCode(lang))) : null);
        model.addProperty("priceRangeFrom", integerOrNull(location, "priceRangeFrom"));
        model.addProperty("ticketsLink", stringOrNull(contacts, "ticketsLink"));
        model.addProperty("menuLink", stringOrNull(contacts, "menuLink"));
        model.addProperty("wifiPassword", stringOrNull(contacts, "wifiPassword"));
        model.addProperty("facebookPage", stringOrNull(contacts, "facebookPage"));
        model.addProperty("tripAdvisorPage", stringOrNull(contacts, "tripAdvisorPage"));
        model.addProperty("phone", stringOrNull(contacts, "phone"));
        model.addProperty("email", stringOrNull(contacts, "email"));
        model.addProperty("webPage", stringOrNull(contacts, "webPage"));
        model.addProperty("shareUrl", shareUrl(id));
        return model;
    }

    private JsonArray imageGallery(JsonObject location) {
        JsonArray gallery = new JsonArray();
        int orderNo = 1;
        for (JsonElement e : location.getAsJsonArray("images")) {
            JsonObject image = e.getAsJsonObject();
            JsonObject model = new JsonObject();
            model.addProperty("imageUrl", fileUrl(image.get("file").getAsString()));
            model.addProperty("orderNo", orderNo++);
            model.addProperty("isDefault", image.has("isDefault") && image.get("isDefault").getAsBoolean());
            gallery.add(model);
        }
        return gallery;
    }

    /**
     * Seven entries, weekDay 1 (Monday) to 7 (Sunday). Days no rule names are closed
     * (isWorkingDay false); hours are never null (0:00-24:00 for open24, 0:00-0:00 when closed).
     */
    private static JsonArray workingHours(JsonObject location) {
        JsonObject[] days = new JsonObject[7];
        for (JsonElement e : location.getAsJsonArray("hours")) {
            JsonObject rule = e.getAsJsonObject();
            boolean open24 = rule.has("open24") && rule.get("open24").getAsBoolean();
            boolean closed = rule.has("closed") && rule.get("closed").getAsBoolean();
            int[] from = open24 || closed ? new int[]{0, 0} : hourMinute(rule.get("from").getAsString());
            int[] to = open24 ? new int[]{24, 0} : closed ? new int[]{0, 0} : hourMinute(rule.get("to").getAsString());
            for (JsonElement d : rule.getAsJsonArray("days")) {
                int day = d.getAsInt();
                days[day - 1] = hoursModel(day, from, to, !closed, open24);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < 7; i++) {
            list.add(days[i] != null ? days[i] : hoursModel(i + 1, new int[]{0, 0}, new int[]{0, 0}, false, false));
        }
        return list;
    }

    private static JsonObject hoursModel(int weekDay, int[] from, int[] to, boolean working, boolean open24) {
        JsonObject model = new JsonObject();
        model.addProperty("weekDay", weekDay);
        model.addProperty("hourFromHH", from[0]);
        model.addProperty("hourFromMM", from[1]);
        model.addProperty("hourToHH", to[0]);
        model.addProperty("hourToMM", to[1]);
        model.addProperty("isWorkingDay", working);
        model.addProperty("open24", open24);
        return model;
    }

    private static int[] hourMinute(String text) {
        String[] parts = text.split(":");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }

    /** The short form of a tour (TourDetailsModel). */
    private JsonObject tourModel(JsonObject tour, String lang) {
        JsonObject model = new JsonObject();
        List<JsonObject> stops = stops(tour);
        model.addProperty("tourId", tour.get("tourId").getAsInt());
        model.addProperty("name", text(tour.getAsJsonObject("name"), lang));
        model.addProperty("description", text(tour.getAsJsonObject("description"), lang));
        model.addProperty("durationInDays", tour.get("durationInDays").getAsInt());
        model.addProperty("imageUrl", fileUrl(stringOrNull(tour, "image")));
        model.addProperty("categoryId", tour.get("categoryId").getAsInt());
        model.addProperty("isHikingTour", tour.get("isHikingTour").getAsBoolean());
        model.addProperty("regionId", stops.isEmpty() ? null : stops.get(0).get("regionId").getAsInt());
        model.addProperty("cityId", stops.isEmpty() ? null : stops.get(0).get("cityId").getAsInt());
        model.addProperty("locationsCount", stops.size());
        return model;
    }

    private List<JsonObject> stops(JsonObject tour) {
        List<JsonObject> stops = new ArrayList<>();
        for (JsonElement e : tour.getAsJsonArray("stops")) {
            JsonObject location = locationsById.get(e.getAsInt());
            if (location != null) {
                stops.add(location);
            }
        }
        return stops;
    }

    private JsonObject cardModel(Card card) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        JsonObject model = new JsonObject();
        model.addProperty("cardId", card.cardId);
        model.addProperty("cardNo", card.cardNo);
        model.addProperty("cardPrefix", card.cardNo.length() >= 9 ? card.cardNo.substring(0, 9) : card.cardNo);
        model.addProperty("cardImageUrl", fileUrl(card.image));
        model.addProperty("limit", card.limit);
        model.addProperty("balance", card.limit - card.spent);
        model.addProperty("spent", card.spent);
        model.addProperty("expDate", card.expDate == null ? null : format.format(card.expDate));
        model.addProperty("isExpired", card.expDate != null && card.expDate.getTime() < System.currentTimeMillis());
        return model;
    }

    // ================================================================ helpers

    private static JsonObject ok() {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("errors", new JsonArray());
        return body;
    }

    /** {"success":false,"errors":[message in the asked language]}. */
    JsonObject failure(String lang, String messageKey) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        JsonArray errors = new JsonArray();
        errors.add(message(lang, messageKey));
        body.add("errors", errors);
        return body;
    }

    private String message(String lang, String key) {
        JsonObject table = messages.getAsJsonObject(languageCode(lang));
        if (table == null || !table.has(key)) {
            table = messages.getAsJsonObject(defaultLanguage);
        }
        return table.has(key) ? table.get(key).getAsString() : key;
    }

    /** The language code asked for when known, else the default language. */
    String languageCode(String lang) {
        if (lang != null) {
            String code = lang.trim().toLowerCase(Locale.ROOT);
            if (languageIds.containsKey(code)) {
                return code;
            }
        }
        return defaultLanguage;
    }

    private String text(JsonObject texts, String lang) {
        if (texts == null) {
            return null;
        }
        String code = languageCode(lang);
        if (texts.has(code) && !texts.get(code).isJsonNull()) {
            return texts.get(code).getAsString();
        }
        if (texts.has(defaultLanguage) && !texts.get(defaultLanguage).isJsonNull()) {
            return texts.get(defaultLanguage).getAsString();
        }
        return null;
    }

    private JsonArray translations(JsonObject texts, String nameField) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> language : languageIds.entrySet()) {
            if (texts.has(language.getKey())) {
                JsonObject model = new JsonObject();
                model.addProperty("languageId", language.getValue());
                model.addProperty(nameField, texts.get(language.getKey()).getAsString());
                list.add(model);
            }
        }
        return list;
    }

    private void indexCategory(JsonObject category) {
        categoriesById.put(category.get("id").getAsInt(), category);
        addImageIfAny(category, "icon");
        addImageIfAny(category, "poster");
        for (JsonElement e : category.getAsJsonArray("children")) {
            indexCategory(e.getAsJsonObject());
        }
    }

    private static void collectCategoryIds(JsonObject category, Set<Integer> into) {
        into.add(category.get("id").getAsInt());
        for (JsonElement e : category.getAsJsonArray("children")) {
            collectCategoryIds(e.getAsJsonObject(), into);
        }
    }

    private static boolean inCategories(JsonObject location, Set<Integer> categories) {
        for (JsonElement e : location.getAsJsonArray("categoryIds")) {
            if (categories.contains(e.getAsInt())) {
                return true;
            }
        }
        return false;
    }

    private long filesSize(JsonObject location, String lang) {
        long size = 0;
        for (JsonElement e : location.getAsJsonArray("images")) {
            size += files.size(e.getAsJsonObject().get("file").getAsString());
        }
        if (hasAudio(location)) {
            size += files.size(audioPath(location, languageCode(lang)));
        }
        return size;
    }

    private static boolean hasAudio(JsonObject location) {
        return intOr(location, "audioSeconds", 0) > 0;
    }

    private static String audioPath(JsonObject location, String code) {
        return "audio/loc_" + location.get("locationId").getAsInt() + "_" + code + ".wav";
    }

    private static String defaultImage(JsonObject location) {
        String first = null;
        for (JsonElement e : location.getAsJsonArray("images")) {
            JsonObject image = e.getAsJsonObject();
            if (first == null) {
                first = image.get("file").getAsString();
            }
            if (image.has("isDefault") && image.get("isDefault").getAsBoolean()) {
                return image.get("file").getAsString();
            }
        }
        return first;
    }

    private void addImageIfAny(JsonObject object, String field) {
        String path = stringOrNull(object, field);
        if (path != null) {
            files.addImage(path);
        }
    }

    /** The absolute URL of a file path of the data, or null. */
    private String fileUrl(String path) {
        return path == null ? null : origin + "/files/" + path;
    }

    private String shareUrl(int locationId) {
        return origin + "/share/location/" + locationId;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String stringOrNull(JsonObject object, String field) {
        JsonElement e = object.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Integer integerOrNull(JsonObject object, String field) {
        JsonElement e = object.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    private static int intOr(JsonObject object, String field, int fallback) {
        Integer value = integerOrNull(object, field);
        return value == null ? fallback : value;
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date in " + DATA_RESOURCE + ": " + text, e);
        }
    }

    private static JsonObject load() throws IOException {
        InputStream in = Backend.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            throw new IOException(DATA_RESOURCE + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject data = new Gson().fromJson(reader, JsonObject.class);
            if (data == null) {
                throw new IOException(DATA_RESOURCE + " is empty");
            }
            return data;
        }
    }
}
