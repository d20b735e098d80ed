package com.ralvario.modulechat.messages;

import java.util.Date;

/** Text of the date header shown above the first message of each day. */
public interface DateFormatter {
    String format(Date date);
}
