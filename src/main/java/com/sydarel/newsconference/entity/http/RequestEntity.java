package com.sydarel.newsconference.entity.http;

import com.sydarel.newsconference.newhttp.bean.base.BaseRequest;

/**
 * Request body base: the same platform, version and app id as {@link BaseRequest}.
 */
public class RequestEntity extends BaseRequest {
}
