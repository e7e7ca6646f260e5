/*
 * Serializable holder for a status, text and uuid; the two-argument constructor leaves txt null.
 */
package com.prirovo.qcore;

import java.io.Serializable;

public class JavaResult implements Serializable {
   public int status;
   public String txt;
   public int uuid;

   public JavaResult() {
   }

   public JavaResult(int status, int uuid) {
      this.status = status;
      this.uuid = uuid;
   }
}
