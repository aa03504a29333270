/*
 * Map drawable for a portal node that keeps the pathfinding NodeType beside the position, zoom
 * range and flags held by SimpleDrawable, and maps that type to a highlight image resource.
 */
package com.brabevel.core.map.ui;

import com.brabevel.core.R;
import com.brabevel.core.dataaccess.models.poi.ZoomLevel;
import com.brabevel.core.pathfinding.model.NodeType;

public class PortalHighlightDrawable extends SimpleDrawable {

    private final NodeType nodeType;

    public PortalHighlightDrawable(float x, float y, ZoomLevel minimumZoomLevel, ZoomLevel maximumZoomLevel, boolean isRotatable,
                                   boolean isInteractive, String identifier, NodeType nodeType) {
        super(x, y, minimumZoomLevel, maximumZoomLevel, isRotatable, isInteractive, identifier);
        this.nodeType = nodeType;
    }

    /**
     * Groups node types into icon families: four stair kinds share one stairs image and three lift
     * kinds share one lift image, while Escalator and Ramp each get their own; any other type, or
     * a null nodeType, falls through to the generic icon.
     */
    public int getImageResourceIdForPortalDrawable() {
        if (nodeType == NodeType.AngularStairs || nodeType == NodeType.RotationalStairs || nodeType == NodeType.ServiceStairs || nodeType == NodeType.Steps) {
            return R.drawable.highlighted_stairs;
        }
        else if (nodeType == NodeType.Lift || nodeType == NodeType.ServiceLift || nodeType == NodeType.SkewedLift) {
            return R.drawable.highlighted_lift;
        }
        else if (nodeType == NodeType.Escalator) {
            return R.drawable.highlighted_escalator;
        }
        else if (nodeType == NodeType.Ramp) {
            return R.drawable.ramp;
        }
        return R.drawable.icon_generic;
    }

    public NodeType getNodeType() {
        return nodeType;
    }
}
