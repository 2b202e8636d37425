/*
 * Marker interface for cluster payloads; extending Serializable makes every payload serializable.
 */
package org.tio.clu.common.bs.base;

import java.io.Serializable;

public interface Base extends Serializable {

}
