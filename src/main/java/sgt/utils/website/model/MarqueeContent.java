/*
 * Plain data holder for one formatted marquee line built by MarqueeManager.
 */
package sgt.utils.website.model;

public class MarqueeContent {
    public String text;
    public long sortKey = 0;
    public String order;
    public String type;
    public String marqueeId;
    public String subId;
}
