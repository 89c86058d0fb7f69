package DrabeLia.Framework.Utils;

/**
 * The video a marker plays: its address and its subtitle.
 */
public class MarkerVideoVO {
    public String videoUrl;
    public String subtitle;
}
