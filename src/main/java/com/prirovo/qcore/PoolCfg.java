/*
 * Serializable holder for a pool's name, uuid, sequence counters, version, sum, cipher settings
 * and two-dimensional char key.
 */
package com.prirovo.qcore;

import java.io.Serializable;

public class PoolCfg implements Serializable {
   public int chain_seq;
   public boolean cipherFirst;
   public int cipherPtr;
   public char[][] key;
   public String name;
   public int seq;
   public int sum;
   public int uuid;
   public int version;
}
