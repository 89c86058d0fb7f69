/*
 * Fixes the generic ProgramsResponseEntity to Column items and adds nothing of its own.
 */
package com.sydarel.newsconference.entity.http.resp;

import com.sydarel.newsconference.entity.Column;
import com.sydarel.newsconference.entity.http.ProgramsResponseEntity;

public class ColumnResponseEntity extends ProgramsResponseEntity<Column> {

}
