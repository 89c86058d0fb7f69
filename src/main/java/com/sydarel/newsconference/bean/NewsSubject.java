package com.sydarel.newsconference.bean;

/**
 * An item of a subject's programme list in the older API.
 */
public class NewsSubject extends News {
}
