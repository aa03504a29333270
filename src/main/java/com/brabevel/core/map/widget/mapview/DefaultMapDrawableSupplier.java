/*
 * Supplies the drawables for a level as the POI list that the Pointr singleton's PoiManager holds
 * for that level. A missing PoiManager, POI container or POI list gives an empty list. With no
 * Pointr instance the list is null, and it is handed to AsyncDispatch.orDefault together with a
 * fallback that yields an empty list.
 */
package com.brabevel.core.map.widget.mapview;

import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.management.PoiManager;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.map.ui.MapDrawable;
import com.brabevel.core.poi.models.PoiContainer;

import kotlin.jvm.functions.Function0;

import java.util.List;

import kotlin.collections.EmptyList;

public class DefaultMapDrawableSupplier implements MapDrawableSupplier {

    @Override
    public List<MapDrawable> getListOfDrawablesForLevel(Level level) {
        List poiList;
        Pointr pointr = Pointr.getPointr();
        if (pointr != null) {
            PoiManager poiManager = pointr.getPoiManager();
            if (poiManager != null) {
                PoiContainer pois = poiManager.getPois(level);
                if (pois != null) {
                    poiList = pois.getPoiList();
                    if (poiList == null) {
                        poiList = EmptyList.INSTANCE;
                    }
                } else {
                    poiList = EmptyList.INSTANCE;
                }
            } else {
                poiList = EmptyList.INSTANCE;
            }
        } else {
            poiList = null;
        }
        return AsyncDispatch.orDefault(poiList, new Function0<List>() {
            @Override
            public List invoke() {
                return EmptyList.INSTANCE;
            }
        });
    }
}
