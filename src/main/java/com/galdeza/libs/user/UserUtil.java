package com.galdeza.libs.user;

/**
 * The account module's entry class. AppSessionTracker reports sessions only when this class is in the app.
 */
public class UserUtil {
}
