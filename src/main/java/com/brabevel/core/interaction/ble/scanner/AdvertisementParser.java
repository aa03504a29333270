package com.brabevel.core.interaction.ble.scanner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads an iBeacon frame out of a raw advertisement: Apple's manufacturer data (company 0x004C)
 * of type 0x02, length 0x15, holding the proximity UUID, major, minor and measured power.
 */
public final class AdvertisementParser {

    /**
     * Never instantiated: the class only holds the static parser.
     */
    private AdvertisementParser() {
    }

    /**
     * The UUID (String), major and minor (Short) of the iBeacon frame in the advertisement, or
     * null when it carries none.
     */
    public static Map<String, Object> parseManufacturerData(byte[] scanRecord) {
        // Each AD structure is one length byte, then that many bytes: a type byte and its data.
        int at = 0;
        // The loop needs at + 1 inside the record so the length byte and the type byte can both be
        // read.
        while (scanRecord != null && at + 1 < scanRecord.length) {
            int length = scanRecord[at] & 0xFF;
            // A zero length ends the significant part; a structure that would run past the record
            // stops the walk.
            if (length == 0 || at + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[at + 1] & 0xFF;
            int data = at + 2;
            // 26 = type 1 + company 2 + 0x02 + 0x15 + UUID 16 + major 2 + minor 2 + power 1, so
            // every byte read below is within this structure.
            if (type == 0xFF && length >= 26
                    && scanRecord[data] == 0x4C && scanRecord[data + 1] == 0x00
                    && scanRecord[data + 2] == 0x02 && scanRecord[data + 3] == 0x15) {
                StringBuilder uuid = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 UUID grouping in
                    // upper-case hex.
                    if (i == 4 || i == 6 || i == 8 || i == 10) {
                        uuid.append('-');
                    }
                    uuid.append(String.format(Locale.US, "%02X", scanRecord[data + 4 + i] & 0xFF));
                }
                Map<String, Object> result = new HashMap<>();
                result.put("kPTRUuidKey", uuid.toString());
                // Big-endian, cast to short: 0x8001 comes out as -32767, not 32769.
                result.put("kPTRMajorKey", (short) (((scanRecord[data + 20] & 0xFF) << 8) | (scanRecord[data + 21] & 0xFF)));
                result.put("kPTRMinorKey", (short) (((scanRecord[data + 22] & 0xFF) << 8) | (scanRecord[data + 23] & 0xFF)));
                return result;
            }
            // Skips the length byte plus the length it announces.
            at += length + 1;
        }
        return null;
    }
}
