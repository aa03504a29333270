/*
 * Checks whether the Grab ordering framework is on the classpath and enabled for the current
 * venue, then drives it entirely through reflection and dynamic proxies. The constructor starts
 * the chain: a network check, then the venue flag, class lookup and customer code check, then a
 * static Grab.initialize call with a proxied completion listener. Each completion callback starts
 * the next step: initialize, then getGrabActiveAirports, then getGrabActiveStoresByAirport.
 * grabInitialized gates the later steps. Results go back into the view model as custom actions,
 * POI flags and map badges, and failures in the startup chain are passed to the injected warning
 * listener.
 */
package com.dorvomex.sdk.llprivate;

import android.content.Context;
import android.util.Log;

import com.dorvomex.sdk.llpublic.LLConfiguration;
import com.dorvomex.sdk.llpublic.LLDependencyInjector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are written on the construction path or from the framework's callbacks, and the
 * public show methods read them afterwards.
 */
public class GrabController {

    /**
     * Source of the current LLState (venue, POIs, custom actions) and target of the actions this
     * class dispatches.
     */
    private final LLViewModel llViewModel;

    /**
     * Reflected Grab entry class, assigned only when Class.forName finds it; every reflective call
     * below invokes a static method on it with a null receiver.
     */
    private Class grab_class;

    /**
     * Read once at construction; a null or blank value turns the whole feature off in
     * checkGrabEnabledAndGrabFrameworkAndCustomerCodeFound.
     */
    private final String grabCustomerCode;

    /**
     * Set to true only inside the initialize completion callback; the airports, stores and show
     * steps refuse to run while it is false.
     */
    private boolean grabInitialized = false;

    /**
     * True only when the venue enables Grab, the class was found and the customer code is
     * non-blank; the initialize and styles helpers throw GrabFrameworkUnavailableException unless
     * it is set.
     */
    private boolean grabEnabledAndFrameworkAvailableAndCustomerCodeFound;

    /**
     * Becomes true once the airports result contains this venue's ID; a null airports result sets
     * it back to false.
     */
    private boolean grabSaysGrabIsActiveForVenue = false;

    public GrabController(LLViewModel llViewModel) {
        this.llViewModel = llViewModel;

        // Must be read before initGrabFramework, because the availability check tests this code.
        grabCustomerCode = LLConfiguration.Companion.getSingleton().getGrabCustomerId();

        // Only the first steps run here; the rest run when the framework calls the proxied
        // listeners back.
        initGrabFramework();
    }

    private LLState getLLState() {
        return llViewModel.llState.getValue();
    }

    private String getVenueID() {
        return getLLState().getVenue().getId();
    }

    /**
     * Produces text for error messages only, e.g. an Integer gives "class java.lang.Integer" and
     * null gives the string "null".
     */
    private String getClassNameOrNull(Object object) {
        return null != object ? object.getClass().toString() : "null";
    }

    /**
     * These exceptions extend Throwable directly, so they are checked and must be declared; as
     * inner classes they are created only from an instance of this controller.
     */
    public class GrabNotInitializedException extends Throwable {
        public GrabNotInitializedException(String message) {
            super(message);
        }
    }

    public class GrabFrameworkInvalidUseException extends Throwable {
        public GrabFrameworkInvalidUseException(String message) {
            super(message);
        }
    }

    public class GrabFrameworkUnavailableException extends Throwable {
        public GrabFrameworkUnavailableException(String message) {
            super(message);
        }
    }

    public class GrabFrameworkUnexpectedReturnTypeException extends Throwable {
        public GrabFrameworkUnexpectedReturnTypeException(String message) {
            super(message);
        }
    }

    /**
     * Same signature as InvocationHandler.invoke but with an explicit throws list, so each step
     * can hand its own handler to instantiateGrabCallback.
     */
    public interface DorvoMexCallbackDelegateForGrab {
        public Object invoke(Object proxy, Method method, Object[] args) throws GrabFrameworkUnexpectedReturnTypeException, GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, JSONException;
    }

    /**
     * Reports without throwing: the message is wrapped in an IllegalStateException and passed to
     * the configured warning listener.
     */
    private void handleGrabControllerFailure(String errorMessage) {
        LLDependencyInjector.Companion.getSingleton().getOnWarningListener().onWarning(new IllegalStateException(errorMessage));
    }

    private void initGrabFramework() {
        // Offline, nothing is looked up, so grab_class stays unassigned and grabInitialized stays
        // false for this instance.
        boolean networkAvailable = LLUtilKt.isNetworkAvailable(LLConfiguration.Companion.getSingleton().requireApplicationContext());
        if (networkAvailable) {
            checkGrabEnabledAndGrabFrameworkAndCustomerCodeFound();
            if (grabEnabledAndFrameworkAvailableAndCustomerCodeFound) {
                try {
                    initializeGrabAndShowMainGrabButtonAndIconsOnMap();
                } catch (Throwable throwable) {
                    String message = "initializeGrabAndShowMainGrabButtonAndIconsOnMap failed because [" + throwable.toString() + "]";
                    handleGrabControllerFailure(message);
                }
            }
        } else {
            String message = "Grab food ordering not available because you are not connected to the Internet";
            handleGrabControllerFailure(message);
        }
    }

    private void checkGrabEnabledAndGrabFrameworkAndCustomerCodeFound() {
        // first check the enableGrab setting in the venue data, then…
        boolean enableGrab = getLLState().getVenue().getEnableGrab();
        Log.i("mapsdk", "Grab MapSDK venue data setting for enableGrab: " + enableGrab);
        if (enableGrab) {
            // …check if the Grab Framework exists
            boolean exists = true;
            try {
                // Presence probe: if the framework is not packaged, ClassNotFoundException is the
                // normal outcome, not an error.
                grab_class = Class.forName("com.cursus.sky.grabsdk.Grab");
            } catch (ClassNotFoundException e) {
                exists = false;

                Log.i("mapsdk", "Grab Framework available: " + exists);
            }
            if (exists) {
                Log.i("mapsdk", "Grab Framework available: " + exists);
                grabEnabledAndFrameworkAvailableAndCustomerCodeFound =  !LLUtilKt.nullOrBlank(grabCustomerCode);
            } else {
                grabEnabledAndFrameworkAvailableAndCustomerCodeFound = false;
            }
        } else {
            grabEnabledAndFrameworkAvailableAndCustomerCodeFound = false;
        }
    }

    private void initializeGrabAndShowMainGrabButtonAndIconsOnMap() throws GrabFrameworkInvalidUseException, GrabFrameworkUnavailableException, GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (grabEnabledAndFrameworkAvailableAndCustomerCodeFound) {
            Context applicationContext = LLConfiguration.Companion.getSingleton().requireApplicationContext();
            Object grabStyles = getGrabStyles();

            String grabCallbackClassName = "com.cursus.sky.grabsdk.Grab$OnInitalizeCompleteListener";
            String grabCallbackMethodName = "onInitalizeComplete";
            // False here because this call is what produces initialization; the later steps pass
            // true.
            boolean requiresGrabInitialized = false;
            DorvoMexCallbackDelegateForGrab dorvoMexCallbackDelegateForGrab = new DorvoMexCallbackDelegateForGrab() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                    Object returnValue;
                    // Only the completion method triggers the chain, and the call is made inside
                    // the listener proxy built below.
                    if (method.getName().equals(grabCallbackMethodName)) {
                        try {
                            invoke_Grab_initialize_Callback();
                            returnValue = null;
                        } catch (Throwable throwable) {
                            String message = "Reflection failed for [" + grabCallbackClassName + "] [" + grabCallbackMethodName + "] because [" + throwable.toString() + "]";
                            handleGrabControllerFailure(message);
                            // Rethrown after reporting, so the error also reaches the proxy
                            // handler in instantiateGrabCallback and then the framework's caller.
                            throw throwable;
                        }
                    } else {
                        if (String.class == method.getReturnType()) {
                            returnValue = "";
                        } else if (Integer.class == method.getReturnType()) {
                            returnValue = new Integer(0);
                        } else if (int.class == method.getReturnType()) {
                            returnValue = 0;
                        } else if (Boolean.class == method.getReturnType()) {
                            returnValue = false;
                        } else if (boolean.class == method.getReturnType()) {
                            returnValue = false;
                        } else {
                            returnValue = null;
                        }
                    }
                    return returnValue;
                }
            };
            Object grabCallback = instantiateGrabCallback(requiresGrabInitialized, grabCallbackClassName, grabCallbackMethodName, dorvoMexCallbackDelegateForGrab);

            // getMethod needs exact parameter types. They come from the runtime objects: String
            // for the code, the exact GrabStyles class (getGrabStyles enforces this), and the
            // single interface the proxy implements, i.e. the completion listener type.
            Method method = grab_class.getMethod("initialize", Context.class, grabCustomerCode.getClass(), grabStyles.getClass(), grabCallback.getClass().getInterfaces()[0]);
            // Null receiver because initialize is static.
            method.invoke(null, applicationContext, grabCustomerCode, grabStyles, grabCallback);
        } else {
            throw new GrabFrameworkUnavailableException("Do not attempt to initialize the Grab Framework because it is not available");
        }
    }

    /**
     * Returns the configured styles object when it is exactly GrabStyles; otherwise it returns a
     * default made through the no-arg constructor.
     */
    private Object getGrabStyles() throws GrabFrameworkInvalidUseException, GrabFrameworkUnavailableException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (grabEnabledAndFrameworkAvailableAndCustomerCodeFound) {
            Object grabStyles;
            Class grabStylesClass = Class.forName("com.cursus.sky.grabsdk.GrabStyles");
            grabStyles = LLConfiguration.Companion.getSingleton().getGrabStyles();
            if (null != grabStyles) {
                // equals on the Class rejects subclasses as well as unrelated types, which keeps
                // the getMethod lookup in the initialize step matching.
                boolean grabStylesAreTheRightType = grabStyles.getClass().equals(grabStylesClass);
                if (grabStylesAreTheRightType) {
                    Log.i("mapsdk", "Customer-provided GrabStyles will override default Grab styles");
                } else {
                    throw new GrabFrameworkInvalidUseException("GrabStyles from Configuration.shared is an invalid type: [" + grabStyles.getClass() + "] expected [" + grabStylesClass + "]");
                }
            } else {
                grabStyles = grabStylesClass.newInstance();
            }
            return grabStyles;
        } else {
            throw new GrabFrameworkUnavailableException("Do not attempt to instantiate a GrabStyles object because the Grab Framework is not available");
        }
    }

    private void invoke_Grab_initialize_Callback() throws GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The flag must be set before showGrabButtonIfEnabledForVenue, which throws
        // GrabNotInitializedException otherwise.
        grabInitialized = true;
        Log.i("mapsdk", "Grab Framework initialized");

        showGrabButtonIfEnabledForVenue();
    }

    /**
     * Asks the framework which airports are active, passing a Procedure proxy whose execute call
     * is handled by invoke_Grab_getGrabActiveAirports_Callback.
     */
    private void showGrabButtonIfEnabledForVenue() throws GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (!grabInitialized) {
            throw new GrabNotInitializedException("grabInitialized false in showGrabButtonIfEnabledForVenue()");
        }
        String grabCallbackClassName = "com.cursus.sky.grabsdk.Procedure";
        String grabCallbackMethodName = "execute";
        boolean requiresGrabInitialized = true;
        DorvoMexCallbackDelegateForGrab dorvoMexCallbackDelegateForGrab = new DorvoMexCallbackDelegateForGrab() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws GrabFrameworkUnexpectedReturnTypeException, GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, JSONException {
                Object returnValue;
                Log.d("mapsdk", "Proxy invoke called for method=[" + method.getName() + "] while waiting for grabCallbackMethodName=[" + grabCallbackMethodName + "]");
                if (method.getName().equals(grabCallbackMethodName)) {
                    try {
                        invoke_Grab_getGrabActiveAirports_Callback(args);
                        returnValue = null;
                    } catch (Throwable throwable) {
                        String message = "Reflection failed for [" + grabCallbackClassName + "] [" + grabCallbackMethodName + "] because [" + throwable.toString() + "]";
                        handleGrabControllerFailure(message);
                        throw throwable;
                    }
                } else {
                    if (String.class == method.getReturnType()) {
                        returnValue = "";
                    } else if (Integer.class == method.getReturnType()) {
                        returnValue = new Integer(0);
                    } else if (int.class == method.getReturnType()) {
                        returnValue = 0;
                    } else if (Boolean.class == method.getReturnType()) {
                        returnValue = false;
                    } else if (boolean.class == method.getReturnType()) {
                        returnValue = false;
                    } else {
                        returnValue = null;
                    }
                }
                return returnValue;
            }
        };
        Object grabCallback = instantiateGrabCallback(requiresGrabInitialized, grabCallbackClassName, grabCallbackMethodName, dorvoMexCallbackDelegateForGrab);

        // Resolves the static getGrabActiveAirports method with the Procedure interface as its
        // only parameter type.
        Method method = grab_class.getMethod("getGrabActiveAirports", grabCallback.getClass().getInterfaces()[0]);
        method.invoke(null, grabCallback);
    }

    /**
     * Builds a java.lang.reflect.Proxy implementing the named interface. Calls whose method name
     * matches are forwarded to the delegate, and the proxy returns null for them. Other calls get
     * default values. It throws if requiresGrabInitialized is true before initialization has
     * happened.
     */
    private Object instantiateGrabCallback(boolean requiresGrabInitialized, String grabCallbackClassName, String grabCallbackMethodName, DorvoMexCallbackDelegateForGrab dorvoMexCallbackDelegateForGrab) throws GrabNotInitializedException, ClassNotFoundException {
        if (!requiresGrabInitialized || grabInitialized) {
            Class grabCallbackClass = Class.forName(grabCallbackClassName);
            // The interface is loaded by name at call time, so nothing here links against the
            // framework at compile time.
            Object proxyInstance = Proxy.newProxyInstance(GrabController.class.getClassLoader(), new Class[]{grabCallbackClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws GrabFrameworkUnexpectedReturnTypeException, GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, JSONException {
                    Object returnValue;
                    if (method.getName().equals(grabCallbackMethodName)) {
                        try {
                            // The delegate's result is discarded and null is returned, so this
                            // only suits callback methods with void or reference return types.
                            dorvoMexCallbackDelegateForGrab.invoke(proxy, method, args);
                            returnValue = null;
                        } catch (Throwable throwable) {
                            String message = "Reflection failed for [" + grabCallbackClassName + "] [" + grabCallbackMethodName + "] because [" + throwable.toString() + "]";
                            handleGrabControllerFailure(message);
                            throw throwable;
                        }
                    } else {
                        // A proxy must not return null for a primitive return type, so int and
                        // boolean get 0 and false; String gets "", Integer 0, Boolean false, and
                        // anything else null.
                        if (String.class == method.getReturnType()) {
                            returnValue = "";
                        } else if (Integer.class == method.getReturnType()) {
                            returnValue = new Integer(0);
                        } else if (int.class == method.getReturnType()) {
                            returnValue = 0;
                        } else if (Boolean.class == method.getReturnType()) {
                            returnValue = false;
                        } else if (boolean.class == method.getReturnType()) {
                            returnValue = false;
                        } else {
                            returnValue = null;
                        }
                    }
                    return returnValue;
                }
            });
            Object grabCallback = proxyInstance;
            return grabCallback;
        } else {
            throw new GrabNotInitializedException("grabInitialized false in instantiateGrabCallback()");
        }
    }

    /**
     * Expects args[0] to be a JSONObject whose "airportIdents" array holds strings. For example,
     * ["SFO","lax"] with venue ID "LAX" matches through equalsIgnoreCase and stops the loop. A
     * non-string element throws, and then none of the steps after the loop run.
     */
    private void invoke_Grab_getGrabActiveAirports_Callback(Object[] args) throws GrabFrameworkUnexpectedReturnTypeException, GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, JSONException {
        Object returnValue = args[0];
        if (null == returnValue) {
            grabSaysGrabIsActiveForVenue = false;
            // A null result means the customer code is not recognized by Grab
            String message = "Grab reported that there are no airports active for Grab Customer Code [" + grabCustomerCode + "].  The Grab Customer Code may be invalid.  Please contact Grab Developer Support (devsupport@getgrab.com).";
            handleGrabControllerFailure(message);
        } else if (returnValue instanceof JSONObject) {
            JSONArray airportIdentsJsonArray = ((JSONObject) returnValue).getJSONArray("airportIdents");

            for (int i = 0; i < airportIdentsJsonArray.length() && !grabSaysGrabIsActiveForVenue; i++) {
                boolean isString = (airportIdentsJsonArray.get(i) instanceof String);
                if (isString) {
                    String airportIdentString = (String) airportIdentsJsonArray.get(i);
                    if (airportIdentString.equalsIgnoreCase(getVenueID())) {
                        grabSaysGrabIsActiveForVenue = true;
                    }
                } else {
                    String message = "Expected a String in the JSONObject from Grab.getGrabActiveAirports() but got [" + getClassNameOrNull(airportIdentsJsonArray.get(i)) + "]";
                    throw new GrabFrameworkUnexpectedReturnTypeException(message);
                }
            }
        } else {
            String message = "Expected JSONObject from Grab.getGrabActiveAirports() but got [" + getClassNameOrNull(returnValue) + "]";
            throw new GrabFrameworkUnexpectedReturnTypeException(message);
        }

        // Order matters: the custom action is updated first, stores are requested only when
        // active, and the finish action is dispatched last, whether or not the venue is active.
        initGrabOrderFoodCustomAction(grabSaysGrabIsActiveForVenue);

        if (grabSaysGrabIsActiveForVenue) {
            getGrabActiveStoresByAirportAndShowGrabMarkers();
        }

        llViewModel.dispatchActionInitGrabFoodOrderingFinish();
    }

    /**
     * Keeps at most one Grab custom action in the list. If Grab is active and no action exists, a
     * new action is prepended. If Grab is inactive and an action exists, the first one found is
     * removed. In every other case nothing is dispatched.
     */
    private void initGrabOrderFoodCustomAction(boolean grabActiveForVenue) {
        Log.i("mapsdk", "Grab active for venue=[" + getVenueID() + "]: [" + grabActiveForVenue + "]");

        List<CustomAction> existingCustomActions = getLLState().getCustomActions();
        // Grab food ordering custom action index
        int grabFoodOrderingCustomActionIndex = -1;
        // Scans from the start and stops at the first action whose behavior is Grab, so only that
        // one is handled.
        for (int i = 0; -1 == grabFoodOrderingCustomActionIndex && i<existingCustomActions.size(); i++) {
            CustomAction customAction = existingCustomActions.get(i);
            if (CustomActionBehavior.Grab == customAction.getBehavior()){
                grabFoodOrderingCustomActionIndex = i;
            }
        }

        ArrayList<CustomAction> newCustomActionsArrayList = new ArrayList<>();
        if (grabActiveForVenue && (-1 == grabFoodOrderingCustomActionIndex)) {
            CustomAction grabFoodOrderingCustomAction = DataTransformationLogicKt.createGrabFoodOrderingCustomAction();
            newCustomActionsArrayList.add(grabFoodOrderingCustomAction);
            newCustomActionsArrayList.addAll(existingCustomActions);
        } else if ((!grabActiveForVenue) && (-1 != grabFoodOrderingCustomActionIndex)){
            newCustomActionsArrayList.addAll(existingCustomActions);
            // The int argument selects the index overload of remove, so this removes by position,
            // e.g. [A, G, B] with G at index 1 becomes [A, B].
            newCustomActionsArrayList.remove(grabFoodOrderingCustomActionIndex);
        }

        // The second clause covers removing the only action: [G] becomes an empty list, which
        // still has to be dispatched.
        if (!newCustomActionsArrayList.isEmpty() || ((!grabActiveForVenue) && (-1 != grabFoodOrderingCustomActionIndex))) {
            llViewModel.dispatchAction(new LLAction.SetCustomActionsStart(newCustomActionsArrayList));
        }
    }

    /**
     * Requests the active stores for this venue's ID, passing a Procedure proxy whose execute call
     * is handled by invoke_Grab_getGrabActiveStoresByAirport_Callback.
     */
    private void getGrabActiveStoresByAirportAndShowGrabMarkers() throws GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (!grabInitialized) {
            throw new GrabNotInitializedException("grabInitialized false in getGrabActiveStoresByAirportAndShowGrabMarkers()");
        }
        String grabCallbackClassName = "com.cursus.sky.grabsdk.Procedure";
        String grabCallbackMethodName = "execute";
        boolean requiresGrabInitialized = true;
        DorvoMexCallbackDelegateForGrab dorvoMexCallbackDelegateForGrab = new DorvoMexCallbackDelegateForGrab() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws GrabFrameworkUnexpectedReturnTypeException, GrabNotInitializedException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, JSONException {
                Object returnValue;
                if (method.getName().equals(grabCallbackMethodName)) {
                    try {
                        invoke_Grab_getGrabActiveStoresByAirport_Callback(args);
                        returnValue = null;
                    } catch (Throwable throwable) {
                        String message = "Reflection failed for [" + grabCallbackClassName + "] [" + grabCallbackMethodName + "] because [" + throwable.toString() + "]";
                        handleGrabControllerFailure(message);
                        throw throwable;
                    }
                } else {
                    if (String.class == method.getReturnType()) {
                        returnValue = "";
                    } else if (Integer.class == method.getReturnType()) {
                        returnValue = new Integer(0);
                    } else if (int.class == method.getReturnType()) {
                        returnValue = 0;
                    } else if (Boolean.class == method.getReturnType()) {
                        returnValue = false;
                    } else if (boolean.class == method.getReturnType()) {
                        returnValue = false;
                    } else {
                        returnValue = null;
                    }
                }
                return returnValue;
            }
        };
        Object grabCallback = instantiateGrabCallback(requiresGrabInitialized, grabCallbackClassName, grabCallbackMethodName, dorvoMexCallbackDelegateForGrab);

        // Looks up the static method by exact parameter types, with primitive boolean.class to
        // match the boolean argument passed below.
        Method method = grab_class.getMethod("getGrabActiveStoresByAirport", String.class, boolean.class, grabCallback.getClass().getInterfaces()[0]);
        method.invoke(null, getVenueID(), true, grabCallback);
    }

    /**
     * Reads grabAirportMap[0].grabTerminalMap[*].grabWaypointMap[*].llPoiIDInt, so only the first
     * airport entry is used, and an empty grabAirportMap makes getJSONObject(0) throw
     * JSONException. For example, IDs "101" and "205" flag exactly the POIs with those IDs, and
     * both are badged.
     */
    private void invoke_Grab_getGrabActiveStoresByAirport_Callback(Object[] args) throws GrabFrameworkUnexpectedReturnTypeException, JSONException {
        // Parse the results and mark every POI whose ID Grab reported as a Grab location
        List<POI> allPOIsAtVenue = new ArrayList<POI>(getLLState().getPois());
        // A set, so repeated IDs across terminals collapse, and matching uses exact string
        // equality against poi.getId().
        Set<String> ndLlPoiIDInts = new HashSet<String>();
        ArrayList<POI> mostRecentGrabPOIs = new ArrayList<POI>();

        Object returnValue = args[0];
        if (returnValue instanceof JSONObject) {
            JSONArray grabAirportMapJsonArray = ((JSONObject) returnValue).getJSONArray("grabAirportMap");
            JSONObject firstItemInGrabAirportMapJsonObject = grabAirportMapJsonArray.getJSONObject(0);

            JSONArray grabTerminalMapJsonArray = firstItemInGrabAirportMapJsonObject.getJSONArray("grabTerminalMap");
            for (int i=0; i<grabTerminalMapJsonArray.length(); i++) {
                JSONObject grabTerminalMapJsonObject = grabTerminalMapJsonArray.getJSONObject(i);

                JSONArray grabWaypointMapJsonArray = grabTerminalMapJsonObject.getJSONArray("grabWaypointMap");
                for (int j=0; j<grabWaypointMapJsonArray.length(); j++) {
                    JSONObject grabWaypointMapJsonObject = grabWaypointMapJsonArray.getJSONObject(j);

                    String llPoiIDInt = grabWaypointMapJsonObject.getString("llPoiIDInt");
                    ndLlPoiIDInts.add(llPoiIDInt);
                }
            }

            for (POI poi : allPOIsAtVenue) {
                boolean grabFoodOrderingActiveAtPOI = ndLlPoiIDInts.contains(poi.getId());
                if (grabFoodOrderingActiveAtPOI) {
                    mostRecentGrabPOIs.add(poi);
                }

                // Set for every POI, including false, so flags from an earlier result are cleared
                // for POIs no longer reported.
                poi.setGrabLocation(grabFoodOrderingActiveAtPOI);
            }
        } else {
            String message = "Expected JSONObject from Grab.getGrabActiveStoresByAirport() but got [" + getClassNameOrNull(returnValue) + "]";
            throw new GrabFrameworkUnexpectedReturnTypeException(message);
        }

        // POIs are dispatched before the badges are applied to the same IDs.
        llViewModel.dispatchAction(new LLAction.SetPOIs(allPOIsAtVenue));

        setAndShowGrabMarkers(mostRecentGrabPOIs);
    }

    private void setAndShowGrabMarkers(List<POI> pois) {
        for (POI poi : pois) {
            // show markers
            BusinessLogicKt.overrideMapBadgeInternal(llViewModel, poi.getId(), "pin.grabordering");
        }
    }

    public void close
            () {
    }

    public boolean isGrabAvailableAtPOI(POI waypoint) {
        // Reflects the flag written by the most recent stores callback.
        return waypoint.isGrabLocation();
    }

    /**
     * Opens the framework's shopping screen for this venue, rethrowing any failure unchecked
     * instead of reporting it as a warning.
     */
    public void showGrab() {
        try {
            // The venue ID is passed to Grab.startGrabShopping() as the airport code
            if (!grabInitialized) {
                throw new GrabNotInitializedException("grabInitialized false in instantiateGrab_getGrabActiveAirports_Callback()");
            }
            // Any reflective failure, including an InvocationTargetException that wraps the
            // framework's own exception, goes to sneakyThrow with its original type.
            Method method = grab_class.getMethod("startGrabShopping", String.class);
            method.invoke(null, getVenueID());
        } catch (Throwable throwable) {
            // sneakyThrow always throws; the throw keyword only tells the compiler this path does
            // not return.
            throw sneakyThrow(throwable);
        }
    }

    public void showGrabForPOI(POI poi) {
        // Unlike showGrab, this method passes failed preconditions and reflective errors to the
        // warning listener as warnings.
        if ((!grabInitialized) || (!isGrabAvailableAtPOI(poi))) {
            String failureMessage = "The Grab Mobile Ordering preconditions were not met";
            handleGrabControllerFailure(failureMessage);
        }
        try {
            Method method = grab_class.getMethod("startStoreShoppingWithDorvoMexPOI", String.class, String.class);
            method.invoke(null, getVenueID(), poi.getId());
        } catch (Throwable throwable) {
            String message = "showGrabForPOI failed because [" + throwable.toString() + "]";
            handleGrabControllerFailure(message);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to the type variable is unchecked and erased, so it compiles without declaring
        // checked exceptions while the original object is thrown unchanged.
        throw (T) throwable;
    }
}
