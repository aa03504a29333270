/*
 * Fallback that builds a default MapFragmentConfiguration and logs a warning that the fragment
 * should be created through newInstance; each invoke logs again and returns a fresh default
 * instance.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.map.widget.PTRMapWidgetConfiguration
import com.brabevel.core.nativecore.wrappers.Plog

object DefaultMapFragmentConfiguration : Function0<PTRMapWidgetConfiguration.MapFragmentConfiguration> {
    override fun invoke(): PTRMapWidgetConfiguration.MapFragmentConfiguration {
        Plog.w("Please create the ${PTRMapFragment::class.java} using newInstance method!")
        return PTRMapWidgetConfiguration.MapFragmentConfiguration()
    }
}
