package com.sydarel.newsconference.conf;

import android.webkit.WebSettings;

public class AppConfig {

    /** The web text sizes, indexed by the stored text-size position (R.array.text_size). */
    public static final WebSettings.TextSize[] TEXT_SIZE_WEB = {
            WebSettings.TextSize.SMALLER,
            WebSettings.TextSize.NORMAL,
            WebSettings.TextSize.LARGER,
            WebSettings.TextSize.LARGEST
    };
}
