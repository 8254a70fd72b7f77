/*
 * Converts between JSON text and the client's model classes using Gson, set up once when the class
 * loads. serialize and both deserialize methods go through getGson, which builds a fresh Gson from
 * the shared static builder on each call, so the builder's settings apply to every conversion. For
 * reading, a Class is mapped by its simple name to a Gson Type, either the model itself or a List
 * of it, through two parallel if-chains. An unrecognised class falls back to Object or
 * List<Object>. The parsed result is cast unchecked to whatever type the caller assigns it to.
 */
package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.swagger.client.model.ActivateCardResponse;
import io.swagger.client.model.CardCheckResponse;
import io.swagger.client.model.CardDetailModel;
import io.swagger.client.model.CardDetailsResponse;
import io.swagger.client.model.CategoriesResponse;
import io.swagger.client.model.CategoryResponseListModel;
import io.swagger.client.model.CitiesRegionsResponse;
import io.swagger.client.model.CityRegionModel;
import io.swagger.client.model.CityRegionTransModel;
import io.swagger.client.model.CountriesResponse;
import io.swagger.client.model.CountryModel;
import io.swagger.client.model.DeleteCardResponse;
import io.swagger.client.model.DownloadLocationsResponse;
import io.swagger.client.model.GetLocationDetailsResponse;
import io.swagger.client.model.GetLocationsAllListModel;
import io.swagger.client.model.GetLocationsAllResponse;
import io.swagger.client.model.GetTourDetailsResponse;
import io.swagger.client.model.GetToursResponse;
import io.swagger.client.model.LocationDetailsImageModel;
import io.swagger.client.model.LocationDetailsModel;
import io.swagger.client.model.LocationDetailsWorkingHoursModel;
import io.swagger.client.model.LoginResponse;
import io.swagger.client.model.PasswordChangeResponse;
import io.swagger.client.model.PasswordResetResponse;
import io.swagger.client.model.ProfileResponse;
import io.swagger.client.model.RegionListModel;
import io.swagger.client.model.RegionTransModel;
import io.swagger.client.model.RegionsResponse;
import io.swagger.client.model.SendContactEmailResponse;
import io.swagger.client.model.TourDetailsModel;
import io.swagger.client.model.TourTrailModel;
import io.swagger.client.model.TransactionModel;
import io.swagger.client.model.TransactionResponse;
import io.swagger.client.model.TransactionsResponse;
import io.swagger.client.model.UpdateProfileRespose;

import java.util.List;

/**
 * Holds only static members, so all callers share the one builder below and no instance is ever
 * needed.
 */
public class JsonUtil {
    /**
     * Public and mutable: a setting added to this builder from anywhere changes the Gson returned
     * by every later getGson call, because each call creates a new Gson from it.
     */
    public static GsonBuilder gsonBuilder = new GsonBuilder();

    static {
        // With serializeNulls, a null model field is written out as "name": null rather than being
        // dropped from the output.
        gsonBuilder.serializeNulls();
        // Applies to java.util.Date values: year-month-day, a literal T, then 24-hour time to
        // whole seconds, with neither milliseconds nor a zone offset in the pattern.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * Creates a new Gson on every call instead of caching one, which keeps it in step with any
     * later change to the shared builder.
     */
    public static Gson getGson() {
        return gsonBuilder.create();
    }

    /**
     * Serializes any object with the shared settings; Gson writes a null obj as the text "null".
     */
    public static String serialize(Object obj) {
        return getGson().toJson(obj);
    }

    /**
     * Parses a JSON array into a List whose element type comes from cls via
     * getListTypeForDeserialization. T is inferred from the assignment at the call site and never
     * checked here, so a mismatch shows up as a ClassCastException in the caller, not in this
     * method.
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T deserializeToList(String jsonArray, Class cls) {
        // Example: cls = CountryModel.class and json "[{...},{...}]" give a List of two
        // CountryModel objects; Gson returns null when json is null.
        return (T) getGson().fromJson(jsonArray, getListTypeForDeserialization(cls));
    }

    /**
     * Single-value counterpart of deserializeToList, taking its Type from
     * getTypeForDeserialization; the same unchecked cast to the caller's T applies.
     */
    @SuppressWarnings({"unchecked"})
    public static <T> T deserializeToObject(String json, Class cls) {
        // Example: cls = LoginResponse.class with a JSON object yields one LoginResponse whose
        // fields are filled from the matching keys.
        return (T) getGson().fromJson(json, getTypeForDeserialization(cls));
    }

    /**
     * Maps a class to the Type of a List of that class. The anonymous TypeToken subclasses are
     * needed because erasure removes List's element type at runtime, and without it Gson would
     * fill the list with maps instead of model objects.
     */
    public static java.lang.reflect.Type getListTypeForDeserialization(Class cls) {
        // Matching uses only the simple name, ignoring case and package, so any class whose simple
        // name equals a listed one, from any package, gets that model's type. A null cls throws
        // NullPointerException here.
        String className = cls.getSimpleName();
        // Every branch tests a different name, so the order of the branches does not change the
        // result. A new model needs a branch here and a matching one in getTypeForDeserialization,
        // or it drops to the generic fallback.
        if ("ActivateCardResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<ActivateCardResponse>>(){}.getType();
        }
        else if ("CardCheckResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<CardCheckResponse>>(){}.getType();
        }
        else if ("CardDetailModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<CardDetailModel>>(){}.getType();
        }
        else if ("CardDetailsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<CardDetailsResponse>>(){}.getType();
        }
        else if ("CategoriesResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<CategoriesResponse>>(){}.getType();
        }
        else if ("CategoryResponseListModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<CategoryResponseListModel>>(){}.getType();
        }
        else if ("CitiesRegionsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<CitiesRegionsResponse>>(){}.getType();
        }
        else if ("CityRegionModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<CityRegionModel>>(){}.getType();
        }
        else if ("CityRegionTransModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<CityRegionTransModel>>(){}.getType();
        }
        else if ("CountriesResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<CountriesResponse>>(){}.getType();
        }
        else if ("CountryModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<CountryModel>>(){}.getType();
        }
        else if ("DeleteCardResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<DeleteCardResponse>>(){}.getType();
        }
        else if ("DownloadLocationsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<DownloadLocationsResponse>>(){}.getType();
        }
        else if ("GetLocationDetailsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<GetLocationDetailsResponse>>(){}.getType();
        }
        else if ("GetLocationsAllListModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<GetLocationsAllListModel>>(){}.getType();
        }
        else if ("GetLocationsAllResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<GetLocationsAllResponse>>(){}.getType();
        }
        else if ("GetTourDetailsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<GetTourDetailsResponse>>(){}.getType();
        }
        else if ("GetToursResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<GetToursResponse>>(){}.getType();
        }
        else if ("LocationDetailsImageModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<LocationDetailsImageModel>>(){}.getType();
        }
        else if ("LocationDetailsModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<LocationDetailsModel>>(){}.getType();
        }
        else if ("LocationDetailsWorkingHoursModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<LocationDetailsWorkingHoursModel>>(){}.getType();
        }
        else if ("LoginResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<LoginResponse>>(){}.getType();
        }
        else if ("PasswordChangeResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<PasswordChangeResponse>>(){}.getType();
        }
        else if ("PasswordResetResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<PasswordResetResponse>>(){}.getType();
        }
        else if ("ProfileResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<ProfileResponse>>(){}.getType();
        }
        else if ("RegionListModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<RegionListModel>>(){}.getType();
        }
        else if ("RegionTransModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<RegionTransModel>>(){}.getType();
        }
        else if ("RegionsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<RegionsResponse>>(){}.getType();
        }
        else if ("SendContactEmailResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<SendContactEmailResponse>>(){}.getType();
        }
        else if ("TourDetailsModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<TourDetailsModel>>(){}.getType();
        }
        else if ("TourTrailModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<TourTrailModel>>(){}.getType();
        }
        else if ("TransactionModel".equalsIgnoreCase(className)) {
            return new TypeToken<List<TransactionModel>>(){}.getType();
        }
        else if ("TransactionResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<TransactionResponse>>(){}.getType();
        }
        else if ("TransactionsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<List<TransactionsResponse>>(){}.getType();
        }
        else if ("UpdateProfileRespose".equalsIgnoreCase(className)) {
            return new TypeToken<List<UpdateProfileRespose>>(){}.getType();
        }
        // Fallback for unlisted names. Example: cls = String.class has simple name "String", which
        // matches no branch, so List<Object> is returned; ["x","y"] then parses to two Strings,
        // while [{"a":1}] gives a list holding one map with "a" mapped to 1.0.
        return new TypeToken<List<Object>>(){}.getType();
    }
    /**
     * Mirrors getListTypeForDeserialization with the same names in the same order, but each branch
     * returns the model's own type instead of a List of it. The same simple-name, case-insensitive
     * matching applies.
     */
    public static java.lang.reflect.Type getTypeForDeserialization(Class cls) {
        String className = cls.getSimpleName();
        // No generic parameters are involved on this side, so each TypeToken yields the same Type
        // as the model class itself.
        if ("ActivateCardResponse".equalsIgnoreCase(className)) {
            return new TypeToken<ActivateCardResponse >(){}.getType();
        }
        else if ("CardCheckResponse".equalsIgnoreCase(className)) {
            return new TypeToken<CardCheckResponse >(){}.getType();
        }
        else if ("CardDetailModel".equalsIgnoreCase(className)) {
            return new TypeToken<CardDetailModel >(){}.getType();
        }
        else if ("CardDetailsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<CardDetailsResponse >(){}.getType();
        }
        else if ("CategoriesResponse".equalsIgnoreCase(className)) {
            return new TypeToken<CategoriesResponse >(){}.getType();
        }
        else if ("CategoryResponseListModel".equalsIgnoreCase(className)) {
            return new TypeToken<CategoryResponseListModel >(){}.getType();
        }
        else if ("CitiesRegionsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<CitiesRegionsResponse >(){}.getType();
        }
        else if ("CityRegionModel".equalsIgnoreCase(className)) {
            return new TypeToken<CityRegionModel >(){}.getType();
        }
        else if ("CityRegionTransModel".equalsIgnoreCase(className)) {
            return new TypeToken<CityRegionTransModel >(){}.getType();
        }
        else if ("CountriesResponse".equalsIgnoreCase(className)) {
            return new TypeToken<CountriesResponse >(){}.getType();
        }
        else if ("CountryModel".equalsIgnoreCase(className)) {
            return new TypeToken<CountryModel >(){}.getType();
        }
        else if ("DeleteCardResponse".equalsIgnoreCase(className)) {
            return new TypeToken<DeleteCardResponse >(){}.getType();
        }
        else if ("DownloadLocationsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<DownloadLocationsResponse >(){}.getType();
        }
        else if ("GetLocationDetailsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<GetLocationDetailsResponse >(){}.getType();
        }
        else if ("GetLocationsAllListModel".equalsIgnoreCase(className)) {
            return new TypeToken<GetLocationsAllListModel >(){}.getType();
        }
        else if ("GetLocationsAllResponse".equalsIgnoreCase(className)) {
            return new TypeToken<GetLocationsAllResponse >(){}.getType();
        }
        else if ("GetTourDetailsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<GetTourDetailsResponse >(){}.getType();
        }
        else if ("GetToursResponse".equalsIgnoreCase(className)) {
            return new TypeToken<GetToursResponse >(){}.getType();
        }
        else if ("LocationDetailsImageModel".equalsIgnoreCase(className)) {
            return new TypeToken<LocationDetailsImageModel >(){}.getType();
        }
        else if ("LocationDetailsModel".equalsIgnoreCase(className)) {
            return new TypeToken<LocationDetailsModel >(){}.getType();
        }
        else if ("LocationDetailsWorkingHoursModel".equalsIgnoreCase(className)) {
            return new TypeToken<LocationDetailsWorkingHoursModel >(){}.getType();
        }
        else if ("LoginResponse".equalsIgnoreCase(className)) {
            return new TypeToken<LoginResponse >(){}.getType();
        }
        else if ("PasswordChangeResponse".equalsIgnoreCase(className)) {
            return new TypeToken<PasswordChangeResponse >(){}.getType();
        }
        else if ("PasswordResetResponse".equalsIgnoreCase(className)) {
            return new TypeToken<PasswordResetResponse >(){}.getType();
        }
        else if ("ProfileResponse".equalsIgnoreCase(className)) {
            return new TypeToken<ProfileResponse >(){}.getType();
        }
        else if ("RegionListModel".equalsIgnoreCase(className)) {
            return new TypeToken<RegionListModel >(){}.getType();
        }
        else if ("RegionTransModel".equalsIgnoreCase(className)) {
            return new TypeToken<RegionTransModel >(){}.getType();
        }
        else if ("RegionsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<RegionsResponse >(){}.getType();
        }
        else if ("SendContactEmailResponse".equalsIgnoreCase(className)) {
            return new TypeToken<SendContactEmailResponse >(){}.getType();
        }
        else if ("TourDetailsModel".equalsIgnoreCase(className)) {
            return new TypeToken<TourDetailsModel >(){}.getType();
        }
        else if ("TourTrailModel".equalsIgnoreCase(className)) {
            return new TypeToken<TourTrailModel >(){}.getType();
        }
        else if ("TransactionModel".equalsIgnoreCase(className)) {
            return new TypeToken<TransactionModel >(){}.getType();
        }
        else if ("TransactionResponse".equalsIgnoreCase(className)) {
            return new TypeToken<TransactionResponse >(){}.getType();
        }
        else if ("TransactionsResponse".equalsIgnoreCase(className)) {
            return new TypeToken<TransactionsResponse >(){}.getType();
        }
        else if ("UpdateProfileRespose".equalsIgnoreCase(className)) {
            return new TypeToken<UpdateProfileRespose >(){}.getType();
        }
        // Fallback for unlisted names: Gson then builds its generic form, so a JSON object becomes
        // a map, a string a String and a number a Double. Example: deserializeToObject(json,
        // Other.class) assigned to an Other variable gets a map and throws ClassCastException at
        // that assignment.
        return new TypeToken<Object>(){}.getType();
    }

}
