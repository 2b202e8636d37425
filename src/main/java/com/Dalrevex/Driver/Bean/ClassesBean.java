/*
 * Three-level nested holder: the outer object lists ClassChannel entries, and each channel lists
 * ClassDetail entries with a title and url.
 */
package com.Dalrevex.Driver.Bean;

import java.util.List;

public class ClassesBean {
    public boolean result;
    public String title;

    public List<ClassChannel> data;

    public class ClassChannel {
        public String title;
        public List<ClassDetail> child;

        public class ClassDetail {
            public String title;
            public String url;
        }
    }
}
