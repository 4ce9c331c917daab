package com.norrivo.bases;

import java.io.Serializable;

/**
 * Base of the items that BaseHeadListActivity lists and caches.
 */
public abstract class Entity implements Serializable {
}
