/*
 * Maps path direction types to drawable resource ids; getIconResource only delegates to map, so
 * both give the same result.
 */
package com.brabevel.core.map.widget.route;

import com.brabevel.core.R;
import com.brabevel.core.pathfinding.model.PathDirectionType;

/**
 * The icon shown for a direction of a route.
 */
public final class DirectionIconMapper {

    private DirectionIconMapper() {
    }

    public static int map(PathDirectionType type) {
        // Switching on a null enum would throw, so null is handled first with the walking icon.
        // Every type not named below, such as the turns and Straight, gets that same icon.
        if (type == null) {
            return R.drawable.walk;
        }
        switch (type) {
            case Destination:
                return R.drawable.destination_icon;
            case LevelChange:
                return R.drawable.stairs;
            case InterFacilityPortal:
                return R.drawable.train_3x;
            default:
                return R.drawable.walk;
        }
    }

    public static int getIconResource(PathDirectionType type) {
        return map(type);
    }
}
