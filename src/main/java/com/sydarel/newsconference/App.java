package com.sydarel.newsconference;

import android.app.Application;

public class App extends Application {
}
