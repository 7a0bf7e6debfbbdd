package co.ralbedex.reader.purchase;

import java.util.HashMap;

import org.onepf.oms.OpenIabHelper;

/**
 * Helper class for 3rd parties store platform constant flags.
 */
public class StorePlatformUtils {

    /**
     * Returned when the store platform name can't be converted
     */
    private final static int UNKNOWN_STORE_PLATFORM = 0;
    /**
     * The map to fill up with all possible values
     */
    private static HashMap<String, Integer> storePlatformsMap = new HashMap<String, Integer>();

    static {
        storePlatformsMap.put(OpenIabHelper.NAME_GOOGLE, 1);
        storePlatformsMap.put("com.amazon.apps", 2);
        storePlatformsMap.put("com.samsung.apps", 3);
    }

    /**
     * A convertion method from store string to store platform identification value
     *
     * @param storePlatformStringName The platform string flavor to be converted
     *
     * @return The store platform identification value
     */
    public static int getStorePlatformRemoteId(String storePlatformStringName) {
        // Null, empty or unlisted names all give 0; the match is exact and case-sensitive, e.g.
        // "com.amazon.apps" gives 2, "Com.Amazon.Apps" gives 0.
        int platformId = UNKNOWN_STORE_PLATFORM;

        if (storePlatformStringName != null && !"".equals(storePlatformStringName)) {
            Integer value = storePlatformsMap.get(storePlatformStringName);
            platformId = value != null ? value : platformId;
        }

        return platformId;
    }
}
