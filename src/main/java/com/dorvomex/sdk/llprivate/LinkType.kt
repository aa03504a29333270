/*
 * Four link kinds; POI finds a link's URL by matching its type.
 */
package com.dorvomex.sdk.llprivate

enum class LinkType {
    PRIMARY,
    SHOP,
    GRAB,
    MENU
}
