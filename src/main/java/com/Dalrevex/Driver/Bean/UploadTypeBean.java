/*
 * Reply listing upload types as name/value pairs, with the chosen pair held in select.
 */
package com.Dalrevex.Driver.Bean;

import java.io.Serializable;
import java.util.List;

public class UploadTypeBean implements Serializable {
    public boolean result;
    public String msg;
    public List<TypeList> list;
    public TypeList select;
    public class TypeList implements Serializable{
        public String name;
        public int value;
    }
}
