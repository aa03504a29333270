/*
 * Collects the fixed values the SDK's private code shares: JSON, theme and analytics keys and
 * values, map source and layer ids, file, URL and resource name pieces, numeric limits, delays and
 * progress fractions, markers for unset numbers, and a few prebuilt lists, maps, regular
 * expressions, arrays and empty values. String and primitive fields are compile-time constants.
 * The object-valued fields are built once during class initialisation, some of them in the static
 * block. That block relies on WEEKDAY_2_LETTER_ABBREVIATIONS already being set by its field
 * initialiser. Each object-valued field also has a static getter that returns the same object, not
 * a copy.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.llpublic.LLSegment;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import kotlin.collections.EmptyList;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Fields set from literals or from other such constants are compile-time constants, so the
 * compiler copies their values into every class that reads them; after a value here changes,
 * callers see it only once they are recompiled. The lists, maps, patterns, arrays and empty values
 * are ordinary static fields that are read at run time.
 */
public final class ConstantsKt {
    public static final String PROPERTY_ACCESSOR = ".";

    public static final String ABOUT_COLON = "about:";

    public static final String AI_LAYER_POI = "poi";

    /**
     * Unlike AMENITY_STRING_PREFIX, which ends in an underscore, this prefix ends directly in
     * amenity, so any text appended to it is joined with no separator added here.
     */
    public static final String AMENITY_DRAWABLE_PREFIX = "ll_poi_icon_amenity";

    public static final String AMENITY_STRING_PREFIX = "ll_poi_amenity_";

    public static final String ASSET_PROTOCOL = "asset://";

    public static final String BADGE_SECURITY = "security";

    /**
     * BADGE_WAYFINDING_START and BADGE_WAYFINDING_END both begin with this prefix, so a startsWith
     * check against it accepts either one, while BADGE_SECURITY does not match.
     */
    public static final String BADGE_WAYFINDING_PREFIX = "wayfinding.";

    public static final String BADGE_WAYFINDING_START = "wayfinding.start";

    public static final String BADGE_WAYFINDING_END = "wayfinding.end";

    /**
     * Lowercase. HTTP authentication scheme names are case-insensitive, but a Java equals or
     * startsWith comparison against this value is not, so Bearer would not match it.
     */
    public static final String BEARER_PREFIX = "bearer";

    public static final String CATEGORY_AIRPORT = "airport";

    public static final String CATEGORY_DYNAMIC_LABEL = "dynamicLabel";

    /**
     * Both groups need at least one character and the first group is greedy, so the split falls at
     * the last colon: a:b gives a and b, a:b:c gives a:b and c, and neither :b nor a: matches at
     * all.
     */
    public static final String CATEGORY_SEARCH_TERM_REGEX_PATTERN = "(.+):(.+)";

    public static final String CATEGORY_SMARTCAMPUS = "smartcampus";

    /**
     * Written as a #rrggbb hex string. Comparisons against it are plain string comparisons, so the
     * same colour written with uppercase digits, or in #aarrggbb form, is not equal to it.
     */
    public static final String COLOR_NOT_SET = "#ff00ff";

    public static final String CUSTOM_BADGE_PREFIX = "llcustom:";

    public static final String FILE_PROTOCOL = "file://";

    public static final String FONT_GLYPH_NOTO_SANS_BOLD = "Noto Sans Bold";

    public static final String FONT_GLYPH_NOTO_SANS_REGULAR = "Noto Sans Regular";

    /**
     * The braces are the {fontstack} and {range} placeholders of the map-style glyph URL template,
     * and they stay unreplaced in this value.
     */
    public static final String GLYPHS_FILES_BASE_NAME = "{fontstack}/{range}.pbf";

    public static final String HASH_CHAR = "#";

    /**
     * ID_QUEUE_SUBTYPE_CLEAR and ID_QUEUE_SUBTYPE_TSAPRE equal the keys of the two security image
     * maps below, which are written there as literals. General has no entry in those maps, so
     * Map.get returns null for it. Changing a subtype value means editing both places.
     */
    public static final String ID_QUEUE_SUBTYPE_CLEAR = "clear";

    public static final String ID_QUEUE_SUBTYPE_GENERAL = "general";

    public static final String ID_QUEUE_SUBTYPE_TSAPRE = "tsapre";

    /**
     * The JSON_ punctuation pieces join into hand-built JSON text: JSON_OBJ_OPEN, JSON_DQ, id,
     * JSON_DQ, JSON_COLON, JSON_DQ, x, JSON_DQ and JSON_OBJ_CLOSE give {"id":"x"}. The pieces do
     * no escaping, so a quote inside a value must be escaped by the code that joins them.
     */
    public static final String JSON_ARR_CLOSE = "]";

    public static final String JSON_ARR_OPEN = "[";

    public static final String JSON_COLON = ":";

    public static final String JSON_COMMA = ",";

    public static final String JSON_DQ = "\"";

    public static final String JSON_EXT = ".json";

    /**
     * Same string as KEY_TYPE, just as JSON_KEY_VALUE equals KEY_VALUE. They are separate
     * constants, so editing one leaves the other unchanged.
     */
    public static final String JSON_KEY_TYPE = "type";

    public static final String JSON_KEY_VALUE = "value";

    public static final String JSON_OBJ_CLOSE = "}";

    public static final String JSON_OBJ_OPEN = "{";

    public static final String KEYWORD_LAST_FLIGHT = "lastflight";

    public static final String KEY_ACCESSIBLE_ROUTE = "accessibleRoute";

    public static final String KEY_ACTION_TYPE = "actionType";

    public static final String KEY_ACTION_TYPES = "actionTypes";

    public static final String KEY_ACTION_VALUE = "actionValue";

    public static final String KEY_ADDITIONAL_ATTRIBUTES = "additionalAttributes";

    public static final String KEY_AI_LAYER = "aiLayer";

    public static final String KEY_AIRPORT_CODE = "airportCode";

    public static final String KEY_AMENITIES = "amenities";

    public static final String KEY_ASSET_VERSION = "assetVersion";

    /**
     * Hyphenated, like KEY_SOURCE_LAYER and KEY_TEXT_FONT, matching style-specification property
     * names rather than the camelCase keys used elsewhere in this class.
     */
    public static final String KEY_BACKGROUND_COLOR = "background-color";

    public static final String KEY_BADGE = "badge";

    public static final String KEY_BASEMAP_VENUE = "basemap.venue";

    public static final String KEY_BEACON_REGIONS = "beaconRegions";

    public static final String KEY_BEHAVIOR = "behavior";

    public static final String KEY_BOUNDS_POLYGON = "boundsPolygon";

    public static final String KEY_BROWSER_NAME = "browserName";

    public static final String KEY_BROWSER_VERSION = "browserVersion";

    public static final String KEY_BUILDING_ID = "buildingID";

    public static final String KEY_BUILDING_ID_TO_SHOW = "buildingIdToShow";

    public static final String KEY_CAPACITY = "capacity";

    public static final String KEY_CATEGORY = "category";

    public static final String KEY_CENTER = "center";

    public static final String KEY_COLORS = "colors";

    public static final String KEY_CUSTOM_BADGE = "customBadge";

    public static final String KEY_CUSTOM_MARKER_ID = "custom-marker-id";

    public static final String KEY_CUSTOM_MARKER_IMAGE = "custom-marker-image";

    public static final String KEY_D = "d";

    public static final String KEY_DARK_FILL_COLOR = "darkFillColor";

    public static final String KEY_DARK_FILL_COLOR_OPACITY = "darkFillColorOpacity";

    public static final String KEY_DARK_HALO_COLOR = "darkHaloColor";

    public static final String KEY_DARK_STROKE_COLOR = "darkStrokeColor";

    public static final String KEY_DARK_TEXT_COLOR = "darkTextColor";

    public static final String KEY_DEFAULT = "default";

    public static final String KEY_DEFAULT_LEVEL_ID = "defaultLevelId";

    public static final String KEY_DEFAULT_STRUCTURE_ID = "defaultStructureId";

    public static final String KEY_DESCRIPTION = "description";

    public static final String KEY_DETAILS = "details";

    public static final String KEY_DEVICE_OS_NAME = "deviceOSName";

    public static final String KEY_DEVICE_OS_VERSION = "deviceOSVersion";

    public static final String KEY_DEVICE_TIME_ZONE = "deviceTimezone";

    public static final String KEY_DISPLAY_TAGS = "displayTags";

    public static final String KEY_DISPLAY_TEXT = "displayText";

    public static final String KEY_DYNAMIC_LABEL = "dynamicLabel";

    public static final String KEY_DYNAMIC_LABEL_BUILDING = "building";

    public static final String KEY_E = "e";

    public static final String KEY_EDGES = "edges";

    public static final String KEY_ENABLEGRAB = "enableGrab";

    public static final String KEY_ENTITIES = "entities";

    public static final String KEY_ENTITY_ID = "entityId";

    public static final String KEY_FEATURES = "features";

    public static final String KEY_FILES = "files";

    public static final String KEY_FILL_COLOR = "fillColor";

    public static final String KEY_FILL_COLOR_OPACITY = "fillColorOpacity";

    public static final String KEY_FLOOR_ID = "floorId";

    public static final String KEY_FONTS = "fonts";

    public static final String KEY_FONT_SIZE = "fontSize";

    public static final String KEY_FONT_WEIGHT = "fontWeight";

    public static final String KEY_FROM_POSITION = "fromPosition";

    public static final String KEY_GEO_JSON = "geoJson";

    public static final String KEY_GLYPHS = "glyphs";

    public static final String KEY_H = "h";

    /**
     * The H keys run from H1 to H6 with weight suffixes. H1 has Medium and Regular; H2 has Bold,
     * Light, Medium and Regular; H3 has Bold, Medium and Regular; H4 to H6 have Medium and
     * Regular. A name such as H4_Bold therefore has no constant.
     */
    public static final String KEY_H1_Medium = "H1_Medium";

    public static final String KEY_H1_Regular = "H1_Regular";

    public static final String KEY_H2_Bold = "H2_Bold";

    public static final String KEY_H2_Light = "H2_Light";

    public static final String KEY_H2_Medium = "H2_Medium";

    public static final String KEY_H2_Regular = "H2_Regular";

    public static final String KEY_H3_Bold = "H3_Bold";

    public static final String KEY_H3_Medium = "H3_Medium";

    public static final String KEY_H3_Regular = "H3_Regular";

    public static final String KEY_H4_Medium = "H4_Medium";

    public static final String KEY_H4_Regular = "H4_Regular";

    public static final String KEY_H5_Medium = "H5_Medium";

    public static final String KEY_H5_Regular = "H5_Regular";

    public static final String KEY_H6_Medium = "H6_Medium";

    public static final String KEY_H6_Regular = "H6_Regular";

    public static final String KEY_HALO_COLOR = "haloColor";

    public static final String KEY_HAS_DYNAMIC_POIS = "hasDynamicPOIs";

    public static final String KEY_HAS_DYNAMIC_SECURITY_WAIT_TIME_POIS = "hasDynamicSecurityWaitTimePOIs";

    public static final String KEY_HEADING = "heading";

    public static final String KEY_HEIGHT = "height";

    public static final String KEY_HIDDEN_TAGS = "hiddenTags";

    public static final String KEY_HOST_APP_ID = "hostAppId";

    public static final String KEY_HOST_APP_PROPERTIES = "hostAppProperties";

    public static final String KEY_HOST_APP_VERSION = "hostAppVersion";

    public static final String KEY_HOURS = "hours";

    public static final String KEY_I = "i";

    public static final String KEY_ICON = "icon";

    public static final String KEY_ID = "id";

    public static final String KEY_IMAGES = "images";

    public static final String KEY_IMAGE_URLS = "imageURLs";

    public static final String KEY_INITIATION = "initiation";

    public static final String KEY_INSTALL_ID = "installId";

    public static final String KEY_IS_AFTER_SECURITY = "isAfterSecurity";

    public static final String KEY_IS_DISPLAYED = "isDisplayed";

    public static final String KEY_IS_NAVIGABLE = "isNavigable";

    public static final String KEY_IS_USER_POSITION = "isUserPosition";

    public static final String KEY_IS_USER_SEARCHABLE = "isUserSearchable";

    public static final String KEY_KEYWORDS = "keywords";

    public static final String KEY_KIOSK_LOCATION = "kioskLocation";

    public static final String KEY_KIOSK_NAME = "kioskName";

    public static final String KEY_L = "l";

    public static final String KEY_LABEL = "label";

    public static final String KEY_LAT = "lat";

    public static final String KEY_LAT_LNG = "latLng";

    public static final String KEY_LATITUDE = "latitude";

    public static final String KEY_LAYERS = "layers";

    public static final String KEY_LAYOUT = "layout";

    public static final String KEY_LEVELS = "levels";

    /**
     * Ends in uppercase ID, as KEY_BUILDING_ID does, while KEY_FLOOR_ID, KEY_ORDINAL_ID and
     * KEY_VENUE_ID end in Id. JSON keys are case-sensitive, so each spelling must be kept exactly.
     */
    public static final String KEY_LEVEL_ID = "levelID";

    public static final String KEY_LINKS = "links";

    /**
     * Each abbreviated key has a matching prefix further down: nav pairs with nav-, venueData with
     * venueData-, and pois with pois-3.0-. The pois prefix is the only one with extra text between
     * the key and the final hyphen.
     */
    public static final String KEY_LIST_ABBREVIATED_KEY_NAV = "nav";

    public static final String KEY_LIST_ABBREVIATED_KEY_POIS = "pois";

    public static final String KEY_LIST_ABBREVIATED_KEY_VENUEDATA = "venueData";

    public static final String KEY_LIST_KEY_ANDROID_VENUE_FILES = "android-venue-files";

    public static final String KEY_LIST_KEY_NAV_PREFIX = "nav-";

    public static final String KEY_LIST_KEY_POIS_PREFIX = "pois-3.0-";

    public static final String KEY_LIST_KEY_STYLE = "style";

    public static final String KEY_LIST_KEY_THEME = "theme";

    public static final String KEY_LIST_KEY_VENUEDATA_PREFIX = "venueData-";

    public static final String KEY_LNG = "lng";

    public static final String KEY_LOCALE = "locale";

    public static final String KEY_LONGITUDE = "longitude";

    public static final String KEY_MAP_LABEL = "mapLabel";

    public static final String KEY_METADATA = "metadata";

    public static final String KEY_NAME = "name";

    public static final String KEY_NAV = "nav";

    public static final String KEY_NEARBY_LANDMARK = "nearbyLandmark";

    public static final String KEY_NODES = "nodes";

    public static final String KEY_NORMAL_COLOR = "normalColor";

    public static final String KEY_NOT_SELECTED = "notSelected";

    public static final String KEY_O = "o";

    public static final String KEY_OPERATION_HOURS = "operationHours";

    public static final String KEY_ORDINAL = "ordinal";

    public static final String KEY_ORDINAL_ID = "ordinalId";

    public static final String KEY_P = "p";

    public static final String KEY_PAINT = "paint";

    public static final String KEY_PHONE = "phone";

    public static final String KEY_PITCH = "pitch";

    public static final String KEY_PIXEL_RATIO = "pixelRatio";

    public static final String KEY_PLACES = "places";

    public static final String KEY_POIS = "pois";

    public static final String KEY_POI_ID = "poiId";

    public static final String KEY_POSITION = "position";

    public static final String KEY_POSITIONING_SUPPORTED = "positioningSupported";

    public static final String KEY_PREFIX_DARK = "dark";

    public static final String KEY_PRIMARY_QUEUE_ID = "primaryQueueId";

    public static final String KEY_PRODUCT_NAME = "productName";

    public static final String KEY_PRODUCT_VERSION = "productVersion";

    public static final String KEY_PROPERTIES = "properties";

    public static final String KEY_QUERY = "query";

    public static final String KEY_QUEUE = "queue";

    public static final String KEY_QUEUE_SUBTYPE = "queueSubtype";

    public static final String KEY_QUEUE_TYPE = "queueType";

    public static final String KEY_QUEUE_TYPES = "queueTypes";

    public static final String KEY_RADIUS = "radius";

    public static final String KEY_REFERRER = "referrer";

    public static final String KEY_REFERRER_INSTALL_ID = "referrerInstallId";

    public static final String KEY_REMOTE = "remote";

    /**
     * The stored value is routedThroughQueues, so any JSON that uses this constant as a key
     * carries exactly that string, whatever the constant's name suggests.
     */
    public static final String KEY_ROUTED_THROUGH_SECURITIES = "routedThroughQueues";

    public static final String KEY_S = "s";

    public static final String KEY_SEARCH_METHOD = "searchMethod";

    public static final String KEY_SELECTED = "selected";

    public static final String KEY_SELECTION = "selection";

    public static final String KEY_SELECTOR_ORDER = "selectorOrder";

    public static final String KEY_SHORT_ACCOUNT_ID = "shortAccountId";

    public static final String KEY_SIM_POSITION = "simPosition";

    public static final String KEY_SOURCE = "source";

    public static final String KEY_SOURCES = "sources";

    public static final String KEY_SOURCE_LAYER = "source-layer";

    public static final String KEY_SPRITE = "sprite";

    public static final String KEY_SPRITESHEET = "spritesheet";

    public static final String KEY_STROKE_COLOR = "strokeColor";

    public static final String KEY_STRUCTURES = "structures";

    public static final String KEY_STRUCTURE_ID = "structureId";

    public static final String KEY_STYLE = "style";

    public static final String KEY_SUBID = "subid";

    public static final String KEY_SUBTYPES = "subtypes";

    public static final String KEY_T = "t";

    public static final String KEY_TEXT = "text";

    public static final String KEY_TEXT_COLOR = "textColor";

    public static final String KEY_TEXT_FONT = "text-font";

    public static final String KEY_THEME = "theme";

    public static final String KEY_TIMESTAMP = "timestamp";

    public static final String KEY_TO_POSITION = "toPosition";

    public static final String KEY_TYPE = "type";

    public static final String KEY_TYPES = "types";

    /**
     * Both type names start with an uppercase letter, unlike most values in this class. String
     * comparison is case-sensitive, so searchResultPOI would not match.
     */
    public static final String KEY_TYPE_SEARCH_RESULT_POI = "SearchResultPOI";

    public static final String KEY_TYPE_SEARCH_SUGGESTION = "SearchSuggestion";

    public static final String KEY_UI_LOCALE = "uiLocale";

    public static final String KEY_URL = "url";

    public static final String KEY_URL_REFERRER = "urlReferrer";

    public static final String KEY_USER_POSITION = "userPosition";

    public static final String KEY_USER_POSITION_SOURCE = "userPositionSource";

    public static final String KEY_UUID = "uuid";

    public static final String KEY_VALUE = "value";

    public static final String KEY_VENUEDATA = "venueData";

    public static final String KEY_VENUE_CENTER = "venueCenter";

    public static final String KEY_VENUE_FORMAT = "venueFormat";

    public static final String KEY_VENUE_ID = "venueId";

    public static final String KEY_VENUE_RADIUS = "venueRadius";

    public static final String KEY_VENUE_VERSION = "venueVersion";

    public static final String KEY_VERSION = "version";

    public static final String KEY_VISIBLE_ENTITIES = "visibleEntities";

    public static final String KEY_WIDTH = "width";

    public static final String KEY_X = "x";

    public static final String KEY_Y = "y";

    public static final String KEY_ZOOM_LEVEL = "zoomLevel";

    public static final String KEY_ZOOM_RADIUS = "zoomRadius";

    public static final String KEY__EVENT_ID = "_eventId";

    public static final String KEY__EVENT_TYPE = "_eventType";

    public static final String KEY__EVENT_VERSION = "_eventVersion";

    public static final String KEY_globalBackground = "globalBackground";

    public static final String KEY_globalOverlay = "globalOverlay";

    public static final String KEY_globalPrimary = "globalPrimary";

    public static final String KEY_globalPrimaryButton = "globalPrimaryButton";

    public static final String KEY_globalPrimaryButtonHover = "globalPrimaryButtonHover";

    public static final String KEY_globalPrimaryButtonText = "globalPrimaryButtonText";

    public static final String KEY_globalPrimaryText = "globalPrimaryText";

    public static final String KEY_globalSecondary = "globalSecondary";

    public static final String KEY_globalSecondaryButton = "globalSecondaryButton";

    public static final String KEY_globalSecondaryButtonHover = "globalSecondaryButtonHover";

    public static final String KEY_globalSecondaryButtonText = "globalSecondaryButtonText";

    public static final String KEY_globalSecondaryText = "globalSecondaryText";

    public static final String KEY_mapNavBackground = "mapNavBackground";

    public static final String KEY_mapNavSearchResults = "mapNavSearchResults";

    public static final String KEY_mapNavSearchResultsText = "mapNavSearchResultsText";

    public static final String KEY_mapNavText = "mapNavText";

    public static final String KEY_myLocationPrimaryButton = "myLocationPrimaryButton";

    public static final String KEY_myLocationPrimaryButtonHover = "myLocationPrimaryButtonHover";

    public static final String KEY_statusClosedDepartedArrivedOccupiedBackground = "statusClosedDepartedArrivedOccupiedBackground";

    public static final String KEY_statusClosedDepartedArrivedOccupiedText = "statusClosedDepartedArrivedOccupiedText";

    public static final String KEY_statusOnTimeAndOpenBackground = "statusOnTimeAndOpenBackground";

    public static final String KEY_statusOnTimeAndOpenText = "statusOnTimeAndOpenText";

    public static final String KEY_statusWaitTimeBackground = "statusWaitTimeBackground";

    public static final String KEY_statusWaitTimeText = "statusWaitTimeText";

    public static final String KEY_widgetBackground = "widgetBackground";

    public static final String KEY_widgetIcons = "widgetIcons";

    public static final String KEY_widgetText = "widgetText";

    public static final String LL_ACCOUNTS = "accounts";

    public static final String LL_ANDROID = "Android";

    /**
     * LL_VENUES_LIST_FILE_NAME repeats this version as a literal followed by .json, instead of
     * joining this constant with JSON_EXT. The two must therefore be changed together to stay in
     * step.
     */
    public static final String LL_ASSET_FORMAT_VERSION = "v5";

    public static final String LL_FONT_WEIGHT_BOLD = "bold";

    public static final String LL_FONT_WEIGHT_NORMAL = "normal";

    public static final String LL_MAPVIEW = "llMapView";

    /**
     * Multiplied by MAX_ZOOM_THRESHOLD_RATIO of 0.95, this maximum gives 19.0, one zoom level
     * below it.
     */
    public static final double LL_MAXIMUM_ZOOM = 20.0d;

    public static final String LL_VENUES_LIST_FILE_NAME = "v5.json";

    /**
     * Longitude runs from lngMin(), -180, through LNG_MID, 0, to this 180. Latitude runs from
     * LAT_MIN, -90, through LAT_MID, 0, to LAT_MAX, 90.
     */
    public static final double LNG_MAX = 180.0d;

    public static final double LNG_MID = 0.0d;

    public static final String LAYER_ID_BACKGROUND = "background";

    /**
     * This id, like SOURCE_ID_BUILDING_LABELS and SOURCE_ID_NAV_LINE_ANIMATION, contains spaces
     * around its hyphen, so it only matches when compared exactly, spaces included.
     */
    public static final String LAYER_ID_P2_POI = "p2 - poi";

    public static final String LAYER_ID_POLYGONS = "polygons";

    public static final String LAYER_LL_CUSTOM_MARKERS = "llCustomMarkersLayer";

    /**
     * Level-change progress goes through START 0.0, this 0.5 and RENDER_DONE 1.0. A new
     * intermediate step must fall between its neighbours to keep the sequence ascending.
     */
    public static final double LEVEL_CHANGE_FRACTION_LOAD_FEATURE_COLLECTIONS = 0.5d;

    public static final double LEVEL_CHANGE_FRACTION_RENDER_DONE = 1.0d;

    public static final double LEVEL_CHANGE_FRACTION_START = 0.0d;

    public static final String DORVOMEX = "dorvomex";

    /**
     * The four paddings are unequal. Top 180 plus bottom 380 gives 560 vertically, against 100 on
     * each side, or 200 horizontally. The free area's centre therefore sits (380 - 180) / 2 = 100
     * units above the view's centre.
     */
    public static final int MAPBOX_BOUNDING_BOX_PADDING_BOTTOM = 380;

    public static final int MAPBOX_BOUNDING_BOX_PADDING_LEFT = 100;

    public static final int MAPBOX_BOUNDING_BOX_PADDING_RIGHT = 100;

    public static final int MAPBOX_BOUNDING_BOX_PADDING_TOP = 180;

    /**
     * Ends in a hyphen, so appending an id of 7 gives llMapboxCustomMarkersImageID-7.
     */
    public static final String MAPBOX_CUSTOM_MARKER_IMAGE_ID_PREFIX = "llMapboxCustomMarkersImageID-";

    public static final double MAX_ZOOM_THRESHOLD_RATIO = 0.95d;

    /**
     * All five nav categories share the nav. prefix, so a startsWith check on nav. accepts each of
     * them.
     */
    public static final String NAV_CATEGORY_ALTERNATIVE = "nav.alternative";

    public static final String NAV_CATEGORY_PRIMARY = "nav.primary";

    public static final String NAV_CATEGORY_SECURE = "nav.secure";

    public static final String NAV_CATEGORY_TRAIN = "nav.train";

    public static final String NAV_CATEGORY_TRANSIT = "nav.transit";

    public static final String NAV_EDGE_TYPE_SHUTTLE = "shuttle";

    /**
     * PNG_EXT and PNG_SUFFIX hold the same .png value as separate constants.
     */
    public static final String PNG_EXT = ".png";

    public static final String PNG_SUFFIX = ".png";

    public static final String POI_CATEGORY_SECTION_PREFIX = "section.";

    public static final String QUEUE_TYPE_ID_IMMIGRATION_LANE = "ImmigrationLane";

    public static final String QUEUE_TYPE_ID_SECURITY_LANE = "SecurityLane";

    public static final String RESOURCE_DRAWABLE = "drawable";

    public static final String RESOURCE_STRING = "string";

    /**
     * A string, not a number, so it is compared with equals. In string order, a value of 10 would
     * sort before 2.
     */
    public static final String SHARED_PREFERENCES_VERSION = "2";

    public static final String SOURCE_COMPOSITE = "composite";

    public static final String SOURCE_ID_BACKGROUND = "background";

    public static final String SOURCE_ID_BUILDING_LABELS = "building labels";

    public static final String SOURCE_ID_NAV_LINE_ANIMATION = "nav - line animation";

    public static final String SOURCE_LL_ANIMATED_NAV_SOURCE = "llAnimatedNavSource";

    public static final String SOURCE_LL_BACKGROUND_SOURCE = "llBackgroundSource";

    public static final String SOURCE_LL_BUILDING_LABELS_SOURCE = "llBuildingLabelsSource";

    public static final String SOURCE_LL_CUSTOM_MARKERS = "llCustomMarkersSource";

    public static final String SOURCE_LL_NAV_SOURCE = "llNavSource";

    public static final String SOURCE_LL_ORDINAL_SOURCE = "llOrdinalSource";

    public static final String SPRITE_SHEET_FILES_BASE_NAME = "spritesheet";

    public static final String SPRITE_SHEET_FILE_SUFFIX = "@2x";

    /**
     * Both structure suffixes begin with a hyphen, so appending either one to an id such as b1
     * gives b1-default or b1-global.
     */
    public static final String STRUCTURE_ID_SUFFIX_DEFAULT = "-default";

    public static final String STRUCTURE_ID_SUFFIX_GLOBAL = "-global";

    public static final String SUBID_SUFFIX = "a";

    public static final String UNITS_SP = "sp";

    public static final String URL_HTTPS_PREFIX = "https://";

    public static final String URL_HTTP_PREFIX = "http://";

    /**
     * The percent-encoded form of a space in URLs: replacing each space in a b gives a%20b.
     */
    public static final String URL_SPACE_CHAR = "%20";

    public static final String UTC_CODE = "UTC";

    public static final String VALUE_ANALYTICS_EVENT_TYPE_APP_AND_USER_PROPERTIES = "appAndUserProperties";

    public static final String VALUE_ANALYTICS_EVENT_TYPE_DIRECTIONS = "directions";

    /**
     * Same value as VALUE_ANALYTICS_REFERRER_ENTITY_VIEW, and likewise
     * VALUE_ANALYTICS_EVENT_TYPE_USER_POSITION equals KEY_USER_POSITION. Each pair is two
     * independent constants.
     */
    public static final String VALUE_ANALYTICS_EVENT_TYPE_ENTITY_VIEW = "entityView";

    public static final String VALUE_ANALYTICS_EVENT_TYPE_EXTERNAL_ACTION = "externalAction";

    public static final String VALUE_ANALYTICS_EVENT_TYPE_MAP_IMPRESSION = "mapImpression";

    public static final String VALUE_ANALYTICS_EVENT_TYPE_SEARCH = "search";

    public static final String VALUE_ANALYTICS_EVENT_TYPE_USER_POSITION = "userPosition";

    public static final String VALUE_ANALYTICS_EVENT_TYPE_VENUE_LOAD = "venueLoad";

    /**
     * Held as the string 1 rather than a number, so it serialises as a quoted JSON string.
     */
    public static final String VALUE_ANALYTICS_EVENT_VERSION_1 = "1";

    public static final String VALUE_ANALYTICS_EXTERNAL_ACTION_GRAB = "grab";

    public static final String VALUE_ANALYTICS_EXTERNAL_ACTION_MENU = "menu";

    public static final String VALUE_ANALYTICS_EXTERNAL_ACTION_PHONE = "phone";

    public static final String VALUE_ANALYTICS_EXTERNAL_ACTION_SHOP = "shop";

    public static final String VALUE_ANALYTICS_EXTERNAL_ACTION_WEBSITE = "website";

    public static final String VALUE_ANALYTICS_INITIATION_PROG = "prog";

    public static final String VALUE_ANALYTICS_INITIATION_USER = "user";

    public static final String VALUE_ANALYTICS_REFERRER_CUSTOM_ACTIONS = "customActions";

    public static final String VALUE_ANALYTICS_REFERRER_DIRECTIONS_BUTTON = "directionsButton";

    public static final String VALUE_ANALYTICS_REFERRER_ENTITY_VIEW = "entityView";

    public static final String VALUE_ANALYTICS_REFERRER_MAP = "map";

    public static final String VALUE_ANALYTICS_REFERRER_SEARCH_INPUT = "searchInput";

    public static final String VALUE_ANALYTICS_REFERRER_SEARCH_RESULT_LIST = "searchResultList";

    public static final String VALUE_ANALYTICS_SEARCH_METHOD_CUSTOM_ACTION = "customAction";

    public static final String VALUE_ANALYTICS_SEARCH_METHOD_KEYWORD = "keyword";

    public static final String VALUE_ANALYTICS_SEARCH_METHOD_TAG = "tag";

    public static final String VALUE_ANALYTICS_SEARCH_METHOD_TYPING = "typing";

    /**
     * Capitalised, unlike the other analytics values, which all start in lowercase.
     */
    public static final String VALUE_ANALYTICS_USER_POSITION_SOURCE_UNKNOWN = "Unknown";

    public static final String VALUE_BASEMAP_VENUE = "basemap.venue";

    public static final String VALUE_GEO_JSON_ID = "geoJsonId";

    public static final String VALUE_MISSING_POIS = "MISSING_POIS_FILE";

    public static final String VALUE_PIN_GRAB_ORDERING = "pin.grabordering";

    public static final String VALUE_POINT = "point";

    public static final String VALUE_PRODUCT_NAME = "LocusMaps Android SDK";

    public static final String VAL_BACKGROUND = "background";

    public static final String VENUE_CATEGORY_CASINO = "casino";

    /**
     * Same value as DORVOMEX.
     */
    public static final String llt = DORVOMEX;

    public static final double LAT_MIN = -90.0d;

    public static final double LAT_MID = 0.0d;

    public static final double LAT_MAX = 90.0d;

    /**
     * Against FUZZY_SEARCH_MAX of 100, this cutoff of 89 is one point below
     * FUZZY_SEARCH_EXACT_MATCH_EXPANSION_CUTOFF of 90.
     */
    public static final int FUZZY_SEARCH_CUTOFF = 89;

    public static final int FUZZY_SEARCH_MAX = 100;

    public static final int EXIT_FADE_DURATION = 400;

    /**
     * Together with ANALYTICS_USER_PROPERTY_MAX_LENGTH, this allows at most 10 properties of at
     * most 128 characters each. A 200-character value exceeds the length limit by 72.
     */
    public static final int ANALYTICS_USER_PROPERTIES_MAX_COUNT = 10;

    public static final int ANALYTICS_USER_PROPERTY_MAX_LENGTH = 128;

    public static final int CURRENT_LOCATION_RADIUS = 5;

    /**
     * Compared with ==, a stored -123456789 cannot be told apart from this marker.
     */
    public static final int INT_NOT_SET = -123456789;

    /**
     * HALF, THREE_QUARTERS and FIVE_FOURTHS are exact binary fractions. ONE_THIRD, 0.33333334f, is
     * only the float nearest one third, and ALMOST_ONE is likewise not exact.
     */
    public static final float HALF = 0.5f;

    public static final float THREE_QUARTERS = 0.75f;

    public static final float FIVE_FOURTHS = 1.25f;

    public static final float ONE_THIRD = 0.33333334f;

    /**
     * DOUBLE_NOT_SET and FLOAT_NOT_SET differ: -22.123456789 against about -11.123457. A double
     * must be checked against this one and a float against FLOAT_NOT_SET. Widening FLOAT_NOT_SET
     * to double gives a value that is not exactly -11.123457.
     */
    public static final double DOUBLE_NOT_SET = -22.123456789d;

    public static final float FLOAT_NOT_SET = -11.123457f;

    public static final int FUZZY_SEARCH_EXACT_MATCH_EXPANSION_CUTOFF = 90;

    /**
     * Both search debounces are 1000 ms, one second.
     * DEBOUNCE_MAP_IMPRESSION_ANALYTICS_EVENT_TIME_MILLIS is twice that, at 2000 ms.
     */
    public static final long DEBOUNCE_SEARCH_TIME_MILLIS = 1000;

    public static final long DEBOUNCE_SEARCH_ANALYTICS_EVENT_TIME_MILLIS = 1000;

    /**
     * At 60 metres per minute, which is one metre per second, a 240 m route takes 240 / 60 = 4
     * minutes.
     */
    public static final int DEFAULT_WALKING_SPEED_M_PER_MIN = 60;

    public static final double HIGH_TRANSIT_TIME_FOR_CLOSED_NAV_EDGES = 999.0d;

    /**
     * ALPHA_ALMOST_TRANSPARENT, 0.05, is half of ALPHA_ALMOST_BUT_NOT_QUITE_TRANSPARENT, 0.1. Both
     * are above 0.0.
     */
    public static final float ALMOST_ONE = 0.999f;

    public static final float ALPHA_ALMOST_TRANSPARENT = 0.05f;

    public static final float ALPHA_ALMOST_BUT_NOT_QUITE_TRANSPARENT = 0.1f;

    public static final int DEFAULT_LL_LOCATION_FOR_POSITION_RADIUS = 0;

    /**
     * Metres per degree of separation. For example, 0.001 degrees times 111139 is about 111 m. The
     * 20 m of MAXIMUM_ALLOWED_DISTANCE_FROM_NAV_NODE_TO_NAVIGATION_POINT_IN_METERS corresponds to
     * 20 / 111139, about 0.00018 degrees.
     */
    public static final int CONVERSION_FACTOR_DEGREES_SEPARATION_TO_METERS = 111139;

    public static final double MAXIMUM_ALLOWED_DISTANCE_FROM_NAV_NODE_TO_NAVIGATION_POINT_IN_METERS = 20.0d;

    /**
     * Millisecond delays: 5000 is five seconds, 50 is used for the peek-height start, and 500,
     * half a second, for the search spacer update.
     */
    public static final long SHOW_HIDE_TOOLTIP_ANIMATION_DURATION_MILLISECONDS = 5000;

    public static final long INITIALIZE_PEEK_HEIGHT_AFTER_CHILD_HEIGHT_KNOWN_DELAY_MILLISECONDS = 50;

    public static final long UPDATE_SEARCH_BOTTOM_SPACER_DELAY_MILLISECONDS = 500;

    public static final long DEBOUNCE_MAP_IMPRESSION_ANALYTICS_EVENT_TIME_MILLIS = 2000;

    public static final double OFFSET_FOR_CENTERING_ABOVE_POI_WINDOW_IN_METERS = -2.0E-5d;

    public static final double KEYBOARD_DISPLAY_RATIO = 0.45d;

    public static final int FINITE_ANIMATIONS_REPEAT_COUNT = 3;

    public static final double MINIMUM_DISTANCE_FOR_LOGGING_ANALYTICS_EVENT_FOR_USER_POSITION_CHANGE_IN_METERS = 2.0d;

    /**
     * A 50 ms pause per loop pass allows at most about 20 passes per second.
     */
    public static final long STANDARD_DELAY_FOR_COROUTINES_WHILE_LOOPS = 50;

    /**
     * Initialisation progress runs from START 0.0 to 0.1912, then 0.5798, then RENDER_DONE 1.0.
     * The values strictly ascend, so a new step must fall between its neighbours.
     */
    public static final double INITIALIZATION_FRACTION_START = 0.0d;

    public static final double INITIALIZATION_FRACTION_VENUE_COMPONENTS_EXTRACTED = 0.1912d;

    public static final double INITIALIZATION_FRACTION_MAPBOX_BASEMAP_AND_STYLING_LOADED = 0.5798d;

    public static final double INITIALIZATION_FRACTION_RENDER_DONE = 1.0d;

    /**
     * Holds the same strings as QUEUE_TYPE_ID_SECURITY_LANE and QUEUE_TYPE_ID_IMMIGRATION_LANE,
     * but written as literals, so changing either constant does not change this list.
     */
    public static final List<String> SUPPORTED_QUEUE_TYPES = CollectionsKt.listOf(new String[]{"SecurityLane", "ImmigrationLane"});

    public static final List<String> POLYGON_LAYER_IDS = CollectionsKt.listOf(new String[]{LAYER_ID_POLYGONS, "polygons - counters"});

    /**
     * Holds five of the six SOURCE_LL_ ids. llCustomMarkersSource is not among them, so a contains
     * check on this list is false for it.
     */
    public static final List<String> SOURCES_LL = CollectionsKt.listOf(new String[]{SOURCE_LL_NAV_SOURCE, SOURCE_LL_BUILDING_LABELS_SOURCE, SOURCE_LL_ANIMATED_NAV_SOURCE, SOURCE_LL_ORDINAL_SOURCE, SOURCE_LL_BACKGROUND_SOURCE});

    /**
     * These patterns nest. Any text containing -nav- also contains two hyphens, so it matches the
     * ordinal pattern, and any text with two hyphens matches the background pattern, which needs
     * only one. For example, a-nav-b matches all three, a-b-c the last two, and a-b only the last.
     * Code that must tell them apart has to test the narrowest pattern first.
     */
    public static final Regex SOURCE_LEGACY_LAYER_NAV_REGEX = new Regex(".*-nav-.*");

    public static final Regex SOURCE_LEGACY_LAYER_ORDINAL_REGEX = new Regex(".*-.*-.*");

    public static final Regex SOURCE_LEGACY_LAYER_BACKGROUND_REGEX = new Regex(".*-.*");

    /**
     * Its single entry, background, equals SOURCE_ID_BACKGROUND, LAYER_ID_BACKGROUND and
     * VAL_BACKGROUND.
     */
    public static final List<String> SOURCE_IDS_TO_IGNORE = CollectionsKt.listOf("background");

    /**
     * Parallel to THEME_DARK_ATTRIBUTES. The entry at each index there is KEY_PREFIX_DARK plus
     * this entry with its first letter capitalised, so index 0 pairs fillColor with darkFillColor.
     * Adding an attribute here means adding its dark form at the same index there.
     */
    public static final List<String> THEME_ATTRIBUTES = CollectionsKt.listOf(new String[]{KEY_FILL_COLOR, KEY_FILL_COLOR_OPACITY, KEY_HALO_COLOR, KEY_STROKE_COLOR, KEY_TEXT_COLOR});

    public static final List<String> THEME_DARK_ATTRIBUTES = CollectionsKt.listOf(new String[]{KEY_DARK_FILL_COLOR, KEY_DARK_FILL_COLOR_OPACITY, KEY_DARK_HALO_COLOR, KEY_DARK_STROKE_COLOR, KEY_DARK_TEXT_COLOR});

    /**
     * Matches one or more digits in square brackets and captures the digits. In name[42] the match
     * is [42], with group 1 equal to 42. Neither [] nor [a1] matches, because the brackets must
     * hold digits only.
     */
    public static final Regex HIDDEN_POI_ID_QUERY_REGEX = new Regex("\\[(\\d+)]");

    /**
     * Keys are the clear and tsapre subtypes and values are drawable resource ids. The dark-mode
     * map below uses the same keys with its own drawables. Any other key, such as general, gets
     * null.
     */
    public static final Map<String, Integer> SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP = MapsKt.mapOf(new Pair<>("clear", R.drawable.ll_poi_icon_security_lane_clear), new Pair<>("tsapre", R.drawable.ll_poi_icon_security_lane_tsapre));

    public static final Map<String, Integer> SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP_DARK_MODE = MapsKt.mapOf(new Pair<>("clear", R.drawable.ll_poi_icon_security_lane_clear_dark_mode), new Pair<>("tsapre", R.drawable.ll_poi_icon_security_lane_tsapre_dark_mode));

    /**
     * Index 0 is su and index 6 is sa. The static block looks up each of these strings here, so
     * removing or renaming one makes class initialisation fail.
     */
    public static final List<String> WEEKDAY_2_LETTER_ABBREVIATIONS = CollectionsKt.listOf(new String[]{"su", "mo", "tu", "we", "th", "fr", "sa"});

    /**
     * Assigned once in the static block, like the other fields declared below without an
     * initialiser.
     */
    public static final Map<String, String> WEEKDAY_2_LETTER_ABBREVIATION_TO_3_LETTER;

    /**
     * Both arrays are shared, mutable objects that their getters hand out as they are, so writing
     * into one changes it for every reader. NORMAL has length zero and PRESSED has one element.
     */
    public static final int[] STATE_LIST_DRAWABLE_NORMAL;

    public static final int[] STATE_LIST_DRAWABLE_PRESSED;

    public static final Map<Character, Character> MAP_OF_CHARACTERS_WITH_DIACRITICAL_MARKS_TO_BASE_CHARACTERS;

    public static final NavPath EMPTY_NAV_PATH;

    public static final List<LLSegment> EMPTY_SEGMENT_LIST;

    static {
        // Runs after the field initialisers above because static initialisers execute in textual
        // order. findWeekdayAbbreviation iterates WEEKDAY_2_LETTER_ABBREVIATIONS, so moving this
        // block above that field's declaration would leave the list null and throw. Each key is
        // the matching list element; for example, su maps to Sun.
        WEEKDAY_2_LETTER_ABBREVIATION_TO_3_LETTER = MapsKt.mapOf(
                new Pair<>(findWeekdayAbbreviation("su"), "Sun"),
                new Pair<>(findWeekdayAbbreviation("mo"), "Mon"),
                new Pair<>(findWeekdayAbbreviation("tu"), "Tue"),
                new Pair<>(findWeekdayAbbreviation("we"), "Wed"),
                new Pair<>(findWeekdayAbbreviation("th"), "Thu"),
                new Pair<>(findWeekdayAbbreviation("fr"), "Fri"),
                new Pair<>(findWeekdayAbbreviation("sa"), "Sat"));
        STATE_LIST_DRAWABLE_NORMAL = new int[0];
        STATE_LIST_DRAWABLE_PRESSED = new int[]{16842919};
        // Maps single accented or marked characters to plain ones. Accented letters keep their
        // case, so é becomes e and É becomes E, while a few non-letters map to letters or digits.
        // get returns null for any character not listed, so a caller needs a fallback to the
        // original character.
        MAP_OF_CHARACTERS_WITH_DIACRITICAL_MARKS_TO_BASE_CHARACTERS = MapsKt.mapOf(new Pair<>('\u00c0', 'A'), new Pair<>('\u00c1', 'A'), new Pair<>('\u00c2', 'A'), new Pair<>('\u00c3', 'A'), new Pair<>('\u00c4', 'A'), new Pair<>('\u0104', 'A'), new Pair<>('\u00c8', 'E'), new Pair<>('\u00c9', 'E'), new Pair<>('\u00ca', 'E'), new Pair<>('\u00cb', 'E'), new Pair<>('\u0118', 'E'), new Pair<>('\u00cd', 'I'), new Pair<>('\u00cc', 'I'), new Pair<>('\u00ce', 'I'), new Pair<>('\u00cf', 'I'), new Pair<>('\u00d9', 'U'), new Pair<>('\u00da', 'U'), new Pair<>('\u00db', 'U'), new Pair<>('\u00dc', 'U'), new Pair<>('\u00d2', 'O'), new Pair<>('\u00d3', 'O'), new Pair<>('\u00d4', 'O'), new Pair<>('\u00d5', 'O'), new Pair<>('\u00d6', 'O'), new Pair<>('\u00d1', 'N'), new Pair<>('\u00c7', 'C'), new Pair<>('\u0106', 'C'), new Pair<>('\u0141', 'L'), new Pair<>('\u0143', 'N'), new Pair<>('\u015a', 'S'), new Pair<>('\u0179', 'Z'), new Pair<>('\u017b', 'Z'), new Pair<>('\u00aa', 'A'), new Pair<>('\u00ba', 'O'), new Pair<>('\u00a7', 'S'), new Pair<>('\u00b3', '3'), new Pair<>('\u00b2', '2'), new Pair<>('\u00b9', '1'), new Pair<>('\u00e0', 'a'), new Pair<>('\u00e1', 'a'), new Pair<>('\u00e2', 'a'), new Pair<>('\u00e3', 'a'), new Pair<>('\u00e4', 'a'), new Pair<>('\u0105', 'a'), new Pair<>('\u00e8', 'e'), new Pair<>('\u00e9', 'e'), new Pair<>('\u00ea', 'e'), new Pair<>('\u00eb', 'e'), new Pair<>('\u0119', 'e'), new Pair<>('\u00ed', 'i'), new Pair<>('\u00ec', 'i'), new Pair<>('\u00ee', 'i'), new Pair<>('\u00ef', 'i'), new Pair<>('\u00f9', 'u'), new Pair<>('\u00fa', 'u'), new Pair<>('\u00fb', 'u'), new Pair<>('\u00fc', 'u'), new Pair<>('\u00f2', 'o'), new Pair<>('\u00f3', 'o'), new Pair<>('\u00f4', 'o'), new Pair<>('\u00f5', 'o'), new Pair<>('\u00f6', 'o'), new Pair<>('\u00f1', 'n'), new Pair<>('\u00e7', 'c'), new Pair<>('\u0107', 'c'), new Pair<>('\u0142', 'l'), new Pair<>('\u0144', 'n'), new Pair<>('\u015b', 's'), new Pair<>('\u017a', 'z'), new Pair<>('\u017c', 'z'));
        // One EmptyList instance backs both EMPTY_NAV_PATH and EMPTY_SEGMENT_LIST, so both share
        // the same empty list object.
        EmptyList emptyList = EmptyList.INSTANCE;
        EMPTY_NAV_PATH = new NavPath(emptyList);
        EMPTY_SEGMENT_LIST = emptyList;
    }

    // Returns the first weekday abbreviation equal to the given one; throws if there is none.
    private static String findWeekdayAbbreviation(String abbreviation) {
        // Walks the list from index 0 and compares with Intrinsics.areEqual, which acts as an
        // equals that tolerates null. The seven abbreviations are distinct, so the first match is
        // also the only one.
        Iterator<String> iterator = WEEKDAY_2_LETTER_ABBREVIATIONS.iterator();
        while (iterator.hasNext()) {
            String element = iterator.next();
            if (Intrinsics.areEqual(abbreviation, element)) {
                return element;
            }
        }
        // Reached only when no element equals the argument. This method is called only from the
        // static block, so the exception would surface as an ExceptionInInitializerError and leave
        // the whole class unusable.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    /**
     * This and the getters below return the stored objects themselves, so every call yields the
     * same instance.
     */
    public static final NavPath getEMPTY_NAV_PATH() {
        return EMPTY_NAV_PATH;
    }

    public static final List<LLSegment> getEMPTY_SEGMENT_LIST() {
        return EMPTY_SEGMENT_LIST;
    }

    public static final Regex getHIDDEN_POI_ID_QUERY_REGEX() {
        return HIDDEN_POI_ID_QUERY_REGEX;
    }

    public static final Map<Character, Character> getMAP_OF_CHARACTERS_WITH_DIACRITICAL_MARKS_TO_BASE_CHARACTERS() {
        return MAP_OF_CHARACTERS_WITH_DIACRITICAL_MARKS_TO_BASE_CHARACTERS;
    }

    public static final List<String> getPOLYGON_LAYER_IDS() {
        return POLYGON_LAYER_IDS;
    }

    public static final Map<String, Integer> getSECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP() {
        return SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP;
    }

    public static final Map<String, Integer> getSECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP_DARK_MODE() {
        return SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP_DARK_MODE;
    }

    public static final List<String> getSOURCES_LL() {
        return SOURCES_LL;
    }

    public static final List<String> getSOURCE_IDS_TO_IGNORE() {
        return SOURCE_IDS_TO_IGNORE;
    }

    public static final Regex getSOURCE_LEGACY_LAYER_BACKGROUND_REGEX() {
        return SOURCE_LEGACY_LAYER_BACKGROUND_REGEX;
    }

    public static final Regex getSOURCE_LEGACY_LAYER_NAV_REGEX() {
        return SOURCE_LEGACY_LAYER_NAV_REGEX;
    }

    public static final Regex getSOURCE_LEGACY_LAYER_ORDINAL_REGEX() {
        return SOURCE_LEGACY_LAYER_ORDINAL_REGEX;
    }

    public static final int[] getSTATE_LIST_DRAWABLE_NORMAL() {
        return STATE_LIST_DRAWABLE_NORMAL;
    }

    public static final int[] getSTATE_LIST_DRAWABLE_PRESSED() {
        return STATE_LIST_DRAWABLE_PRESSED;
    }

    public static final List<String> getSUPPORTED_QUEUE_TYPES() {
        return SUPPORTED_QUEUE_TYPES;
    }

    public static final List<String> getTHEME_ATTRIBUTES() {
        return THEME_ATTRIBUTES;
    }

    public static final List<String> getTHEME_DARK_ATTRIBUTES() {
        return THEME_DARK_ATTRIBUTES;
    }

    public static final List<String> getWEEKDAY_2_LETTER_ABBREVIATIONS() {
        return WEEKDAY_2_LETTER_ABBREVIATIONS;
    }

    public static final Map<String, String> getWEEKDAY_2_LETTER_ABBREVIATION_TO_3_LETTER() {
        return WEEKDAY_2_LETTER_ABBREVIATION_TO_3_LETTER;
    }

    /**
     * Returns -180.0 as its own literal rather than as -LNG_MAX, so the two values are not tied
     * together. No field holds the longitude minimum; this method is the only member that gives
     * it.
     */
    public static final double lngMin() {
        return -180.0d;
    }
}
