/*
 * One display step of a route. toString joins the instruction, destination and estimated time, for
 * example "Turn left Gate 5 #2.0 min#".
 */
package com.dorvomex.sdk.llprivate

data class NavSegment(val instruction:String, val destination:String, val navSegmentType:NavSegmentType, val isTemporarilyClosed:Boolean, val segmentClosedText:String, val estimatedTimeText:String, val levelDifference:Int, val estimatedTime:Double, val stopsCount:Int, val wayPointIndex:Int?) {
    override fun toString():String {
        return (instruction + " " + destination + " #" + estimatedTime + " min#")
    }
}
