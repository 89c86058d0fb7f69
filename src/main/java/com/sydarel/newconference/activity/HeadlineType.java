package com.sydarel.newconference.activity;

/** Which headlines HeadLinePageActivity pages through: the Chinese ones or the English (SCIO News). */
enum HeadlineType {
    HeadLine, HeadLineEn
}
