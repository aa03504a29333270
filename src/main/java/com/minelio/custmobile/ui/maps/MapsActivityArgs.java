package com.minelio.custmobile.ui.maps;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * The arguments of the navigation graph's navigation_maps destination, in the shape Safe Args
 * generates (written by hand: this build has no Safe Args). navArgs() calls fromBundle.
 */
public class MapsActivityArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private MapsActivityArgs() {
  }

  @SuppressWarnings("unchecked")
  public static MapsActivityArgs fromBundle(Bundle bundle) {
    MapsActivityArgs __result = new MapsActivityArgs();
    // Set before reading so any parcelled values in the bundle unparcel with the app's class
    // loader.
    bundle.setClassLoader(MapsActivityArgs.class.getClassLoader());
    if (bundle.containsKey("argument")) {
      String argument;
      argument = bundle.getString("argument");
      // A key that is present but holds null is rejected; only an absent key gets the default
      // below.
      if (argument == null) {
        throw new IllegalArgumentException("Argument \"argument\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("argument", argument);
    } else {
      // With no "argument" key the value is the empty string, so getArgument never returns null
      // here.
      __result.arguments.put("argument", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getArgument() {
    return (String) arguments.get("argument");
  }
}
