/*
 * Fixes the generic ProgramsResponseEntity to News items and adds no fields of its own.
 */
package com.sydarel.newsconference.entity.http.resp;

import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.http.ProgramsResponseEntity;

public class NewsResponseEntity extends ProgramsResponseEntity<News> {

}
