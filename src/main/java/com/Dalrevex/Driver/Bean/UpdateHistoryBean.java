/*
 * Paged update history: a result flag, hasnext for further pages, and a list of version entries.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class UpdateHistoryBean {
    public boolean result;
    public boolean hasnext;
    public List<UpdateHistoryItem> data;
    public class UpdateHistoryItem implements Serializable {
        public int versionCode;
        public String versionName;
        public String[] logs;
        public String date;
        /**
         * An entry built through its constructor starts with mode 2.
         */
        public long mode=2;
    }
}
