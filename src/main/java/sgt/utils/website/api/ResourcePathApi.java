/*
 * Formats site-relative Android resource paths with a fixed platform=android query.
 */
package sgt.utils.website.api;

public final class ResourcePathApi {
    public static String resourceListPath(String site) {
        return String.format("/%s/Html/Android/%s?platform=android",
                site,
                "ResourceGameObjectList.xml");
    }

    /**
     * For site s and name n the result is /s/Html/Android/n?platform=android.
     */
    public static String buildPath(final String site, final String pathName) {
        return String.format("/%s/Html/Android/%s?platform=android", site, pathName);
    }
}
