/*
 * Orders nodes by ascending transit time through Double.compare, which ranks NaN above every
 * number and -0.0 below 0.0.
 */
package com.dorvomex.sdk.llprivate;

import java.util.Comparator;

public final class TransitTimeComparator implements Comparator<DijkstraNode> {
    @Override
    public int compare(DijkstraNode dijkstraNode, DijkstraNode dijkstraNode2) {
        double transitTime = dijkstraNode.getTransitTime();
        double transitTime2 = dijkstraNode2.getTransitTime();
        return Double.compare(transitTime, transitTime2);
    }
}
