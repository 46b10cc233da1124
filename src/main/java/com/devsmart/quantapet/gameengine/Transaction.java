/*
 * A unit of work with one commit step, passed to transaction calls.
 */
package com.devsmart.quantapet.gameengine;

public interface Transaction {

	public void commit();

}
