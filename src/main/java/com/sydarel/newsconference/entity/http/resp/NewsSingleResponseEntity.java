/*
 * A ProgramResponseEntity that carries a single News, read from the JSON key "program".
 */
package com.sydarel.newsconference.entity.http.resp;

import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.http.ProgramResponseEntity;

public class NewsSingleResponseEntity extends ProgramResponseEntity<News> {

}
