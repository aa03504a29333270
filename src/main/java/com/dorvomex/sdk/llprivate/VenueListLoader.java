/*
 * Reads the venue list from a local file and parses it, reporting the outcome through callbacks
 * instead of a return value. It never suspends.
 */
package com.dorvomex.sdk.llprivate;

import android.util.Log;

import com.dorvomex.sdk.llpublic.LLVenueList;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.io.File;

public final class VenueListLoader implements VenueListRetriever {

    @Override
    public Object retrieveVenueList(Function1<? super LLVenueList, Unit> onSuccess, Function1<? super Throwable, Unit> onError, Continuation<? super Unit> continuation) {
        try {
            File file = AssetLoadingLogicKt.fileForVenueList();
            Log.d("dorvomex", "VenueListLoader.retrieveVenueList fileForVenueList |"+file+"|");
            String venueListString = LLUtilKt.loadJSONStringFromFile(file);
            onSuccess.invoke(DataTransformationLogicKt.venueListJSONtoObj(venueListString));
        } catch (Throwable e) {
            onError.invoke(e);
        }

        return Unit.INSTANCE;
    }
}
