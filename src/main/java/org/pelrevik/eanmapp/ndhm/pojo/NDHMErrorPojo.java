/*
 * Holder with only getters, filled by deserializing an error body. getDetails can return null when
 * the body has no details key.
 */
package org.pelrevik.eanmapp.ndhm.pojo;

import java.util.List;

/** Error body of the ABHA calls: {"details":[{"message":".."}]}. */
public class NDHMErrorPojo {

    private List<Detail> details;

    public List<Detail> getDetails() {
        return details;
    }

    public static class Detail {

        private String message;

        public String getMessage() {
            return message;
        }
    }
}
