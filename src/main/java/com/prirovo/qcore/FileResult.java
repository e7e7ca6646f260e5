/*
 * Serializable holder for a file path, an integer status and a uuid.
 */
package com.prirovo.qcore;

import java.io.Serializable;

public class FileResult implements Serializable {
   public String file;
   public int status;
   public int uuid;
}
